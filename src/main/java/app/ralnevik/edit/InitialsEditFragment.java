/*
 * Screen that edits an initials text held in a RalneVikInitialsModel, with a preview drawable and
 * a text field both bound to the model's live data. The constructor sets the back action, which
 * returns to the host and only then reports non-empty initials to the listener. While the screen
 * is shown, onStart focuses the root and asks for the soft keyboard, and markPaused hides it
 * again.
 */
package app.ralnevik.edit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.common.AppUtils;
import app.core.AppComponents;
import app.ralnevik.model.RalneVikInitialsModel;
import app.ui.base.BaseFragment;
import app.ui.base.BindingFragment;

import de.talnolor.common.R;

/**
 * Fragment implementing initials ralnevik images selection.
 */
public class InitialsEditFragment extends BindingFragment {

    public interface InitialsListener {
        void onInitialsChanged(String initials);
    }

    /**
     * Assign before the user goes back; if it is null, leaving the screen reports nothing.
     */
    public InitialsListener listener;
    public View rootView;

    public RalneVikInitialsModel viewModel;

    public InitialsEditFragment(AppComponents appComponents, BaseFragment host, String iniitals) {
        super(appComponents);
        viewModel = new RalneVikInitialsModel(talnolorContext.getContext(), iniitals);

        setTitleText(appComponents.getContext().getString(R.string.haf_ralnevik_image_option_initials));
        disableMenu();
        // The callback runs through pushFragmentAfter with the host. An empty string counts as no
        // change, so clearing the field never reaches the listener.
        backAction = () -> pushFragmentAfter(() -> {
            if (viewModel != null && listener != null && (viewModel.getInitials().length() > 0)) {
                listener.onInitialsChanged(viewModel.getInitials());
            }
        }, host);
    }

    @Override
    public void markPaused() {
        resumed = false;
        // Relies on rootView from onCreateView to hide the keyboard when the screen pauses.
        AppUtils.hideKeyboard(getContext(), rootView);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(de.talnolor.android.R.layout.haf_screen_ralnevik_initials_edit, container, false);

        ImageView iconImage = rootView.findViewById(R.id.image_ralnevik_icon);
        LiveData<Drawable> avatar = viewModel.iconDrawable;
        if (iconImage != null) {
            // Bound to the view lifecycle owner rather than the fragment, while the model stays
            // with the fragment itself.
            app.util.AppUtils.bindDrawable(iconImage, getViewLifecycleOwner(), avatar);
        }

        EditText nameInput = rootView.findViewById(R.id.text_ralnevik_name);
        MutableLiveData<String> text = viewModel.nameValue;
        if (nameInput != null) {
            app.util.AppUtils.bindEditText(nameInput, getViewLifecycleOwner(), text);
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        rootView.requestFocus();
        Context context = requireContext();
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // SHOW_IMPLICIT is only a hint, so the system may still keep the keyboard hidden.
            inputMethodManager.showSoftInput(rootView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public boolean isSubScreen() {
        return true;
    }

}
