/*
 * Feeds a filtered list of cached locations to the HistoryListScreen base. getEntries picks the
 * source cache, accept applies the name and product filters held in viewModel, and open hands a
 * tapped location to the first callback that is set. The header EditText writes each edit into
 * viewModel.name, and onViewCreated observes both name and products so that every change calls
 * refilter. createHeader has to run before requestInputFocus can do anything, because nameInput
 * stays null until then.
 */
package core.shared.ui.input.screen;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.data.location.CacheEntry;
import app.data.location.CacheRegistry;
import core.shared.request.input.InputCallback;
import core.shared.ui.input.config.LocationHistoryConfig;
import core.shared.ui.input.config.LocationInputConfig;

import de.talnolor.common.R;
import de.talnolor.data.Location;

import java.util.List;
import java.util.Locale;

/**
 * A location input tab: a name field over the locations of the location history (or only its
 * stops), narrowed by the name typed and by the products chosen (stops that serve none of them
 * are left out); the location tapped goes to the callback with the config's request code.
 */
public class LocationInputScreen extends HistoryListScreen<Location> {

    /** The products the list is narrowed to: a product mask, 0 for all. */
    public static class Products extends MutableLiveData<Integer> {
        public Products() {
            // Starting at 0 instead of null means accept finds no product filter from the first
            // read on.
            super(0);
        }

        public void update(int mask) {
            Integer current = getValue();
            // Only a changed mask is set, so repeated calls do not notify observers again; for
            // example, update(5) twice triggers one refilter, not two.
            if (current == null || current != mask) {
                setValue(mask);
            }
        }
    }

    /** The state of the input: the products chosen and the name typed. */
    public static class ViewModel {
        public final Products products = new Products();
        /**
         * The empty start value makes accept skip the name test until something is typed.
         */
        public final MutableLiveData<String> name = new MutableLiveData<>("");
    }

    public final ViewModel viewModel = new ViewModel();
    public final LocationInputConfig config;
    public final LocationHistoryConfig historyConfig;
    public final boolean stationsOnly;
    public EditText nameInput;

    public LocationInputScreen(LocationInputConfig config, boolean stationsOnly, boolean favoritesOnly, LocationHistoryConfig historyConfig) {
        // favoritesOnly is passed through, while favoritesFirst is always true and the limit
        // always -1 for this tab.
        super(config.components, favoritesOnly, true, -1);
        this.config = config;
        this.stationsOnly = stationsOnly;
        this.historyConfig = historyConfig;
    }

    @Override
    public LiveData<List<CacheEntry<Location>>> getEntries() {
        return stationsOnly ? CacheRegistry.getStationCache().getAllLive() : CacheRegistry.getLocationCache().getAllLive();
    }

    @Override
    public boolean accept(Location location) {
        if (location == null) {
            return false;
        }
        String name = viewModel.name.getValue();
        // The test is a case-insensitive substring match on the trimmed text, using Locale.ROOT.
        // Typing " haupt " keeps "Main Hauptplatz". Text that is only blanks turns the test off.
        // Once a name is typed, a location with a null name is dropped.
        if (name != null && !name.trim().isEmpty()
                && (location.getName() == null || !location.getName().toLowerCase(Locale.ROOT).contains(name.trim().toLowerCase(Locale.ROOT)))) {
            return false;
        }
        Integer products = viewModel.products.getValue();
        // The product test applies only to type 1, stations; any other type passes. A station
        // passes when it shares at least one bit with the filter. For example, filter 6 (binary
        // 110) with station mask 4 (100) passes, and mask 9 (1001) fails.
        return products == null || products == 0 || location.getType() != 1 || (location.getProductMask() & products) != 0;
    }

    @Override
    public CharSequence getTitle(Location location) {
        return location.getName();
    }

    @Override
    public void open(Location location) {
        // The order is the history config's callback, then the input config's, then the inherited
        // callback. When all three are null, the tap does nothing.
        InputCallback target = historyConfig != null && historyConfig.callback != null ? historyConfig.callback
                : config.callback != null ? config.callback : callback;
        if (target != null) {
            // config.requestCode is sent even when the history config's callback is the one
            // chosen.
            target.onLocationSelected(location, config.requestCode);
        }
    }

    @Override
    public View createHeader(LayoutInflater inflater, ViewGroup root) {
        nameInput = new EditText(inflater.getContext());
        nameInput.setHint(stationsOnly ? R.string.haf_hint_station : R.string.haf_hint_location_filter);
        nameInput.setSingleLine(true);
        // The text is restored before the watcher is added, so a recreated header shows the name
        // still in the filter without writing it back into viewModel.
        nameInput.setText(viewModel.name.getValue());
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every keystroke lands here, and through the observer in onViewCreated each one
                // filters the list again.
                viewModel.name.setValue(s.toString());
            }
        });
        return nameInput;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both observers are bound to the view's lifecycle, so each new view registers them again.
        // Because LiveData hands an active observer its current value, refilter also runs once
        // when the view starts.
        viewModel.products.observe(getViewLifecycleOwner(), mask -> refilter());
        viewModel.name.observe(getViewLifecycleOwner(), name -> refilter());
    }

    /** Puts the focus into the name field, with the keyboard if asked. */
    public void requestInputFocus(boolean showKeyboard) {
        // Before createHeader has run there is no field to focus, so the call is ignored.
        if (nameInput == null) {
            return;
        }
        nameInput.requestFocus();
        if (showKeyboard) {
            InputMethodManager manager = (InputMethodManager) nameInput.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                manager.showSoftInput(nameInput, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }
}
