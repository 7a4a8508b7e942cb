package app.ui.base;

import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LiveData;

import app.common.binding.ContentDescriptionObserver;
import app.common.binding.TextResource;
import app.common.binding.TextResourceObserver;
import app.common.binding.VisibilityObserver;
import app.core.AppComponents;

/**
 * Base fragment class which supports the binding of resources and {@link LiveData}s
 * to Android views.
 */
public class BindingFragment extends BaseFragment {
    /**
     * Retained-instance and options-menu setup come from the BaseFragment constructor.
     */
    public BindingFragment() {
    }

    /**
     * BaseFragment rejects null components with an IllegalArgumentException.
     */
    @Deprecated
    public BindingFragment(AppComponents appComponents) {
        super(appComponents);
    }

    /**
     * Binds a boolean live data to the visibility of the given view. The live data is
     * observed with this fragment's view as lifecycle owner. Does nothing if the view is null.
     *
     * @param view the view whose visibility is bound.
     * @param liveData the live data to bind the visibility to.
     */
    public final void bindVisibility(View view, LiveData<Boolean> liveData) {
        // The observer is tied to this fragment's view, so updates stop once the view is destroyed.
        // A null liveData is not skipped, only a null view.
        if(view != null)
            liveData.observe(getViewLifecycleOwner(), new VisibilityObserver<>(view));
    }

    /**
     * Binds a string live data to the content description of the given view. The live data
     * is observed with this fragment's view as lifecycle owner. Does nothing if the view is null.
     *
     * @param view the view whose content description is bound.
     * @param liveData the live data to bind the content description to.
     */
    public final void bindContentDescription(View view, LiveData<String> liveData) {
        // Same lifecycle binding as bindVisibility. Updates stop when the view is destroyed.
        if(view != null)
            liveData.observe(getViewLifecycleOwner(), new ContentDescriptionObserver<>(view));
    }

    /**
     * Binds a live data emitting {@link TextResource} objects to the text of the given view.
     * The live data is observed with this fragment's view as lifecycle owner. Does nothing if the
     * view is null.
     *
     * @param view the text view whose text is bound.
     * @param liveData the live data to bind the text to
     */
    public final void bindTextResource(TextView view, LiveData<TextResource> liveData) {
        // Same lifecycle binding as bindVisibility. Only a null view is ignored.
        if(view != null)
            liveData.observe(getViewLifecycleOwner(), new TextResourceObserver<>(view));
    }
}
