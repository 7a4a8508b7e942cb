/*
 * Screen that saves the current connection request as a named profile. State lives in a
 * StationInfoViewModel: the profile, a context holder, title and subtitle live data built lazily
 * on first view creation, a duplicate flag event and an item event. onCreateView builds the
 * descriptions and observes them along with the events and the profile store's errors. A save
 * click picks or checks the name, saves and persists the profile, then emits the selected item,
 * which the item observer turns into opening the connection options through openOptions. viewModel
 * is used without null checks, so it must be set before the view is created.
 */
package app.datetime;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.base.BaseFragment;
import app.connection.search.Configurable;
import app.core.AppConfig;
import app.events.request.RequestError;
import app.connection.ConnectionRequest;
import app.util.AppUtils;
import app.storage.profile.Profile;
import app.storage.profile.ProfileStore;
import app.connection.summary.ContextHolder;
import app.connection.summary.StationInfoViewModel;
import app.main.util.OptionDescriptionBuilder;
import app.main.util.live.LiveEvent;
import app.main.util.live.SingleLiveEvent;

import de.talnolor.common.R;
import de.talnolor.ui.view.ErasableEditText;
import de.talnolor.ui.view.OptionDescriptionView;

import androidx.lifecycle.MutableLiveData;

public class NewProfileFragment extends BaseFragment {
    public StationInfoViewModel viewModel;
    public TextView optionDescription;
    public TextView notSavedDescription;
    public View saveButton;
    public ErasableEditText nameEdit;
    public BaseFragment parentFragment;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        requestMenuSetup();
        // parentFragment is read here, so it must be set before attach for a fragment to be handed
        // over.
        setPendingPush(this.parentFragment);
        setTitleFromResource(R.string.haf_profiles_new_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = inflater.inflate(de.talnolor.android.R.layout.haf_screen_new_request_profile, viewGroup, false);
        this.optionDescription = (TextView) inflate.findViewById(R.id.profile_new_option_description);
        this.notSavedDescription = (TextView) inflate.findViewById(R.id.profile_new_not_saved_description);
        this.nameEdit = (ErasableEditText) inflate.findViewById(R.id.profile_new_name_edittext);
        this.saveButton = inflate.findViewById(R.id.profile_new_button_create);
        View view = this.saveButton;
        if (view != null) {
            // The listener is removed again in onDestroyView.
            view.setOnClickListener(new SaveProfileClickListener(null));
        }
        // description of the profile's options, built once
        StationInfoViewModel titleModel = this.viewModel;
        // Built only while still null, so a recreated view reuses the existing description instead
        // of rebuilding it.
        if (titleModel.titleData == null) {
            MutableLiveData titleData = titleModel.titleData = new MutableLiveData<>();
            ContextHolder contextHolder = titleModel.contextHolder;
            ConnectionRequest request = titleModel.profile.request;
            OptionDescriptionBuilder descriptionBuilder = new OptionDescriptionBuilder(contextHolder.context, request);
            // Defaults and hidden options are both included so the description covers the whole
            // request.
            descriptionBuilder.includeDefaults = true;
            descriptionBuilder.includeHidden = true;
            // postValue can be called from any thread and delivers the value later on the main
            // thread; the observer added below receives it then.
            titleData.postValue(OptionDescriptionView.getDescription(descriptionBuilder, contextHolder.context.getResources()));
        }
        // Observers are tied to this view's lifecycle and are added again on each view
        // creation.
        titleModel.titleData.observe(getViewLifecycleOwner(), new ProfileTitleObserver(this));
        // list of the options that a profile does not keep (vias, direct connection)
        StationInfoViewModel subtitleModel = this.viewModel;
        if (subtitleModel.subtitleData == null) {
            subtitleModel.subtitleData = new MutableLiveData<>();
            StringBuilder builder = new StringBuilder();
            // viaIndex is incremented before it is appended, so labels count from 1: with two vias
            // the text reads "<via title> 1 | <via title> 2".
            int viaIndex = 0;
            int viaCount = AppConfig.instance.getViaCount();
            while (viaIndex < viaCount) {
                if (builder.length() > 0) {
                    builder.append(" | ");
                }
                builder.append(subtitleModel.contextHolder.context.getResources().getString(R.string.haf_via_title));
                builder.append(" ");
                viaIndex++;
                builder.append(viaIndex);
            }
            // The direct connection label is added only when that key is among the configured
            // options; with no vias and no such key the text stays empty.
            if (AppConfig.instance.getConnectionOptions().containsKey("directConnection")) {
                if (builder.length() > 0) {
                    builder.append(" | ");
                }
                builder.append(subtitleModel.contextHolder.context.getResources().getString(R.string.haf_option_direct_connection));
            }
            // The StringBuilder itself is posted; ProfileSubtitleObserver casts it to
            // CharSequence, which StringBuilder implements.
            subtitleModel.subtitleData.postValue(builder);
        }
        subtitleModel.subtitleData.observe(getViewLifecycleOwner(), new ProfileSubtitleObserver(this));
        this.viewModel.flagEvent.observe(getViewLifecycleOwner(), new DuplicateWarningObserver(this));
        // itemEvent fires after a successful save and opens the options screen for the request it
        // carries.
        this.viewModel.itemEvent.observe(getViewLifecycleOwner(), this::openOptions);
        LiveEvent<RequestError> errors = AppUtils.getProfileStore().getErrors();
        ProfileErrorObserver errorObserver = new ProfileErrorObserver(this);
        ((SingleLiveEvent) errors).observe(getViewLifecycleOwner(), errorObserver);
        return inflate;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        View view = this.saveButton;
        if (view != null) {
            // Removes the click listener so the button no longer points to the listener that
            // belongs to this fragment.
            view.setOnClickListener(null);
        }
    }

