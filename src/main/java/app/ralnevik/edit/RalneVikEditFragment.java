/*
 * Screen for creating or editing a RalneVikItem. It builds a view model from the item and a
 * controller that handles saving, deleting, going back and the icon and location pickers.
 * onCreateView binds the avatar, name, location text, delete visibility and save enablement to the
 * view model's live data, and sends clicks to the controller. The delete button acts only for an
 * existing item, and only after confirmation.
 */
package app.ralnevik.edit;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.common.AppUtils;
import app.core.AppComponents;
import app.ralnevik.controller.RalneVikController;
import app.ralnevik.controller.RalneVikViewModel;
import app.ui.base.BaseFragment;
import app.ui.base.BindingFragment;

import de.talnolor.android.R;
import de.talnolor.data.ralnevik.RalneVikItem;
import de.talnolor.ui.view.ErasableEditText;

public class RalneVikEditFragment extends BindingFragment {

    /**
     * Built per fragment instance from the item passed in; the controller and all the view
     * bindings share this one model.
     */
    public final RalneVikViewModel viewModel;
    public final RalneVikController controller;

    public View rootView;

    public RalneVikEditFragment(AppComponents appComponents, BaseFragment parent, final RalneVikItem item) {
        super(appComponents);
        viewModel = new RalneVikViewModel(appComponents.getContext(), item);
        controller = new RalneVikController(appComponents, viewModel, this, parent);

        // set the title on this screen and pass it on to the parent screens
        title = " ";
        // The single-space title is also pushed to the host and to the host's host when those are
        // set, so those screens carry the same blank title.
        BaseFragment parentScreen = this.hostFragment;
        if (parentScreen != null) {
            parentScreen.title = " ";
            BaseFragment grandParentScreen = parentScreen.hostFragment;
            if (grandParentScreen != null) {
                grandParentScreen.setTitleText(" ");
            }
        }

        disableMenu();

        // Back navigation is left entirely to the controller.
        backAction = controller::onBack;
    }

    @Override
    public void markPaused() {
        resumed = false;
        // Hides the keyboard through rootView when the screen pauses, so onCreateView must have
        // run first.
        AppUtils.hideKeyboard(getContext(), rootView);
    }

    @Override
    public void setupResumedState() {
        super.setupResumedState();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.haf_screen_ralnevik_item_edit_kidsapp, container, false);

        View avatarLink = rootView.findViewById(R.id.layout_avatar);
        if (avatarLink != null) {
            // Tapping anywhere in the avatar layout opens the icon picker through the controller.
            avatarLink.setOnClickListener(controller::pickIcon);
        }

        ImageView avatarIcon = rootView.findViewById(de.talnolor.common.R.id.kidsapp_avatar_icon);
        LiveData<Drawable> avatar = viewModel.icon;
        if (avatarIcon != null) {
            app.util.AppUtils.bindDrawable(avatarIcon, getViewLifecycleOwner(), avatar);
        }

        final ErasableEditText nameInput = rootView.findViewById(de.talnolor.common.R.id.input_ralnevik_name);
        MutableLiveData<String> name = viewModel.name;
        if (nameInput != null) {
            app.util.AppUtils.bindErasableEditText(nameInput, getViewLifecycleOwner(), name);
        }

        final TextView locationBtn = rootView.findViewById(de.talnolor.common.R.id.button_ralnevik_location);
        if (locationBtn != null) {
            app.util.AppUtils.bindText(locationBtn, getViewLifecycleOwner(), viewModel.locationText);
            locationBtn.setOnClickListener((view) -> controller.pickLocation());
        }

        Button deleteButton = rootView.findViewById(de.talnolor.common.R.id.button_delete);
        if (deleteButton != null) {
            // Visibility and enabled state come from the view model, so both buttons follow
            // deleteVisible and saveEnabled as those change instead of being set once here.
            app.util.AppUtils.bindVisibleOrGone(deleteButton, getViewLifecycleOwner(), viewModel.deleteVisible);
            deleteButton.setOnClickListener(this::onDeleteClicked);
        }

        final Button saveButton = rootView.findViewById(de.talnolor.common.R.id.button_save);
        if (saveButton != null) {
            app.util.AppUtils.bindEnabled(saveButton, getViewLifecycleOwner(), viewModel.saveEnabled);
            saveButton.setOnClickListener((view) -> controller.save());
        }

        // Runs once: the listener removes itself first, so the requestLayout below does not
        // trigger it again on later layouts.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                //request another layout pass of the location button after the first layout is done
                final TextView textView = rootView.findViewById(de.talnolor.common.R.id.button_ralnevik_location);
                if (textView != null) {
                    textView.requestLayout();
                }
            }
        });

        return rootView;
    }

    /**
     * Does nothing for a new item that has no original; for an existing one, the delete runs only
     * from the confirmation callback.
     */
    public void onDeleteClicked(View view) {
        RalneVikController baseController = controller;
        if (baseController.viewModel.originalItem != null) {
            baseController.confirmDelete(() -> baseController.delete());
        }
    }

    public boolean isSubScreen() {
        return true;
    }

}
