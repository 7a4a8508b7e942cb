/*
 * Screen that lists saved profiles and lets the user pick or delete one. A single
 * ProfileListClickHandler serves as click, long-click and swipe listener for the adapter rows, and
 * each handler reads the Profile from the row's tag. onCreateView observes the store's profile
 * list, which feeds a sorted copy into the adapter, and shows store errors as toasts. A click
 * reports the profile to the ProfileSelectListener and closes the screen, a long press deletes
 * after confirmation, and a swipe deletes at once with an undo snackbar.
 */
package app.datetime;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import app.ui.base.BaseFragment;
import app.core.AppComponents;
import app.events.request.RequestError;
import app.util.AppUtils;
import app.storage.profile.Profile;
import app.main.ui.adapter.ProfileListAdapter;
import app.common.ViewUtilsKt;
import app.main.util.live.LiveEvent;
import app.main.util.live.SingleLiveEvent;

import com.google.android.material.snackbar.Snackbar;

import de.talnolor.common.R;
import de.talnolor.ui.view.HorizontalSwipeLayout;

import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProfileListFragment extends BaseFragment {
    public ProfileListAdapter adapter;
    /**
     * Taken from the app components in the constructor and used for strings, dialogs and toasts.
     */
    public Context context;
    public ProfileSelectListener listener;

    public ProfileListFragment(AppComponents appComponents, final BaseFragment baseFragment, ProfileSelectListener profileSelectListener) {
        super(appComponents);
        this.context = appComponents.getContext();
        // One handler object fills all three listener slots of the adapter.
        ProfileListClickHandler clickHandler = new ProfileListClickHandler();
        this.adapter = new ProfileListAdapter(this.context, clickHandler, clickHandler, clickHandler);
        this.listener = profileSelectListener;
        setTitleText(this.context.getString(R.string.haf_option_profile_select));
        requestMenuSetup();
        // Back navigation pushes the fragment passed in here.
        this.backAction = () -> {
            ProfileListFragment.this.pushFragment(baseFragment);
        };
    }

    @Override
    public void setupResumedState() {
        // Rows are redrawn on each resume, before the base resume setup.
        this.adapter.notifyDataSetChanged();
        super.setupResumedState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        // Observers are tied to the view lifecycle, so those added for an earlier view are removed
        // when that view is destroyed.
        AppUtils.getProfileStore().getProfiles().observe(getViewLifecycleOwner(), (theList) -> {
            List list = (List) theList;
            // A null list is shown as empty.
            if (list == null) {
                list = Collections.emptyList();
            }
            ProfileListAdapter profileListAdapter = ProfileListFragment.this.adapter;
            // Sorts a copy, so the store's list keeps its order; Collections.sort needs the
            // elements to be Comparable, or it throws ClassCastException.
            Collections.sort(profileListAdapter.profiles = new ArrayList(list));
            profileListAdapter.notifyDataSetChanged();
        });
        LiveEvent<RequestError> errors = AppUtils.getProfileStore().getErrors();
        Observer errorObserver = (o) -> {
            RequestError requestError = (RequestError) o;
            if (requestError != null) {
                Context context = ProfileListFragment.this.context;
                Toast.makeText(context, AppUtils.getErrorText(context, requestError), Toast.LENGTH_SHORT).show();
            }
        };
        ((SingleLiveEvent) errors).observe(getViewLifecycleOwner(), errorObserver);
        ViewGroup view = (ViewGroup) inflater.inflate(de.talnolor.android.R.layout.haf_screen_profile_list, viewGroup, false);
        ListView listView = (ListView) view.findViewById(R.id.list_profiles);
        // The empty view appears when the adapter has no rows.
        listView.setEmptyView(view.findViewById(R.id.profile_list_empty));
        listView.setAdapter(adapter);
        // Dividers are removed unless the haf_dividers_enabled resource is true.
        if (!getContext().getResources().getBoolean(R.bool.haf_dividers_enabled)) {
            listView.setDivider(null);
        }
        return view;
    }

    @Override
    public boolean isMenuDisabled() {
        return true;
    }

    public interface ProfileSelectListener {
        void onProfileSelected(Profile profile);
    }

    public class ProfileListClickHandler implements View.OnClickListener, View.OnLongClickListener, HorizontalSwipeLayout.SwipeListener {

        @Override
        public void onClick(View view) {
            // The listener is told first and the screen closes right after.
            listener.onProfileSelected((Profile) view.getTag(R.id.tag_profile));
            ProfileListFragment.this.closeScreen();
        }

        @Override
        public boolean onLongClick(View view) {
            final Profile profile = (Profile) view.getTag(R.id.tag_profile);
            // A row without a profile tag returns false, so the long click is not consumed.
            if (profile == null) {
                return false;
            }
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(ProfileListFragment.this.context);
            builder.setMessage(R.string.haf_profiles_delete);
            // Deletion happens only after the user confirms.
            builder.setPositiveButton(de.talnolor.android.R.string.haf_yes, (dialog, which) -> {
                AppUtils.getProfileStore().deleteProfile(profile);
                dialog.dismiss();
            });
            builder.setNegativeButton(de.talnolor.android.R.string.haf_no, null);
            builder.show();
            return true;
        }

        @Override
        public void onSwiped(View contentView) {
            Profile profile = (Profile) contentView.getTag(R.id.tag_profile);
            // A swipe deletes without confirmation and offers undo instead.
            AppUtils.getProfileStore().deleteProfile(profile);
            ProfileListFragment.this.adapter.notifyDataSetChanged();
            View view = ProfileListFragment.this.getView();
            // With no view there is no snackbar, but the deletion still stands.
            if (view == null) {
                return;
            }
            Snackbar snackbar = ViewUtilsKt.createSnackbar(view, ProfileListFragment.this.context.getResources().getText(R.string.haf_undo_delete_option), 0);
            snackbar.setAction(R.string.haf_undo, v -> {
                // Undo asks the store to restore the deleted profile, then redraws the rows.
                AppUtils.getProfileStore().undoDelete();
                ProfileListFragment.this.adapter.notifyDataSetChanged();
            });
            snackbar.show();
        }
    }

}
