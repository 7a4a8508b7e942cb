package app.map.flyout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.common.LocationThrottle;
import app.common.ViewUtilsKt;
import app.map.overlay.MapMarker;
import app.map.overlay2.MapSettings;
import app.map.overlay2.MapRegistration;
import app.map.overlay3.AreaItem;
import map.listener.EmptyMapEventListener;
import map.listener.MapEventListener;
import c.a.position.LocationProvider;
import app.core.position.request.RequestFactory;
import app.util.AppUtils;
import de.talnolor.app.MainConfig;
import de.talnolor.common.R;
import de.talnolor.data.GeoPoint;
import de.talnolor.data.TalnolorDataTypes.FlyoutType;
import de.talnolor.data.TalnolorDataTypes;
import de.talnolor.data.Location;
import de.talnolor.maps.pojo.QuickSelectionGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function1;

/**
 * A map flyout provider which displays a list of nearby locations of the given quick selection groups.
 */
@SuppressLint("InflateParams")
public final class NearbyLocationsFlyoutProvider extends MapFlyoutProvider {

    /**
     * The currently set settings
     */
    public final MapSettings mapSettings;

    /**
     * A list containing the nearby locations. Is null, if the locations aren't loaded yet.
     */
    public List<? extends Location> locations;

    /**
     * The adapter used for the list
     */
    public final LocationListAdapter adapter;

    /**
     * The error text view
     */
    public TextView errorTextView;

    /**
     * The error icon
     */
    public ImageView errorImageView;

    /**
     * The header view of this flyout
     */
    public final Lazy headerView;

    /**
     * The expanded view of this flyout
     */
    public final Lazy expandedView;

    /**
     * The center reported by the last map event, used to sort the list
     */
    public GeoPoint currentPosition;

    /**
     * A listener which is notified when the locations are loaded or updated
     */
    public final MapRegistration.LocationsListener locationsListener;

    /**
     * The groups enabled for this flyout.
     */
    public final List<QuickSelectionGroup> quickSelectionGroups;

    /**
     * A listener which updates the list on map events
     */
    public final MapEventListener eventListener;
    /**
     * The callback of the flyout for when a location has been clicked.
     */
    public final Function1<Location, Unit> onLocationClicked;

    /**
     * Both lazy views are built on first use. The header view also fills errorTextView and
     * errorImageView, which updateContent needs once locations are loaded.
     */
    public NearbyLocationsFlyoutProvider(Context context, List<? extends QuickSelectionGroup> quickSelectionGroups, MapSettings mapSettings, Function1<? super Location, Unit> onLocationClicked) {
        super(context);

        // Unchecked casts. The list and the callback are kept as passed, not copied.
        this.quickSelectionGroups = (List<QuickSelectionGroup>) quickSelectionGroups;
        this.mapSettings = mapSettings;
        this.onLocationClicked = (Function1<Location, Unit>) onLocationClicked;

        // Clicks on list items go to the callback given to this constructor.
        adapter = new LocationListAdapter(context, location -> {
            onLocationClicked.invoke(location);
            return Unit.INSTANCE;
        });

        this.headerView = AppUtils.lazyValue(new LocationsViewFactory(1, this, context));
        this.expandedView = AppUtils.lazyValue(new LocationsViewFactory(0, this, context));

        // A null result becomes an empty list, so updateContent still runs and shows the error
        // text instead of returning early.
        locationsListener = new MapRegistration.LocationsListener() {
            @Override
            public void onLocationsReceived(Vector<MapMarker> locations) {
                List nearbyLocations;
                if (locations != null) {
                    nearbyLocations = new ArrayList<>(AppUtils.collectionSizeOrDefault(locations, 10));
                    for (MapMarker loc : locations) {
                        nearbyLocations.add(loc.location);
                    }
                } else {
                    nearbyLocations = EmptyList.INSTANCE;
                }

                // Set on the calling thread. The list and error views change only inside the
                // posted UI runnable.
                NearbyLocationsFlyoutProvider.this.locations = nearbyLocations;

                // The header value is read before updateContent, so the error views exist before
                // they are shown or hidden.
                app.common.AppUtils.runOnMainThread(() -> {
                    ((View) headerView.getValue()).announceForAccessibility(context.getString(R.string.haf_flyout_access_list_updated));
                    updateContent(NearbyLocationsFlyoutProvider.this);
                });
            }

            // Loading start and errors leave the current list and error state as they are.
            @Override
            public void onStart() {
            }

            @Override
            public void onError() {
            }
        };

        // Every handled map event stores the new center and triggers a re-sort of the list.
        eventListener = new EmptyMapEventListener() {
            @Override
            public void onMapViewChanged(@NonNull AreaItem event) {
                currentPosition = event.getCenter();
                updateContent(NearbyLocationsFlyoutProvider.this);
            }
        };
    }

