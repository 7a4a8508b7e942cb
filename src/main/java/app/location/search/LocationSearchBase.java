/*
 * Base class for debounced location searches. setQuery stores the query and calls scheduleSearch.
 * scheduleSearch cancels the pending task and clears the text. A query shorter than minQueryLength
 * posts an empty list. Otherwise a new task from createTask is scheduled on the Timer delayMillis
 * later. When the task runs, it checks needsSearch under the instance lock, records the query and
 * location it uses, and calls the subclass search. Results, text and the loading state are
 * published with postValue because tasks run on the Timer thread.
 */
package app.location.search;

import android.content.Context;

import androidx.lifecycle.LiveData;

import app.common.SharedInstance;

import de.talnolor.data.GeoPoint;

import androidx.lifecycle.MutableLiveData;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public abstract class LocationSearchBase implements LocationSearchListener {

    public final Context context;
    public final int delayMillis;
    public final int minQueryLength;
    public final boolean stationsOnly;
    /**
     * When true, updateLocation returns at once and the location never changes.
     */
    public final boolean locationUpdatesIgnored;

    public MutableLiveData<LocationList> resultsLive = new MutableLiveData<>();
    public MutableLiveData<CharSequence> textLive = new MutableLiveData<>();
    public MutableLiveData<Boolean> loadingLive = new MutableLiveData<>();

    /**
     * lastLocation and lastQuery hold the values used by the last task that ran. location and
     * query hold the latest input.
     */
    public GeoPoint lastLocation;
    public String lastQuery;
    public GeoPoint location;
    /**
     * cancelSearch sets this to null, and scheduleSearch creates a new Timer when it finds null.
     */
    public Timer timer = new Timer();
    public String query = "";
    public SearchTask currentTask;

    public LocationSearchBase(Context context, int delayMillis, int minQueryLength, boolean stationsOnly, boolean locationUpdatesIgnored) {
        this.context = context;
        this.delayMillis = delayMillis;
        this.minQueryLength = minQueryLength;
        this.stationsOnly = stationsOnly;
        this.locationUpdatesIgnored = locationUpdatesIgnored;

        // setValue, unlike postValue, needs the main thread, so the constructor has to run there.
        this.resultsLive.setValue(new LocationList(context));
        this.loadingLive.setValue(false);
    }

    public static boolean matchesPrefixes(String query, String testContent) {
        // Every word of the query has to be the prefix of some word of the text
        String[] queryFragments = query.trim().toLowerCase().split("\\W");
        for (String fragment : queryFragments) {
            boolean found = false;
            // For example, "ma st" matches "Main Street" because "ma" starts "main" and "st"
            // starts "street". "ma x" does not match, because no word starts with "x".
            for (String word : testContent.trim().toLowerCase().split("\\W")) {
                if (word.startsWith(fragment)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void setQuery(String query) {
        // A null query becomes "", so length checks and equals in needsSearch never see null.
        if (query == null) {
            query = "";
        }
        this.query = query;
        scheduleSearch();
    }

    @Override
    public LiveData<CharSequence> getTextResults() {
        return this.textLive;
    }

    @Override
    public LiveData<Boolean> getLoading() {
        return this.loadingLive;
    }

    @Override
    public void cancelSearch() {
        if (this.currentTask != null) {
            this.currentTask.cancel();
        }

        if (this.timer != null) {
            this.timer.cancel();
        }

        // Timer.cancel discards any scheduled task, and a cancelled Timer cannot take new tasks,
        // so the field is cleared.
        this.timer = null;
    }

    @Override
    public void updateLocation(GeoPoint location) {
        if (this.locationUpdatesIgnored) {
            return;
        }

        boolean needsSearch;
        synchronized (this) {
            if (location.equals(this.location)) {
                needsSearch = false;
            } else {
                // needsSearch is checked before the new location is stored. If a change was
                // already waiting, a task is pending and will read the new location when it runs.
                // A search is scheduled only when nothing was waiting.
                boolean hasValidLocation = needsSearch();
                this.location = location;
                needsSearch = !hasValidLocation;
            }
        }

        if (needsSearch) {
            scheduleSearch();
        }
    }

    public final boolean needsSearch() {
        // True when the query differs from the last one used or the location changed since then. A
        // change from null to a point counts, and so does a change from a point to null.
        return !query.equals(lastQuery) ||
                (lastLocation == null && location != null) ||
                (lastLocation != null && !lastLocation.equals(location));
    }

    public final void scheduleSearch() {
        // Cancelling the previous task is what debounces input. Only the latest query's task runs,
        // delayMillis after the last call.
        if (this.currentTask != null) {
            this.currentTask.cancel();
        }

        this.textLive.postValue(null);

        // For example, with minQueryLength 1 an empty query posts an empty list and a loading
        // state of false, and no task is created.
        if (query.length() < minQueryLength) {
            this.resultsLive.postValue(new LocationList(this.context));
            this.textLive.postValue(null);
            this.loadingLive.postValue(false);
        } else {
            this.currentTask = this.createTask();

            SharedInstance.getInstance();
            Date date = new Date();
            date.setTime(date.getTime() + this.delayMillis);

            if (this.timer == null) {
                this.timer = new Timer();
            }

            // Timer runs tasks on its own background thread, so search must not touch views
            // directly.
            this.timer.schedule(this.currentTask, date);
        }
    }

    public abstract SearchTask createTask();

    public abstract class SearchTask extends TimerTask {

        /**
         * Set by cancel. run, publishText and setLoading check it, and subclasses check it before
         * posting results.
         */
        public boolean cancelled;

        public abstract void search(String query, GeoPoint location);

        public void publishText(CharSequence text) {
            if (!cancelled) {
                LocationSearchBase.this.textLive.postValue(text);
            }
        }

        public void setLoading(boolean isLoading) {
            if (!cancelled) {
                LocationSearchBase.this.loadingLive.postValue(isLoading);
            }
        }

        @Override
        public boolean cancel() {
            this.cancelled = true;
            return super.cancel();
        }

        @Override
        public void run() {
            if (cancelled) {
                return;
            }

            boolean hasValidLocation;
            // Reading needsSearch and recording lastQuery and lastLocation happen under the same
            // lock that updateLocation uses, so a location arriving meanwhile is either picked up
            // here or triggers a new schedule. If nothing changed since the last run, the task
            // returns without searching.
            synchronized (LocationSearchBase.this) {
                if (needsSearch()) {
                    lastQuery = query;
                    lastLocation = location;
                    hasValidLocation = true;
                } else {
                    hasValidLocation = false;
                }
            }

            if (!hasValidLocation) {
                return;
            }

            // Passes the snapshot recorded under the lock, not the fields that may have changed
            // since.
            search(lastQuery, lastLocation);
        }
    }
}
