/*
 * Routes clicks on the tariff search screen by an integer kind. Kinds 0 and 1 open a location
 * search for start or target, 2 opens a date or time picker, 3 resets the date, and 4 starts the
 * search. Every case casts the owner to TariffSearchFragment, whose searchState LiveData receives
 * the picks through listener objects. The search runs on a new thread, and its outcome goes to a
 * ResultHandler.
 */
package app.tariff.search;

import android.view.View;

import app.core.AppComponents;
import app.core.AppConfig;
import app.core.Navigator;
import app.datetime.DatePickerDialogFragment;
import app.datetime.LocationSearchFragment;
import app.datetime.TimePickerDialogFragment;
import app.datetime.DateTimePickerDialogFragment;
import app.push.subscription.TalnolorDateTime;
import app.ui.base.BaseFragment;

import de.talnolor.common.R;
import de.talnolor.data.Location;

import kotlin.jvm.internal.Intrinsics;
import app.core.TalnolorBaseActivity;

public final class ClickHandler implements View.OnClickListener {
    public final Object owner;
    public final int kind;

    public ClickHandler(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 3:
                // When the config flag is on, which is its default, a null date stands for "now"
                // and formatDate shows the now text. When it is off, the current moment is stored
                // as a concrete date.
                if (AppConfig.instance
                        .getBoolean("REQUEST_NOW_SETS_NOW_MODE", true)) {
                    ((TariffSearchFragment) this.owner).searchState.dateState.postValue(null);
                } else {
                    ((TariffSearchFragment) this.owner).searchState.dateState
                            .postValue(new TalnolorDateTime());
                }
                break;
            case 1:
                final TariffSearchFragment fragment3 = (TariffSearchFragment) this.owner;
                final Navigator navigator3 = fragment3.getNavigator();
                Intrinsics.checkNotNullExpressionValue(navigator3, "provideTalnolorViewNavigation()");
                // The listener writes the chosen location into targetLocation and then navigates
                // back to this fragment.
                LocationSearchFragment.LocationSearchBuilder targetSearch = fragment3.createLocationSearch(new LocationSelectListener(navigator3, fragment3,
                        fragment3.searchState.targetLocation));

                Location targetLocation = fragment3.searchState.targetLocation.getValue();
                String targetName = targetLocation != null ? targetLocation.getName() : null;
                // Prefills the search field with the current target's name, or null when no target
                // is set.
                targetSearch.config.initialText = targetName;
                String targetHint = fragment3.requireContext().getString(R.string.haf_hint_target);
                LocationSearchFragment.SearchConfig targetOptions = targetSearch.config;
                targetOptions.hintText = targetHint;
                // The title comes from the zFltr filter parameter and is null when the filter
                // lacks it.
                targetOptions.title = fragment3.tariffFilter.targetFilter;
                BaseFragment baseFragment3 = targetSearch.build();
                Intrinsics.checkNotNullExpressionValue(baseFragment3, "stationSearch");
                baseFragment3.setTitleText(fragment3.requireContext().getString(R.string.haf_hint_target));
                fragment3.getNavigator().navigateTo(baseFragment3, fragment3, TalnolorBaseActivity.MODE_FORWARD);
                break;
            case 0:
                final TariffSearchFragment fragment2 = (TariffSearchFragment) this.owner;
                final Navigator navigator = fragment2.getNavigator();
                Intrinsics.checkNotNullExpressionValue(navigator, "provideTalnolorViewNavigation()");
                // Same flow as the target case, but bound to startLocation, the start hint and the
                // sFltr title.
                LocationSearchFragment.LocationSearchBuilder startSearch = fragment2.createLocationSearch(
                        new LocationSelectListener(navigator, fragment2,
                                fragment2.searchState.startLocation));

                Location startLocation = fragment2.searchState.startLocation.getValue();
                String startName = startLocation != null ? startLocation.getName() : null;
                startSearch.config.initialText = startName;
                String startHint = fragment2.requireContext().getString(R.string.haf_hint_start);
                LocationSearchFragment.SearchConfig startOptions = startSearch.config;
                startOptions.hintText = startHint;
                startOptions.title = fragment2.tariffFilter.startFilter;
                BaseFragment baseFragment = startSearch.build();
                Intrinsics.checkNotNullExpressionValue(baseFragment, "stationSearch");
                baseFragment.setTitleText(fragment2.requireContext().getString(R.string.haf_hint_start));

                fragment2.getNavigator().navigateTo(baseFragment, fragment2, TalnolorBaseActivity.MODE_FORWARD);
                break;
            case 2:
                final TariffSearchFragment fragment = (TariffSearchFragment) this.owner;
                TalnolorDateTime date = fragment.searchState.dateState.getValue();
                // With no stored date, the picker opens on a new TalnolorDateTime instead of null.
                if (date == null) {
                    date = new TalnolorDateTime();
                }
                Intrinsics.checkNotNullExpressionValue(date, "requestParams.date.value ?: MyCalendar()");
                DateSelectListener dateSelectListener = new DateSelectListener(fragment);
                BaseFragment fragmentInner;
                // The picker is time-only when time is shown and the date hidden, date-and-time
                // when time is shown, and date-only otherwise.
                if (fragment.tariffFilter.showTime && fragment.tariffFilter.hideDate) {
                    TimePickerDialogFragment timePickerFragment = new TimePickerDialogFragment(fragment,
                            dateSelectListener, date, true);

                    fragmentInner = timePickerFragment;
                } else if (fragment.tariffFilter.showTime) {
                    DateTimePickerDialogFragment timePickerFragment2 = new DateTimePickerDialogFragment(fragment,
                            dateSelectListener, date, true);
                    // Earlier/later stepping is switched off and the UI refreshed before the
                    // offset bounds are assigned.
                    timePickerFragment2.earlierEnabled = false;
                    timePickerFragment2.laterEnabled = false;
                    timePickerFragment2.updateUi();
                    // The bounds come straight from the filter and are -1 when the query lacks
                    // these parameters.
                    timePickerFragment2.maxOffset = fragment.tariffFilter.dateOffsetMax;
                    timePickerFragment2.minOffset = fragment.tariffFilter.dateOffsetMin;
                    fragmentInner = timePickerFragment2;
                } else {
                    DatePickerDialogFragment datePickerFragment = new DatePickerDialogFragment(fragment,
                            dateSelectListener, date, true);

                    datePickerFragment.maxDays = fragment.tariffFilter.dateOffsetMax;
                    datePickerFragment.minDays = fragment.tariffFilter.dateOffsetMin;
                    fragmentInner = datePickerFragment;
                }
                fragment.getNavigator().showAsDialog(fragmentInner);
                break;
            case 4:
                final TariffSearchFragment fragment4 = (TariffSearchFragment) this.owner;
                final SearchState requestState = fragment4.searchState;
                final TariffFilterString filter = fragment4.tariffFilter;
                final AppComponents navigation = fragment4.talnolorContext;
                // forceNav false makes ResultHandler use its non-forced navigation mode and leave
                // the result screen's back action unchanged.
                final SearchTask.SearchCallback callback = new ResultHandler(navigation, false, fragment4);
                Runnable task = new SearchTask(requestState, filter, callback);
                // SearchTask only reads LiveData values and hands its outcome to the main thread,
                // so the click returns immediately.
                final Thread thread = new Thread(task);
                thread.start();
                break;
            default:
                // An unknown kind throws a NullPointerException.
                throw null;
        }
    }

}
