/*
 * Keeps a row of PerlView widgets in step with a progress position along a route. loadRoute fills
 * the shared strategy with the route's stops, and setViewAt and insertView place views and mark
 * their ranges stale. updateProgress recomputes each view's min and max from the views that have a
 * fixed progress, then asks the strategy for the current position and pushes it to every view.
 * Updates run on the main looper and, once scheduleUpdate is called, repeat every 800 ms until
 * cancelUpdates clears the handler.
 */
package app.common;

import android.os.Handler;
import android.os.Looper;

import app.push.subscription.Connection;
import app.push.subscription.ExtendedSection;
import app.push.subscription.Journey;
import app.push.subscription.Leg;

import de.talnolor.app.MainConfig;
import de.talnolor.ui.view.perl.PerlView;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Manages animation progress in a perl (list of stops) list view.
 * <p/>
 * Progress either comes from the server or is computed from the current time.
 */
public class PerlProgressManager {
    /**
     * Source of the position; loadRoute fills its items and sections under its own lock.
     */
    public final SectionIndex progressStrategy;
    public Handler handler;
    public CopyOnWriteArrayList<PerlView> views = new CopyOnWriteArrayList<PerlView>();
    public PerlView lastView;
    public int progress;
    public boolean rangesCurrent = false;

    public PerlProgressManager() {
        this.handler = new Handler(Looper.getMainLooper());
        // A configuration flag picks server-supplied progress, the base SectionIndex, or
        // clock-based ClientProgress.
        this.progressStrategy = MainConfig.INSTANCE.getBoolean("PERL_USE_SERVER_PROGRESS", false) ?
                new SectionIndex(MainConfig.INSTANCE.isHideStopsWithNoTimes()) :
                new ClientProgress(MainConfig.INSTANCE.isHideStopsWithNoTimes());
    }

    public void setViewAt(PerlView view, int index) {
        // A view already present is first replaced at its old slot by lastView, so it is not
        // listed twice.
        if (views.contains(view)) {
            views.set(views.indexOf(view), lastView);
        }
        // Past the end, the gap up to index is padded with lastView, if there is one, and the view
        // is then appended.
        if (index >= views.size()) {
            for (int i = views.size(); lastView != null && i < index; i++) {
                views.add(lastView);
            }
            insertView(view, null, 0, index);
        } else {
            view.setCenterProgress(progressStrategy.positionFor(0, index));
            views.set(index, view);
            // Clearing rangesCurrent makes the next updateProgress recompute every view's min and max
            // range.
            rangesCurrent = false;
        }
    }

    public void insertView(PerlView view, PerlView after, int prevIndex, int nextIndex) {
        view.setCenterProgress(progressStrategy.positionFor(prevIndex, nextIndex));
        // If after is null or absent the view is appended; otherwise it goes right after it.
        int index = views.indexOf(after);
        if (index < 0) {
            index = views.size();
        } else {
            index++;
        }
        views.add(index, view);
        rangesCurrent = false;
        view.setProgress(this.progress);

        // Initial range: a fixed view pins min and max to its own value; otherwise both take the
        // previous view's end, or else the next view's start, until updateProgress spreads them.
        int fixedProgress = view.fixedProgress;
        if (fixedProgress >= 0) {
            view.setMinProgress(fixedProgress);
            view.setMaxProgress(fixedProgress);
        } else if (index > 0) {
            int prevPos = views.get(index - 1).endProgress;
            view.setMinProgress(prevPos);
            view.setMaxProgress(prevPos);
        } else if (index < views.size() - 1) {
            int nextPos = views.get(index + 1).startProgress;
            view.setMinProgress(nextPos);
            view.setMaxProgress(nextPos);
        }
    }

