/*
 * Derives the station table's display state from a StationBoardViewModel. The journey list, load
 * status, empty flag and message, title and later label follow the search results and the current
 * selection through mapped and mediator LiveData. ResultsObserver rebuilds StationTableData
 * whenever the results or the paging page count change, and filters journeys by a product-class
 * bit mask. MessageUpdater chooses the empty text and pushes one-off messages. The selection is
 * the parent's search data source, so reposting it through reloadSelection makes every
 * selection-based value recompute.
 */
package app.fenlaza.listeners;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

import app.common.CombinedLiveData;
import app.main.util.live.SingleLiveEvent;
import app.events.request.ConnectionRequestBase;
import app.push.subscription.AttributedPart;
import app.push.subscription.TalnolorDateTime;
import app.push.subscription.ItemList;
import app.push.subscription.LoadState;
import app.push.subscription.Resource;
import app.push.subscription.Stopover;
import app.push.subscription.LineProduct;
import app.stationboard.table.StationTableData;
import app.stationinput.ConnectionRequest;
import app.util.AppUtils;

import de.talnolor.common.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Controller (auf model-view-controller Pattern bezogen) für die
 * Stationstabellendarstellung.
 */
public class StationTableViewModel {
    public final LiveData<ItemList> journeysResult;
    public final CombinedLiveData primaryControls;
    public final CombinedLiveData secondaryControls;
    public final MediatorLiveData<StationTableData> resultLiveData;
    public final LiveData<LoadState> resultStatus;
    public final LiveData<Boolean> showEmpty;

    public StationBoardViewModel mainModel;

    public final MediatorLiveData<CharSequence> emptyMessage;

    public final LiveData<String> laterLabel;
    public final LiveData<String> titleText;

    /**
     * Holds one-off messages, which the fragment shows as toasts.
     */
    public final SingleLiveEvent<CharSequence> messages = new SingleLiveEvent<>();

    /**
     * Konstruktor
     *
     * @param controller Das übergeordnete ViewModel.
     */
    public StationTableViewModel(StationBoardViewModel controller) {
        mainModel = controller;
        journeysResult = Transformations.map(controller.getSearchResults(), f -> f == null ? null : f.data);

        emptyMessage = new MediatorLiveData<>();
        MessageUpdater messageUpdater = new MessageUpdater();
        // A change in either source recomputes the message from the current values of both.
        emptyMessage.addSource(getSelection(), messageUpdater);
        emptyMessage.addSource(controller.getSearchResults(), messageUpdater);

        resultStatus = Transformations.map(controller.getSearchResults(), f -> f == null ? null : f.status);
        // Empty means a result exists, is not loading and has no journeys or zero journeys. A null
        // result is not empty, so nothing shows before the first search.
        showEmpty = Transformations.map(controller.getSearchResults(), f -> f != null &&
                f.status != LoadState.LOADING &&
                (f.data == null || f.data.size() == 0));

        // A search is possible only with a complete request. Controls count as shown once there is
        // a status other than LOADING.
        LiveData<Boolean> searchPossible = Transformations.map(controller.getSearchDataSource(), s -> s != null && s.isComplete());
        LiveData<Boolean> showSearch = Transformations.map(resultStatus, p -> p != null && p != LoadState.LOADING);

        // The two sets share their first three inputs. The fourth is "searchResults null or false"
        // for primary and hasDataAvailable for secondary.
        primaryControls = new CombinedLiveData(searchPossible,
                showSearch,
                controller.hasSearchResult,
                Transformations.map(controller.searchResults, s -> s == null || !s));
        secondaryControls = new CombinedLiveData(searchPossible,
                showSearch,
                controller.hasSearchResult,
                controller.hasDataAvailable);

        // A null selection counts as departures, as it does in isDeparture.
        laterLabel = Transformations.map(getSelection(), s -> (s == null || s.departure) ?
                mainModel.preferenceStore.context.getString(R.string.haf_later_departures) :
                mainModel.preferenceStore.context.getString(R.string.haf_later_arrivals));
        titleText = Transformations.map(getSelection(), s -> (s == null || s.departure) ?
                mainModel.preferenceStore.context.getString(R.string.haf_title_stationtable_dep) :
                mainModel.preferenceStore.context.getString(R.string.haf_title_stationtable_arr));

        resultLiveData = new MediatorLiveData<>();
        ResultsObserver observer = new ResultsObserver();
        resultLiveData.addSource(controller.getSearchResults(), observer);
        // Page count changes also rerun the observer, because the page count serves as the product
        // filter mask.
        resultLiveData.addSource(controller.viewModel.pagingState.pageCount, observer);
    }


    /**
     * Erneutes ausführen des Suchdatenupdates.
     */
    public void reloadSelection() {
        // Posts the same request again. LiveData delivers even an unchanged value, so everything
        // that maps the selection reruns.
        mainModel.getSearchDataSource().postValue(mainModel.getSearchDataSource().getValue());
    }


    /**
     * Die Suchergebnisse.
     */
    public LiveData<Resource<ItemList>> getResults() {
        return mainModel.getSearchResults();
    }