    public final class SaveProfileClickListener implements View.OnClickListener {
        public SaveProfileClickListener(ProfileTitleObserver profileTitleObserver) {
        }

        @Override
        public void onClick(View view) {
            ErasableEditText editText = NewProfileFragment.this.nameEdit;
            CharSequence text = editText != null ? editText.getText() : null;
            StationInfoViewModel stationInfoViewModel = NewProfileFragment.this.viewModel;
            // An empty or missing name triggers an automatic name; a typed name that already
            // exists raises the duplicate flag and returns without saving.
            if (TextUtils.isEmpty(text)) {
                // first numbered default name that is not taken yet
                int i = 1;
                while (true) {
                    String sb = "" + i;
                    String string = stationInfoViewModel.contextHolder.context.getResources().getString(R.string.haf_profiles_new_default_name, sb);
                    if (!AppUtils.getProfileStore().exists(string)) {
                        text = string;
                        break;
                    }
                    i++;
                }
            } else if (AppUtils.getProfileStore().exists(text)) {
                stationInfoViewModel.flagEvent.setValue(Boolean.TRUE);
                return;
            }
            Profile profile = stationInfoViewModel.profile;
            String name = text.toString();
            if (name == null) {
                name = "";
            }
            profile.name = name;
            ProfileStore profileStore = AppUtils.getProfileStore();
            // The profile is first saved into the store and then persisted, in that order.
            profileStore.saveProfile(stationInfoViewModel.profile, true);
            profileStore.persistProfile(stationInfoViewModel.profile);
            // Setting the value on the click's main thread triggers openOptions through the
            // observer registered in onCreateView.
            stationInfoViewModel.itemEvent.setValue(stationInfoViewModel.selectedItem);
        }
    }

    @Override
    public boolean isMenuDisabled() {
        return true;
    }

    /**
     * Starts the connection search flow configured with the given request through this fragment's
     * navigator.
     */
    public void openOptions(ConnectionRequest connectionRequest) {
        Configurable.ConnectionSearchBuilder builder = new Configurable.ConnectionSearchBuilder(this.appComponents);
        builder.request = connectionRequest;
        builder.start(getNavigator());
    }
}
