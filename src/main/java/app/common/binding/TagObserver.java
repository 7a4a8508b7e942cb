package app.common.binding;

import android.view.View;

import androidx.lifecycle.Observer;

import kotlin.Pair;

/**
 * Sets each observed (key, value) pair as a keyed tag of a view.
 */
public class TagObserver<T extends Pair<Integer, Object>> implements Observer<T> {
    public final View view;

    public TagObserver(View view) {
        this.view = view;
    }

    @Override
    public void onChanged(T tag) {
        if (tag != null) {
            view.setTag(tag.getFirst(), tag.getSecond());
        }
    }
}