    /**
     * Die aktuelle Auswahl.
     */
    public LiveData<ConnectionRequest> getSelection() {
        return mainModel.getSearchDataSource();
    }

    /**
     * Callback zum setzen der Objekte auf dem Model.
     */
    public class ResultsObserver implements Observer<Object> {

        @Override
        public void onChanged(Object response) {
            // prepare value for result.
            ItemList journeys = journeysResult.getValue();
            // While loading, an update whose list equals the current allJourneys is skipped, which
            // keeps the shown data. A list that is not loading replaces the mapped journeysResult
            // value. Page count updates reuse journeysResult.
            if (response instanceof Resource) {
                Resource res = (Resource) response;
                Object data = res.data;

                if (res.status == LoadState.LOADING) {
                    StationTableData current = resultLiveData.getValue();
                    if (data instanceof ItemList && current != null && data.equals(current.allJourneys)) {
                        // no output of the transient state here
                        return;
                    }
                } else if (data instanceof ItemList) {
                    journeys = (ItemList) data;
                }
            }

            MediatorLiveData<StationTableData> liveData = resultLiveData;
            TalnolorDateTime referenceTime = null;
            List summaryList = new ArrayList<>();
            boolean variedStates = false;

            if (journeys != null) {
                // filter journeys according to the filter mask.
                int filter;
                // The mask is pageCount, else pageNumber, else 0, and 0 keeps every journey. For
                // example, mask 6 keeps product class 4 (4 & 6 = 4) and drops class 1 (1 & 6 = 0).
                if (mainModel.viewModel.pagingState.pageCount.getValue() != null) {
                    filter = mainModel.viewModel.pagingState.pageCount.getValue().intValue();
                } else if (mainModel.viewModel.pagingState.pageNumber.getValue() != null) {
                    filter = mainModel.viewModel.pagingState.pageNumber.getValue().intValue();
                } else {
                    filter = 0;
                }

                ArrayList resultList = new ArrayList<>();
                if (filter == 0) {
                    for (int i = 0; i < journeys.size(); i++) {
                        resultList.add(journeys.get(i));
                    }
                } else {
                    for (int i = 0; i < journeys.size(); i++) {
                        LineProduct part = journeys.get(i);
                        if ((part.getProductClass() & filter) != 0) {
                            resultList.add(part);
                        }
                    }
                }
                summaryList = resultList;
            }
            List visibleJourneys = Collections.unmodifiableList(summaryList);

            // calculate meta information
            if (getSelection().getValue() != null) {
                referenceTime = getSelection().getValue().requestTime;
            }
            // Set when any visible part fails AppUtils.isWithinTime for the direction. The
            // selection's request time is the reference, or null without a selection. Elements are
            // cast to AttributedPart, so the list must hold only that type.
            boolean departure = isDeparture();
            boolean variedPlatforms = false;
            for (Object part : summaryList) {
                if (!AppUtils.isWithinTime((AttributedPart) part, referenceTime, departure)) {
                    variedPlatforms = true;
                    break;
                }
            }

            // Set when any visible part has a non-negative realtime departure time for departures,
            // or arrival time for arrivals. It is checked only when there is a selection.
            if (getSelection().getValue() != null) {
                boolean departureSelected = isDeparture();
                for (Object part : summaryList) {
                    Stopover stop = ((AttributedPart) part).getStop();
                    if (departureSelected ? stop.getRealtimeDepartureTime() >= 0 : stop.getArrivalTime() >= 0) {
                        variedStates = true;
                        break;
                    }
                }
            }

            // Carries both the full list and the unmodifiable filtered view. setValue is valid
            // here because MediatorLiveData calls source observers on the main thread.
            liveData.setValue(new StationTableData(journeys, visibleJourneys, variedPlatforms, variedStates));
        }
    }


    /**
     * Callback zum setzen der Objekte auf dem Model.
     */
    public class MessageUpdater implements Observer<Object> {

        @Override
        public void onChanged(Object response) {
            // prepare value for result.
            CharSequence message = null;
            // Reads the current values instead of the argument, so either source yields the same
            // result.
            Resource<ItemList> result = mainModel.getSearchResults().getValue();
            ConnectionRequestBase request = mainModel.getSearchDataSource().getValue();

            if (result != null) {
                message = result.message;
            }
            // Without a result message, the default no-departures or no-arrivals text is used. A
            // message that comes with data becomes the empty text and is also posted once as an
            // event.
            if (message == null) {
                PreferenceStore store = mainModel.preferenceStore;
                message = request == null || request.departure ?
                        store.context.getString(R.string.haf_no_departures) :
                        store.context.getString(R.string.haf_no_arrivals);
            } else if (result != null && result.data != null) {
                // output texts for messages that show up with data.
                messages.postEvent(result.message);
            }

            emptyMessage.postValue(message);
        }

    }

    /**
     * Gibt an, ob es sich um Abfahrten handelt.
     *
     * @return true falls ja
     */
    public final boolean isDeparture() {
        // A null selection counts as departures.
        return getSelection().getValue() == null || getSelection().getValue().departure;
    }

}
