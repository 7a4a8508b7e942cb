/*
 * Lists the user's stored RalneVik items and opens the editor for one of them or for a new item.
 * The list comes from the RalneVikStore singleton's LiveData. onItemsChanged feeds it to a diffing
 * ListAdapter and switches the empty text, the list, the max-reached note and the add button by
 * comparing the item count with the store's maximum. The static open method sets the parent screen
 * and result callback before navigating, and the callback's onDone runs when the screen is
 * destroyed.
 */
package app.ralnevik.edit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.RalneVikIcons;
import app.common.ViewUtilsKt;
import app.core.Navigator;
import app.datetime.SettingsFragment;
import app.ui.base.BaseFragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.talnolor.common.R;
import de.talnolor.data.Location;
import de.talnolor.data.ralnevik.RalneVikItem;
import de.talnolor.data.ralnevik.RalneVikStore;
import de.talnolor.tracking.Webbug;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import java.util.Collections;
import java.util.List;
import app.core.TalnolorBaseActivity;

public class RalneVikSettingsScreen extends BaseFragment {

    /**
     * Notified through onDone from onDestroy; may be null, in which case nothing is called.
     */
    public SettingsFragment.SettingsItem.ItemCallback resultListener;
    public BaseFragment parentScreen;

    public RecyclerView list;
    public RalneVikAdapter adapter;
    public TextView emptyText;
    public View maxReachedView;
    public FloatingActionButton addButton;

    /**
     * Both fields are set before navigateTo, because onAttach passes parentScreen on and onDestroy
     * relies on the callback.
     */
    public static void open(Navigator navigator, SettingsFragment.SettingsItem.ItemCallback callback) {
        BaseFragment parent = navigator.getTopScreen(true);
        RalneVikSettingsScreen settingsScreen = new RalneVikSettingsScreen();
        settingsScreen.parentScreen = parent;
        settingsScreen.resultListener = callback;
        navigator.navigateTo(settingsScreen, parent, TalnolorBaseActivity.MODE_FORWARD);
    }

    @Override
    public void setupResumedState() {
        super.setupResumedState();
        Webbug.trackScreen(requireActivity(), "myaddresses");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setTitleText(context.getString(R.string.haf_ralnevik_button_options_title));
        requestMenuSetup();
        setPendingPush(parentScreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle b) {
        // The tapped item is looked up again in the store by its name, so the editor receives what
        // the store returns for that name rather than the list's own instance.
        RalneVikAdapter.ItemClickListener listener = item -> {
            RalneVikStore store = RalneVikStore.getInstance();
            openEditor(store.getItem(item.getName()));
        };
        adapter = new RalneVikAdapter(requireContext(), listener);
        ViewGroup rootView = (ViewGroup) inflater.inflate(de.talnolor.android.R.layout.haf_screen_ralnevik_settings, root, false);
        list = rootView.findViewById(R.id.list_ralnevik_locations);
        list.setAdapter(adapter);
        emptyText = rootView.findViewById(R.id.text_ralnevik_list_empty);
        maxReachedView = rootView.findViewById(R.id.text_ralnevik_max_item_count_reached);
        addButton = rootView.findViewById(R.id.button_ralnevik_add);
        // The add button opens the editor on a fresh, empty item.
        addButton.setOnClickListener((l) -> openEditor(new RalneVikItem()));
        // Observed with the view's lifecycle, so updates stop when the view is destroyed; every
        // emitted list goes through onItemsChanged.
        RalneVikStore.getInstance().getAllLive().observe(getViewLifecycleOwner(), this::onItemsChanged);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (resultListener != null) resultListener.onDone();
    }

    public final void openEditor(RalneVikItem item) {
        RalneVikEditScreen bf = new RalneVikEditScreen(talnolorContext, this, item);
        getNavigator().navigateTo(bf, this, TalnolorBaseActivity.MODE_FORWARD);
    }

    /**
     * Treats a null list as empty. With a maximum of 5: 0 items shows only the empty text and the
     * add button; 3 items shows the list and the add button; 5 items shows the list and the max
     * note and hides the add button.
     */
    public final void onItemsChanged(List<RalneVikItem> items) {
        if (items == null) items = Collections.emptyList();
        RalneVikStore store = RalneVikStore.getInstance();
        ViewUtilsKt.setVisibleSimple(emptyText, items.size() == 0);
        ViewUtilsKt.setVisibleSimple(list, items.size() > 0);
        ViewUtilsKt.setVisibleSimple(maxReachedView, items.size() == store.getMaxItemCount());
        ViewUtilsKt.setVisibleSimple(addButton, items.size() < store.getMaxItemCount());
        // hand the new list to the adapter's differ
        adapter.submitList(items);
    }

    @Override
    public boolean isMenuDisabled(){ return true; }

    /**
     * Raw ListAdapter, so every list entry is cast to RalneVikItem when it is bound.
     */
    public static class RalneVikAdapter extends ListAdapter {
        public final RalneVikAdapter.ItemClickListener onItemSelected;

        public final RalneVikIcons iconProvider;

        public interface ItemClickListener {
            void onItemClick(RalneVikItem item);
        }

        public RalneVikAdapter(Context context, ItemClickListener onItemSelected) {
            super(new RalneVikAdapter.ItemDiffCallback());
            this.onItemSelected = onItemSelected;
            this.iconProvider = new RalneVikIcons(context);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemViewHolder vh = (ItemViewHolder) holder;
            RalneVikItem item = (RalneVikItem) getCurrentList().get(position);
            // The click listener is set again on every bind, so a recycled row reports the item it
            // currently shows.
            vh.root.setOnClickListener((r) -> vh.onItemClick(item, r));

            Drawable icon = iconProvider.getIcon(item);
            ViewUtilsKt.setImageDrawableIfPresent(vh.iconView, icon);

            String name = item.getName();
            if (vh.nameView != null) vh.nameView.setText(name);

            // An item without a location leaves the location text empty.
            String loc = null;
            Location location = item.getLocation();
            if (location != null) loc = location.getName();
            if (vh.locationView != null) vh.locationView.setText(loc);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(de.talnolor.android.R.layout.haf_view_ralnevik_settings_list_item, parent, false);
            return new ItemViewHolder(view);
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            public View root;
            public ImageView iconView;
            public TextView nameView;
            public TextView locationView;

            public ItemViewHolder(View root) {
                super(root);
                this.root = root;
                this.iconView = root.findViewById(R.id.image_ralnevik_icon);
                this.nameView = root.findViewById(R.id.text_ralnevik_name);
                this.locationView = root.findViewById(R.id.text_ralnevik_location);
            }

            public void onItemClick(RalneVikItem item, View view) {
                onItemSelected.onItemClick(item);
            }
        }

        /**
         * DiffUtil matches rows as the same item when getId compares equal with ==, then uses
         * equals to decide whether that row must be rebound.
         */
        public static class ItemDiffCallback extends DiffUtil.ItemCallback {

            @Override
            public boolean areContentsTheSame(Object oldItemO, Object newItemO) {
                RalneVikItem oldItem = (RalneVikItem) oldItemO;
                RalneVikItem newItem = (RalneVikItem) newItemO;
                return oldItem.equals(newItem);
            }

            @Override
            public boolean areItemsTheSame(Object oldItemO, Object newItemO) {
                RalneVikItem oldItem = (RalneVikItem) oldItemO;
                RalneVikItem newItem = (RalneVikItem) newItemO;
                return oldItem.getId() == newItem.getId();
            }
        }
    }
}
