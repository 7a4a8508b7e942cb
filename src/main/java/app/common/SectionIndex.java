/*
 * Collects the stops of successive journeys into one flat list, records where each journey's
 * section starts, and tracks a progress position scaled to 10000 per item. appendResults first
 * updates progress from the journey's last-passed stop index and percentage, then adds the section
 * and its stops. positionFor and pendingPosition use the same scaled units through scaledIndex.
 */
package app.common;

import app.push.subscription.Journey;
import app.push.subscription.Stopover;

import java.util.ArrayList;
import java.util.List;

public class SectionIndex {
	public final boolean filterEnabled;
	public final List<Stopover> items = new ArrayList<>();
	public final List<Section> sections = new ArrayList<>();
	public int offset;
	public int pendingPosition = -1;
	public boolean complete = false;

	public SectionIndex(boolean filterEnabled) {
		this.filterEnabled = filterEnabled;
	}

	public synchronized void appendResults(Journey j) {
		// Must run before the stops are added, because it offsets the journey's stop index by the
		// current item count.
		updateState(j);
		sections.add(new Section(items.size(), true));

		for (int i = 0; i < j.getNumberOfStops(); i++) {
			Stopover connection = j.getStop(i);
			// when filtering, skip entries where both values are negative
			if (filterEnabled && connection.getArrivalDelay() < 0 && connection.getDepartureTime() < 0)
				continue;

			items.add(connection);
		}

		offset = j.getDate() != null ? j.getDate().getDay() : 0;
	}

	public void notifyChanged() {
	}

	public synchronized void clear() {
		items.clear();
		sections.clear();
		pendingPosition = -1;
		complete = false;
	}

	/**
	 * An offset of -1 means the last item of the section. Example: with sections starting at 0 and
	 * 5, positionFor(0, -1) takes the next start, 5, subtracts 1 to get 4, and returns 40000.
	 */
	public synchronized int positionFor(int sectionIndex, int offset) {
		if (sectionIndex < 0 || sectionIndex >= sections.size())
			return -1;

		int pos = sections.get(sectionIndex).start + offset;
		if (offset == -1) {
			if (sectionIndex == sections.size() - 1) {
				pos = items.size();
			} else {
				pos = sections.get(sectionIndex + 1).start;
			}
			--pos;
		}

		return scaledIndex(pos);
	}

	/**
	 * Scans sections from last to first for one that starts at or before position, stopping at
	 * index 0; there must be at least one section, or get(-1) throws.
	 */
	public boolean isSelectable(int position) {
		int idx = sections.size();
		while (--idx > 0 && sections.get(idx).start > position) {
		}

		return sections.get(idx).selectable;
	}

	public final void updateState(Journey j) {
		// Only recomputes while no position is pending or once complete. Example: with 2 items
		// held, last passed index 3 and progress 50 give 50000 + 5000 = 55000; with 6 stops the
		// end is scaledIndex(7) = 70000, so the index is not yet complete.
		if (j.getLastPassedStopIndex() >= 0 && j.getProgressPercent() >= 0 && (pendingPosition < 0 || complete)) {
			int localContent = items.size();
			pendingPosition = scaledIndex(j.getLastPassedStopIndex() + localContent);
			if (pendingPosition >= 0)
				pendingPosition += j.getProgressPercent() * 10000 / 100;

			if (pendingPosition >= scaledIndex(j.getNumberOfStops() + localContent - 1))
				complete = true;
		}
	}

	/**
	 * Any negative index maps to -1, so callers can test for a missing position with < 0.
	 */
	public int scaledIndex(int idx) {
		return idx < 0 ? -1 : idx * 10000;
	}

	public static class Section {
		public final int start;
		public final boolean selectable;

		public Section(int start, boolean selectable) {
			this.start = start;
			this.selectable = selectable;
		}
	}
}
