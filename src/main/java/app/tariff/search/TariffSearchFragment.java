/*
 * Screen for entering a tariff search: start, target and date. Input is stored in a SearchState
 * and rendered from a TariffFilterString. onCreateView wires the views to ClickHandler kinds 0–4
 * and to observers bound to the view lifecycle, so LiveData changes redraw the fields. applyFilter
 * replaces the filter and may seed the date. Views read the filter only in onCreateView, so it
 * must be applied before the view is created to affect visibility. A non-default filter triggers a
 * blocking dialog in onResume that closes the screen.
 */
package app.tariff.search;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.common.TextStyle;
import app.common.ViewUtilsKt;
import app.datetime.LocationSearchFragment;
import app.home.HomeSelectListener;
import app.push.subscription.TalnolorDateTime;
import app.location.search.LocationSearchAdapter.LocationAdapterOptions;
import app.ui.base.BaseFragment;
import app.util.AppUtils;

import de.talnolor.ui.view.DateTimeButton;

import androidx.lifecycle.MutableLiveData;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import app.core.TalnolorBaseActivity;

public final class TariffSearchFragment extends BaseFragment {
    /**
     * Built from null, so it is default, hides nothing and has both offsets at -1.
     */
    public TariffFilterString tariffFilter = new TariffFilterString(null);
    public TextView startInput;
    public TextView targetInput;
    public SearchState searchState = new SearchState(null);
    public DateTimeButton dateButton;
    public Button nowButton;
    public Button searchButton;
    /**
     * Chooses what handlebackAndClose does: true finishes the activity, false navigates back.
     */
    public boolean standalone;

    public TariffSearchFragment() {
        // Function reference to handlebackAndClose, bound to this fragment
        final class HandleBackReference implements Function0<Unit> {
            public final Object receiver;

            HandleBackReference(TariffSearchFragment fragment) {
                this.receiver = fragment;
            }

            @Override
            public Unit invoke() {
                TariffSearchFragment.handlebackAndClose((TariffSearchFragment) receiver);
                return Unit.INSTANCE;
            }
        }
        // Back presses run handlebackAndClose through the Function0-to-Runnable adapter.
        this.backAction = new ActionRunnable(new HandleBackReference(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View content = inflater.inflate(de.talnolor.android.R.layout.haf_screen_tariffsearch, container, false);
        View view = content.findViewById(de.talnolor.common.R.id.date);
        // The date row stays visible unless the date is hidden and time is not shown.
        ViewUtilsKt.setVisible(view, !this.tariffFilter.hideDate || this.tariffFilter.showTime);
        startInput = (TextView) content.findViewById(de.talnolor.common.R.id.input_start);
        ViewUtilsKt.setVisible(startInput, !this.tariffFilter.hideStart);
        if (startInput != null) {
            startInput.setOnClickListener(new ClickHandler(0, this));
        }
        // Observers are tied to the view lifecycle, so they stop when the view is destroyed and
        // are attached again on the next onCreateView.
        searchState.startLocation.observe(getViewLifecycleOwner(), new StartTargetObserver<>(0, this));

        targetInput = (TextView) content.findViewById(de.talnolor.common.R.id.input_target);
        ViewUtilsKt.setVisible(targetInput, !this.tariffFilter.hideTarget);
        if (targetInput != null) {
            targetInput.setOnClickListener(new ClickHandler(1, this));
        }
        searchState.targetLocation.observe(getViewLifecycleOwner(), new StartTargetObserver<>(1, this));

        DateTimeButton button = (DateTimeButton) content.findViewById(de.talnolor.common.R.id.button_date);
        dateButton = button;
        if (button != null) {
            button.setOnClickListener(new ClickHandler(2, this));
            // The text is set once here; afterwards the DateObserver registered below updates it
            // whenever the date changes.
            button.setText(formatDate(searchState.dateState.getValue(), TextStyle.NORMAL));
            searchState.dateState.observe(getViewLifecycleOwner(), new DateObserver<>(button, this));
        }
        nowButton = (Button) content.findViewById(de.talnolor.common.R.id.button_now);
        if (nowButton != null) {
            nowButton.setOnClickListener(new ClickHandler(3, this));
            // Shown only when the minimum offset is below one day (-1 when absent, or 0) and the
            // date row is visible. For example, dateOffsetMin=2 hides it.
            ViewUtilsKt.setVisible(nowButton,
                    tariffFilter.dateOffsetMin < 1 &&
                    (!tariffFilter.hideDate || tariffFilter.showTime));
        }
        searchButton = (Button) content.findViewById(de.talnolor.common.R.id.button_search);
        if (searchButton != null) {
            searchButton.setOnClickListener(new ClickHandler(4, this));
        }
        setTitleText(getString(de.talnolor.common.R.string.haf_nav_title_tariffsearch));
        Intrinsics.checkNotNullExpressionValue(content, "content");
        return content;
    }

    @Override
    public void onResume() {
        super.onResume();
        // isDefault is false only for a filter string without trfCtx; such a filter is rejected
        // with a message.
        if (!tariffFilter.isDefault) {
            androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(requireContext());
            alertDialogBuilder.setMessage(de.talnolor.common.R.string.haf_tariffsearch_invalid_filter);
            alertDialogBuilder.setPositiveButton(de.talnolor.android.R.string.haf_ok, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    TariffSearchFragment.handlebackAndClose(TariffSearchFragment.this);
                }
            });
            // Not cancelable, so the only way out is OK, which closes the screen.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.create().show();
        }
    }