    /**
     * Does nothing until the first load has set locations. After that, the list is sorted only
     * once a map center is known.
     */
    public static void updateContent(@NonNull final NearbyLocationsFlyoutProvider provider) {

        if (provider.locations == null) {
            return;
        }

        LocationListAdapter adapter = provider.adapter;
        List<? extends Location> locations;
        if (provider.currentPosition == null) {
            // do not sort without a position
            locations = provider.locations;
        } else {
            // show sorted list
            locations = kotlin.collections.CollectionsKt.sortedWith(provider.locations, new DistanceComparator(provider));
        }
        adapter.setLocations(locations);
        provider.adapter.notifyDataSetChanged();

        // The empty-list message is used only if some group is enabled, not empty, and has an
        // enabled item. Otherwise the invalid-settings message is shown.
        boolean empty = provider.adapter.getItemCount() == 0;
        // show default text for an empty list, if any group
        boolean defaultError = empty && provider.quickSelectionGroups.stream().anyMatch(group ->
                // is enabled
                (group.isButtonModifiesSettingsEnabled() || provider.mapSettings.isGroupEnabled(group))
                        // isn't empty
                        && !group.getQuickSelectionItem().isEmpty()
                        // and has at least one enabled item
                        && group.getQuickSelectionItem().stream().anyMatch(provider.mapSettings::isItemEnabled)
        );

        if (empty) {
            provider.errorTextView.setVisibility(View.VISIBLE);
            provider.errorTextView.setText(defaultError ? R.string.haf_flyout_error_locations_list_empty : R.string.haf_flyout_error_invalid_settings);
            ViewUtilsKt.setVisible(provider.errorImageView, !MainConfig.instance.getBoolean("MAP_NEARBY_FLYOUT_HIDE_ERROR_ICON", true));
        } else {
            provider.errorTextView.setVisibility(View.GONE);
            provider.errorImageView.setVisibility(View.GONE);
        }

        // Applies the new content only if this provider is the flyout's active one.
        provider.refresh();

        LocationProvider locationProvider = AppUtils.getLocationService(provider.context);
        AdapterUpdateCallback callback = new AdapterUpdateCallback(provider);
        // lastRequestMillis is static, so the 90000 ms limit is shared by all instances. For
        // example, after a request at 10000 the next one is sent only once the time exceeds
        // 100000.
        long currentTimeMillis = System.currentTimeMillis();
        // request a new location at most every 90 seconds
        if (LocationThrottle.lastRequestMillis + 90000L < currentTimeMillis) {
            locationProvider.requestLocation(RequestFactory.create());
            LocationThrottle.lastRequestMillis = currentTimeMillis;
        }
        // The location task runs on every update, whether or not a new location was requested.
        locationProvider.createLocationTask(callback).run();
    }

    @Override
    public TalnolorDataTypes.FlyoutType getFlyoutType() {
        return TalnolorDataTypes.FlyoutType.LIST;
    }

    @Override
    public View getHeaderView() {
        return (View) headerView.getValue();
    }

    @Override
    public View getExpandedView() {
        return (View) expandedView.getValue();
    }

    /**
     * False while the list is empty, but isExpandable below returns true anyway.
     */
    @Override
    public boolean hasContent() {
        return adapter.getItemCount() > 0;
    }

    @Override
    public View getBottomView() {
        return null;
    }

    @Override
    public Fragment getFragment() {
        return null;
    }

    @Override
    public boolean isCloseable() {
        return false;
    }

    /**
     * Overrides the default, which follows hasContent, so the flyout stays expandable with an
     * empty list.
     */
    @Override
    public boolean isExpandable() {
        return true;
    }

}
