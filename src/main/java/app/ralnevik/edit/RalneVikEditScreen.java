/*
 * Edits a single RalneVikItem on a fragment screen. The constructor builds a view model from the
 * item and a controller tied to this screen and its parent screen. onCreateView binds each view it
 * finds to the view model's LiveData, routes clicks to the controller, and embeds a map fragment
 * as a child. The map preview is rebuilt by updateMapPreview whenever the view model's location or
 * icon changes, and again on resume. Picking a contact and using the current position both check a
 * permission first and otherwise show a snackbar.
 */
package app.ralnevik.edit;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.AppUtils;
import app.common.LocationFetcher;
import app.common.ThreadPool;
import app.core.AppComponents;
import app.core.AppConfig;
import app.map.overlay2.MarkerLayer;
import app.map.overlay2.RalneVikOverlay;
import app.ralnevik.controller.RalneVikController;
import app.ralnevik.controller.RalneVikViewModel;
import app.ui.base.BaseFragment;
import app.ui.base.BindingFragment;

import de.talnolor.common.R;
import de.talnolor.data.ralnevik.RalneVikItem;
import de.talnolor.maps.screen.BasicMapScreen;
import de.talnolor.tracking.Webbug;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;

public class RalneVikEditScreen extends BindingFragment {

    /**
     * Preview map fragment, placed into R.id.fragment_map by onCreateView; the constructor clears
     * its home click listener.
     */
    public final BasicMapScreen mapScreen = new BasicMapScreen("preview", this.talnolorContext, this);
    public final RalneVikViewModel viewModel;
    public final RalneVikController controller;

    /**
     * Overlay this screen last put on the preview map, kept so updateMapPreview can remove it
     * before adding a new one; null until the first item with a location is shown.
     */
    public MarkerLayer markerLayer;
    /**
     * Kept from onCreateView so markPaused can hide the soft keyboard from it.
     */
    public View rootView;

    public RalneVikEditScreen(AppComponents appComponents, BaseFragment parentScreen, RalneVikItem item) {
        super(appComponents);
        mapScreen.setHomeClickListener(null);
        viewModel = new RalneVikViewModel(appComponents.getContext(), item);
        controller = new RalneVikController(appComponents, viewModel, this, parentScreen);
        setTitleText(appComponents.getContext().getString(R.string.haf_ralnevik_edit_title));
        // Only when the debug flag is set is the screen made non-cancelable.
        if (AppUtils.debugEnabled) setCancelable(false);
        // Back presses are handled by the controller.
        backAction = controller::onBack;

        requestMenuSetup();
        // The contact menu action appears only when the config flag is true; a missing key counts
        // as false.
        if (AppConfig.instance.getBoolean("RALNEVIK_IMPORT_CONTACT_ENABLED", false)) {
            addSimpleMenuAction(R.string.haf_ralnevik_tab_choose_contact, de.talnolor.android.R.drawable.haf_action_contact, 0, this::pickContact);
        }
    }

    public void onDeleteClick(View ignored) {
        // only items that already exist can be deleted
        if (controller.viewModel.originalItem != null) {
            // Deletion runs only from the confirmation callback, never directly from the click.
            controller.confirmDelete(() -> controller.delete());
        }
    }

    public void pickContact() {
        Webbug.trackEvent("ralnevik-contact-pressed");
        // Without contacts permission no picker is started and only the snackbar is shown.
        if (controller.contactsPermission.isAllGranted()) {
            Intent intent = new Intent("android.intent.action.PICK", ContactsContract.Contacts.CONTENT_URI);
            RalneVikController.ContactPickedCallback callback = controller.new ContactPickedCallback();
            // The callback is registered before the picker starts so the activity can hand it the
            // result; if no app handles the intent it is removed again so no unused listener stays
            // in the list.
            controller.activity.activityResultListeners.add(callback);
            try {
                // The result comes back to the activity under request code 555.
                controller.activity.startActivityForResult(intent, 555);
            } catch (ActivityNotFoundException e) {
                // no contact picker available
                controller.activity.activityResultListeners.remove(callback);
            }
        } else {
            controller.showPermissionSnackbar(R.string.haf_permission_contacts_snackbar, R.string.haf_permission_contacts_snackbar_action);
        }
    }