    public static final void handlebackAndClose(TariffSearchFragment fragment) {
        // A standalone screen ends its activity; an embedded one navigates back.
        if (fragment.standalone) {
            fragment.requireActivity().finish();
        } else {
            fragment.getNavigator().navigateTo(null, fragment, TalnolorBaseActivity.MODE_BACK);
        }
    }

    public final LocationSearchFragment.LocationSearchBuilder createLocationSearch(HomeSelectListener homeSelectListener) {
        LocationSearchFragment.LocationSearchBuilder locationSearchBuilder =
                new LocationSearchFragment.LocationSearchBuilder(requireContext(), this, homeSelectListener);
        LocationSearchFragment.SearchConfig options = locationSearchBuilder.config;
        // Every location search from this screen uses request code 0, allows favorites, and
        // disables nearby, current-position, map and nearby-journey options, with filter type
        // "META".
        options.requestCode = 0;
        options.favoritesEnabled = true;
        LocationAdapterOptions features = locationSearchBuilder.adapterOptions;
        features.nearbyEnabled = false;
        features.currentPositionEnabled = false;
        features.showMapOptionFlag = false;
        features.nearbyJourneyEnabled = false;
        options.filterType = "META";
        Intrinsics.checkNotNullExpressionValue(locationSearchBuilder,
                "LocationSearchScreen.Bui…   .setFilterType(\"META\")");
        return locationSearchBuilder;
    }

    public final String formatDate(TalnolorDateTime date, TextStyle format) {
        String result;
        // A null date is shown as the "now" text, matching SearchState's use of null.
        if (date == null) {
            result = getString(de.talnolor.common.R.string.haf_date_now);
            Intrinsics.checkNotNullExpressionValue(result, "getString(R.string.haf_date_now)");
        } else if (tariffFilter.hideDate && tariffFilter.showTime) {
            result = AppUtils.formatTime(requireContext(), date);
            Intrinsics.checkNotNullExpressionValue(result, "StringUtils.getNiceTime(requireContext(), date)");
        } else if (tariffFilter.showTime) {
            // Joins date and time with a comma, for example "<date>, <time>".
            result = AppUtils.formatDateWithRelative(requireContext(), date,
                    false, format) + ", " + AppUtils.formatTime(requireContext(), date);
        } else {
            result = AppUtils.formatDateWithRelative(requireContext(), date, false, format);
            Intrinsics.checkNotNullExpressionValue(result, "StringUtils.getNiceDate(…t(), date, false, format)");
        }
        return result;
    }

    public final void applyFilter(TariffFilterString value) {
        Intrinsics.checkNotNullParameter(value, "value");
        SearchState searchState = this.searchState;
        // The context string is copied into the search state here, so SearchTask passes it on to
        // the request parameters.
        searchState.context = value.contextFilter;
        MutableLiveData<TalnolorDateTime> dateLive = searchState.dateState;
        tariffFilter = value;
        // A negative minimum offset, including -1 for an absent parameter, leaves the stored date
        // unchanged.
        if (value.dateOffsetMin >= 0) {
            TalnolorDateTime date = new TalnolorDateTime();
            int offsetMin = tariffFilter.dateOffsetMin;

            // With offset 0 the current moment is stored. With offset ≥ 1 the day moves forward by
            // that many days and keeps the time: dateOffsetMin=2 gives the day after tomorrow at
            // the current hour and minute.
            if (offsetMin >= 1) {
                date = TalnolorDateTime.ofHourMinute(date.daysSince1980() + offsetMin,
                        date.getHourMinute());
                Intrinsics.checkNotNullExpressionValue(date, "MyCalendar.convIntDateTi… minOffset, date.timeInt)");
            }
            dateLive.postValue(date);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
