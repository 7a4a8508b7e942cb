package app.connection.details;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

/**
 * A list adapter whose rows all have one layout; subclasses fill a row's view for a position.
 * lifecycleOwnerRef holds, weakly, the owner rows may bind live data with.
 */
public abstract class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemHolder> {
    public final int layoutRes;
    public WeakReference<LifecycleOwner> lifecycleOwnerRef = new WeakReference<>(null);

    public ItemAdapter(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public abstract void bindView(View view, int position);

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        bindView(holder.itemView, position);
    }

    /** The holder of one row. */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        public ItemHolder(View view) {
            super(view);
        }
    }
}