    public void loadRoute(Connection connection) {
        progressStrategy.clear();
        for (int i = 0; i < connection.getSectionCount(); i++) {
            // Journeys add their stops through appendResults; any other leg adds its departure and
            // arrival stop as a section starting at the current item count.
            if (connection.getSection(i) instanceof Journey) {
                progressStrategy.appendResults((Journey) connection.getSection(i));
            } else {
                Leg section = connection.getSection(i);
                // Locked on the strategy object because ClientProgress.notifyChanged reads items
                // under the same monitor.
                synchronized (progressStrategy) {
                    progressStrategy.sections.add(new SectionIndex.Section(progressStrategy.items.size(),
                            section instanceof ExtendedSection));
                    progressStrategy.items.add(section.getDepartureStop());
                    progressStrategy.items.add(section.getArrivalStop());
                }
            }
        }
        // offset holds the connection's day, which getTimeAt uses to turn stop times into absolute
        // times.
        progressStrategy.offset = connection.getDate().getDay();
        views.clear();
        rangesCurrent = false;
    }

    public final void applyProgress(int progress) {
        this.progress = progress;
        for (int i = 0; i < views.size(); i++) {
            views.get(i).setProgress(this.progress);
        }
    }

    public void scheduleUpdate() {
        // Runs the first update on the main thread; updatePeriodically then reposts itself.
        handler.post(this::updatePeriodically);
    }

    public void cancelUpdates() {
        // Removes every pending callback on this handler, which ends the periodic loop.
        handler.removeCallbacksAndMessages(null);
    }

    public void updateProgress() {
        if (!rangesCurrent) {
            int firstSet = -1;
            int lastSet = -1;
            for (int i = 0; ; ) {
                // Skips ahead to the next view with a fixed progress; i reaches views.size() if
                // none is left.
                while (i < views.size() && views.get(i).fixedProgress < 0) {
                    i++;
                }
                int end = i;
                // end becomes the next fixed view after i; when none remains, the edges are filled
                // and the loop ends.
                for (end = i + 1; end < views.size() && views.get(end).fixedProgress < 0; end++) {
                }
                if (end >= views.size()) {
                    // Views before the first fixed view are pinned to its value, and views after
                    // the last fixed view to the last value.
                    if (firstSet >= 0) {
                        int firstProgress = views.get(firstSet).fixedProgress;
                        for (int j = 0; j <= firstSet; j++) {
                            views.get(j).setMinProgress(firstProgress);
                        }
                        for (int j = 0; j < firstSet; j++) {
                            views.get(j).setMaxProgress(firstProgress);
                        }
                    }
                    if (lastSet >= 0) {
                        int lastProgress = views.get(lastSet).fixedProgress;
                        for (int j = lastSet; j < views.size(); j++) {
                            views.get(j).setMaxProgress(lastProgress);
                        }
                        for (int j = lastSet + 1; j < views.size(); j++) {
                            views.get(j).setMinProgress(lastProgress);
                        }
                    }
                    // Ranges stay as they are until a view change clears rangesCurrent again.
                    rangesCurrent = true;
                    break;
                }
                if (firstSet < 0) {
                    firstSet = i;
                }
                int prevPos = views.get(i).fixedProgress;
                int nextPos = views.get(end).fixedProgress;
                int delta = (nextPos - prevPos);
                int step = (end - i) * 2;
                int pos = 0;
                for (int j = i; j <= end; j++) {
                    if (j > i) {
                        views.get(j).setMinProgress(pos);
                    }
                    if (j < end) {
                        // Boundaries fall midway between neighbours: fixed values 0 and 40 with
                        // end - i = 2 give step 4 and boundaries 10 and 30, so the middle view
                        // spans 10 to 30.
                        pos = ((j - i) * 2 + 1) * delta / step + prevPos;
                        views.get(j).setMaxProgress(pos);
                    }
                }
                i = lastSet = end;
            }
        }
        // The strategy recomputes pendingPosition, which is then pushed to every view.
        progressStrategy.notifyChanged();
        applyProgress(progressStrategy.pendingPosition);
    }

    public final void updatePeriodically() {
        updateProgress();
        handler.postDelayed(this::updatePeriodically, 800L);
    }
}
