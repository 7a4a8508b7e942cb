/*
 * Acts on a RalneVikViewModel for the place editor and moves between screens through the
 * components' navigator. Writes go to the shared RalneVikStore: save overwrites the entry under
 * its stored name and delete removes it. Both then return to the previous screen. Locations arrive
 * through CurrentPositionCallback from the search screen or through ContactPickedCallback.
 * ContactPickedCallback removes itself from the screen's activityResultListeners once the contact
 * result arrives.
 */
package app.ralnevik.controller;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;

import app.core.ActivityResultListener;
import app.core.AppComponents;
import app.datetime.LocationSearchFragment;
import app.home.HomeSelectListener;
import app.permission.ContactsPermissionChecker;
import app.permission.LocationPermissionChecker;
import app.ralnevik.edit.RalneVikIconFragment;
import app.ui.base.BaseFragment;
import de.talnolor.data.Location;
import de.talnolor.data.ralnevik.RalneVikStore;
import app.core.TalnolorBaseActivity;

/**
 * The actions of the place editor: pick the icon, the location (search, current position or a
 * contact's address), save, delete after asking, and leave.
 */
public class RalneVikController {
    /**
     * REQUEST_CONTACT identifies the contact picker's result. REQUEST_LOCATION goes to the
     * location search so its callback knows to navigate back.
     */
    public static final int REQUEST_CONTACT = 555;
    public static final int REQUEST_LOCATION = 700;

    public final AppComponents components;
    public final RalneVikViewModel viewModel;
    /**
     * The editor screen itself. Dialogs, snackbars, permission requests and navigation are
     * anchored on it.
     */
    public final BaseFragment activity;
    public final BaseFragment parentScreen;
    public final ContactsPermissionChecker contactsPermission;
    public final LocationPermissionChecker locationPermission;

    public RalneVikController(AppComponents components, RalneVikViewModel viewModel, BaseFragment screen, BaseFragment parentScreen) {
        this.components = components;
        this.viewModel = viewModel;
        this.activity = screen;
        this.parentScreen = parentScreen;
        this.contactsPermission = new ContactsPermissionChecker(components.getContext());
        this.locationPermission = new LocationPermissionChecker(components.getContext());
    }

    public void onBack() {
        components.getNavigator().navigateTo(null, activity, TalnolorBaseActivity.MODE_BACK);
    }

    /**
     * delete runs only on OK. Cancel or dismissing the dialog leaves the place untouched.
     */
    public void confirmDelete(Runnable delete) {
        new AlertDialog.Builder(activity.requireContext())
                .setMessage(viewModel.item.getName())
                .setPositiveButton(android.R.string.ok, (d, w) -> delete.run())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void delete() {
        // A new place has nothing stored, so only navigation happens.
        if (viewModel.originalItem != null) {
            RalneVikStore.getInstance().deleteItem(viewModel.originalItem.getName());
        }
        onBack();
    }

    public void save() {
        // For a stored place this is the name it was saved under, so a rename replaces that entry.
        // Example: "Home" renamed to "Work" calls overwriteItem("Home", item named "Work"). For a
        // new place it is the typed name.
        String oldName = viewModel.originalItem != null ? viewModel.originalItem.getName() : viewModel.name.getValue();
        // On false the editor stays open and a short toast is shown.
        if (RalneVikStore.getInstance().overwriteItem(oldName, viewModel.getEditedItem())) {
            onBack();
        } else {
            Toast.makeText(activity.requireContext(), de.talnolor.android.R.string.haf_ralnevik_edit_title, Toast.LENGTH_SHORT).show();
        }
    }

    public void showPermissionSnackbar(int message, int action) {
        View root = activity.getView();
        if (root != null) {
            // The action asks for the contacts permissions with request code 0; message and action
            // are string resource ids.
            Snackbar.make(root, message, Snackbar.LENGTH_LONG)
                    .setAction(action, v -> activity.requestPermissions(contactsPermission.getPermissions(), 0))
                    .show();
        }
    }

    /** Opens the icon choice; the icon picked becomes the place's icon. */
    public void pickIcon(View view) {
        RalneVikIconFragment fragment = new RalneVikIconFragment(activity, viewModel.item.getIconKey());
        // Sets the picked key, then navigates back from the icon screen to the editor.
        fragment.listener = key -> {
            viewModel.setIconKey(key);
            components.getNavigator().navigateTo(activity, fragment, TalnolorBaseActivity.MODE_BACK);
        };
        components.getNavigator().navigateTo(fragment, activity, TalnolorBaseActivity.MODE_FORWARD);
    }

    /** Opens the location search; the location picked becomes the place's location. */
    public void pickLocation() {
        LocationSearchFragment.LocationSearchBuilder builder = new LocationSearchFragment.LocationSearchBuilder(
                components.getContext(), activity, new CurrentPositionCallback());
        // This code makes CurrentPositionCallback navigate back after a pick.
        builder.config.requestCode = REQUEST_LOCATION;
        components.getNavigator().navigateTo(builder.build(), activity, TalnolorBaseActivity.MODE_FORWARD);
    }

    /** A location found for the place (search or current position). */
    public class CurrentPositionCallback implements HomeSelectListener {
        @Override
        public void onLocationSelected(Location location, int requestCode) {
            if (location != null) {
                // LiveData setValue must run on the main thread, and this callback may arrive on
                // another thread.
                components.getActivity().runOnUiThread(() -> viewModel.setLocation(location));
            }
            // For other request codes, navigation is left to the caller.
            if (requestCode == REQUEST_LOCATION) {
                components.getNavigator().navigateTo(activity, null, TalnolorBaseActivity.MODE_BACK);
            }
        }
    }

    /** The contact picked: its postal address becomes the place's location, its name the name. */
    public class ContactPickedCallback implements ActivityResultListener {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Results for other requests are ignored, and this listener stays registered.
            if (requestCode != REQUEST_CONTACT) {
                return;
            }
            // Removed before the result checks, so a cancelled pick also unregisters it.
            activity.activityResultListeners.remove(this);
            if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
                return;
            }
            Uri contact = data.getData();
            // The last segment of the contact URI is used as the contact id for the postal query.
            String id = contact.getLastPathSegment();
            try (Cursor cursor = activity.requireContext().getContentResolver().query(
                    ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.StructuredPostal.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS},
                    ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = ?", new String[]{id}, null)) {
                // Only the first postal row is used. With no rows, nothing changes.
                if (cursor != null && cursor.moveToFirst()) {
                    String name = cursor.getString(0);
                    String address = cursor.getString(1);
                    if (address != null) {
                        // A multi-line address becomes one line: "Main St 1\nTown" gives "Main St
                        // 1, Town".
                        Location location = new Location(address.replaceAll("[\\n\\r]+", ", "));
                        location.setRefine(true);
                        viewModel.setLocation(location);
                    }
                    // A typed name is kept; the contact's name fills only a null or empty name.
                    if (name != null && (viewModel.name.getValue() == null || viewModel.name.getValue().isEmpty())) {
                        viewModel.setName(name);
                    }
                }
            }
        }
    }
}