    /**
     * Replaces the preview overlay with one built from the current item. When the item has no
     * location it returns early and any earlier overlay stays on the map. Otherwise the old layer
     * is removed, the new one is initialised, added and zoomed to, in that order.
     */
    public final void updateMapPreview() {
        RalneVikItem item = viewModel.item;
        if (item.getLocation() == null) {
            return;
        }
        if (markerLayer != null) {
            mapScreen.removeMapData(markerLayer);
        }
        markerLayer = new RalneVikOverlay(mapScreen.getContext(), item, mapScreen.new MapCallbackHandler(null));
        markerLayer.init();
        mapScreen.mapComponent.addMapData(markerLayer);
        mapScreen.zoomToMapData(markerLayer);
    }

    @Override
    public void markPaused() {
        // Marks the screen not resumed and hides the keyboard, so it does not stay open over the
        // next screen.
        resumed = false;
        AppUtils.hideKeyboard(getContext(), rootView);
    }

    @Override
    public void setupResumedState() {
        super.setupResumedState();
        // Redraws the preview so it matches the item whenever the screen becomes resumed again.
        updateMapPreview();
    }

    @Override
    public boolean isMenuDisabled(){
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(de.talnolor.android.R.layout.haf_screen_ralnevik_item_edit, container, false);

        ImageView icon = rootView.findViewById(R.id.imageview_ralnevik_customicon);
        MutableLiveData<Drawable> iconLive = viewModel.icon;
        // Each binding is guarded by a null check, so a layout lacking that view still inflates
        // and works.
        if (icon != null) app.util.AppUtils.bindDrawable(icon, getViewLifecycleOwner(), iconLive);

        Button iconText = rootView.findViewById(R.id.button_ralnevik_pick_customicon);
        if (iconText != null) {
            app.util.AppUtils.bindText(iconText, getViewLifecycleOwner(), viewModel.iconLabel);
            iconText.setOnClickListener(controller::pickIcon);
        }

        EditText name = rootView.findViewById(R.id.input_ralnevik_name);
        MutableLiveData<String> nameLive = viewModel.name;
        if (name != null) app.util.AppUtils.bindEditText(name, getViewLifecycleOwner(), nameLive);

        TextView loc = rootView.findViewById(R.id.button_ralnevik_location);
        if (loc != null) {
            app.util.AppUtils.bindText(loc, getViewLifecycleOwner(), viewModel.locationText);
            loc.setOnClickListener(ls -> controller.pickLocation());
        }

        View location = rootView.findViewById(R.id.button_current_position);
        if (location != null) {
            location.setOnClickListener(this::onCurrentPositionClick);
        }

        Button delete = rootView.findViewById(R.id.button_delete);
        if (delete != null) {
            app.util.AppUtils.bindVisibleOrGone(delete, getViewLifecycleOwner(), viewModel.deleteVisible);
            delete.setOnClickListener(this::onDeleteClick);
        }

        Button save = rootView.findViewById(R.id.button_save);
        if (save != null) {
            app.util.AppUtils.bindEnabled(save, getViewLifecycleOwner(), viewModel.saveEnabled);
            save.setOnClickListener(ls -> controller.save());
        }

        View mapContainer = rootView.findViewById(R.id.fragment_map);
        // The map and all its children are hidden from accessibility services.
        ViewCompat.setImportantForAccessibility(mapContainer, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // The map fragment is not put on the back stack, and replace ensures a second onCreateView
        // does not stack a second copy; state loss on commit is tolerated.
        ft.disallowAddToBackStack();
        ft.replace(R.id.fragment_map, mapScreen);
        ft.commitAllowingStateLoss();

        // These observers use the view as owner and redraw the preview when the location or
        // icon changes.
        viewModel.location.observe(getViewLifecycleOwner(), (x) -> updateMapPreview());
        viewModel.icon.observe(getViewLifecycleOwner(), (x) -> updateMapPreview());
        return rootView;
    }

    /**
     * Starts a location fetch on the shared thread pool, off the UI thread, and delivers the
     * result through the controller's CurrentPositionCallback. Without location permission only
     * the snackbar is shown.
     */
    public void onCurrentPositionClick(View ls) {
        RalneVikController.CurrentPositionCallback callback = controller.new CurrentPositionCallback();
        if (controller.locationPermission.isAllGranted()) {
            LocationFetcher fetcher = new LocationFetcher(controller.components.getActivity(), null, null, callback, 0);
            ThreadPool.executor.execute(fetcher);
        } else {
            controller.showPermissionSnackbar(R.string.haf_permission_location_snackbar, R.string.haf_permission_location_snackbar_action);
        }
    }
}
