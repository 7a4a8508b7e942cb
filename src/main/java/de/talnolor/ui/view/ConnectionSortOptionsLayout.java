/*
 * Shows an adapter's sort modes as a horizontal radio group, one button for each mode, whose view
 * id is the mode's index, and passes the user's checks to the adapter's select. The adapter owns
 * the mode list and the chosen index. The layout rebuilds every button whenever the adapter or the
 * configuration changes, and its binding flag keeps the layout's own check calls from counting as
 * user choices.
 */
package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.tripplanner.search.ConnectionSortModes;

import de.talnolor.data.TalnolorDataTypes;
import de.talnolor.data.request.connection.groups.ConnectionGroupConfiguration;
import de.talnolor.data.request.connection.groups.ConnectionSortMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The sort choices over a list of connections (time, duration, price, ...), one button a choice,
 * as the connection group's configuration offers them; the adapter keeps the choice.
 */
public class ConnectionSortOptionsLayout extends LinearLayout {

    /** The sort modes offered and the one chosen. */
    public abstract static class SortOptionsAdapter {
        /** Told when the user chose another sort mode. */
        public interface OnSortChangedListener {
            void onSortChanged();
        }

        public OnSortChangedListener listener;
        protected final List<ConnectionSortMode> modes = new ArrayList<>();
        /**
         * Index into modes, 0 by default; getSortMode falls back to TIME_AUTO when it is out of
         * range.
         */
        protected int selected;

        public List<ConnectionSortMode> getModes() {
            return modes;
        }

        public TalnolorDataTypes.ConnectionSortType getSortMode() {
            // An empty mode list gives TIME_AUTO.
            return selected >= 0 && selected < modes.size() ? modes.get(selected).getType()
                    : TalnolorDataTypes.ConnectionSortType.TIME_AUTO;
        }

        /** Chooses the mode at the position and tells the listener where it changed. */
        public void select(int position) {
            // Choosing the current position or an out-of-range position does nothing, so the
            // listener hears only real changes.
            if (position == selected || position < 0 || position >= modes.size()) {
                return;
            }
            selected = position;
            if (listener != null) {
                listener.onSortChanged();
            }
        }
    }

    /** The sort modes of a connection group, starting on the group's initial mode. */
    public static class SortAdapter extends SortOptionsAdapter {
        public final Context context;

        public SortAdapter(Context context, ConnectionGroupConfiguration configuration) {
            this.context = context;
            setConfiguration(configuration);
        }

        /** Offers the group's modes, keeping the chosen mode where the group offers it too. */
        public void setConfiguration(ConnectionGroupConfiguration configuration) {
            // Null on the first configuration, or whenever the previous list was empty; only then
            // does the configuration's initial mode apply.
            TalnolorDataTypes.ConnectionSortType current = modes.isEmpty() ? null : getSortMode();
            modes.clear();
            modes.addAll(new ConnectionSortModes(configuration).getSortModes());
            TalnolorDataTypes.ConnectionSortType wanted = current;
            // A remembered type that the new modes lack does not fall back to the initial mode;
            // the first mode is chosen instead.
            if (wanted == null && configuration != null && configuration.getInitialSortMode() != null) {
                wanted = configuration.getInitialSortMode().getType();
            }
            // Falls back to the first mode. With current PRICE and new modes [TIME, DURATION],
            // selected becomes 0. When a type appears twice, the loop keeps the later match.
            selected = 0;
            for (int i = 0; i < modes.size(); i++) {
                if (modes.get(i).getType() == wanted) {
                    selected = i;
                }
            }
        }
    }

    private final RadioGroup buttons;
    private SortAdapter adapter;
    /**
     * True while rebuild changes the buttons, so the check events that causes are ignored.
     */
    private boolean binding;

    public ConnectionSortOptionsLayout(Context context) {
        this(context, null);
    }

    public ConnectionSortOptionsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        buttons = new RadioGroup(context);
        buttons.setOrientation(RadioGroup.HORIZONTAL);
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        buttons.setOnCheckedChangeListener((group, checkedId) -> {
            // checkedId is -1 when the group is cleared; events raised during rebuild are skipped
            // through binding.
            if (!binding && adapter != null && checkedId >= 0) {
                adapter.select(checkedId);
            }
        });
        // Hidden until an adapter with at least one mode is set.
        setVisibility(GONE);
    }

    public void setAdapter(SortAdapter adapter) {
        this.adapter = adapter;
        rebuild();
    }

    /** Offers the sort modes of the group. */
    public void setConfiguration(ConnectionGroupConfiguration configuration) {
        if (adapter != null) {
            // Without an adapter, rebuild just hides the layout.
            adapter.setConfiguration(configuration);
        }
        rebuild();
    }

    /** Same as {@link #setConfiguration}. */
    public void setGroupConfiguration(ConnectionGroupConfiguration configuration) {
        setConfiguration(configuration);
    }

    private void rebuild() {
        binding = true;
        try {
            buttons.removeAllViews();
            if (adapter == null || adapter.getModes().isEmpty()) {
                setVisibility(GONE);
                return;
            }
            List<ConnectionSortMode> modes = adapter.getModes();
            for (int i = 0; i < modes.size(); i++) {
                RadioButton button = new RadioButton(getContext());
                // The id equals the index, so a checkedId can be passed straight to the adapter as
                // a position.
                button.setId(i);
                String name = modes.get(i).getName();
                // Falls back to the sort type's enum name when the mode has no name.
                button.setText(name != null ? name : modes.get(i).getType().name());
                buttons.addView(button);
            }
            // This fires the group listener; binding stops it from calling select again.
            buttons.check(adapter.selected);
            setVisibility(VISIBLE);
        } finally {
            // Reset in finally, so the early return for no modes, or an exception, never leaves
            // user checks ignored.
            binding = false;
        }
    }
}
