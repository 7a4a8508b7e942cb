/*
 * Supplies the map planner flyout: a connection-request header bound to a view model and
 * trip-search actions, with a history tab fragment as its content. The header is inflated in the
 * constructor, but its view model, actions and observers are wired only in onLifecycleChanged,
 * once a lifecycle owner exists. The fragment comes from a lazy value built by
 * HistoryFragmentFactory, which packs its arguments into a Bundle. Flyout events map onto the
 * actions and callbacks: closing cancels the actions and fires the dismiss callback, collapsing or
 * expanding fires onFlyoutCallback, and destruction resets the filters.
 */
package app.map.flyout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.util.Size;
import android.util.SizeF;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.connection.ConnectionRequest;
import app.connection.ConnectionRequestStore;
import app.tripplanner.search.TripSearchScreen;
import app.tripplanner.search.viewmodel.ConnectionRequestViewModel;
import app.util.AppUtils;

import app.history.screen.HistoryTabsFragment;

import de.talnolor.android.R;
import de.talnolor.data.TalnolorDataTypes.FlyoutType;
import de.talnolor.data.TalnolorDataTypes;
import de.talnolor.ui.planner.view.ConnectionRequestHeaderView;

import java.io.Serializable;

import kotlin.Lazy;
import kotlin.Pair;
import kotlin.Unit;

/**
 * A {@link MapFlyoutProvider} containing the trip planner header view and history tabs below.
 */
public final class MapPlannerFlyout extends MapFlyoutProvider {
    /**
     * The view model shown by the header; it is refreshed whenever the stored request changes.
     */
    public final ConnectionRequestViewModel headerViewModel;
    /**
     * Actions bound to the header, also cancelled on close and reset on destroy and on every
     * request change.
     */
    public final TripSearchScreen requestActions;
    public final kotlin.jvm.functions.Function0<Unit> onDismissCallback;
    /**
     * An optional hook called after every collapse and expand; while it is null nothing is called.
     */
    @Nullable
    public kotlin.jvm.functions.Function0<Unit> onFlyoutCallback;
    /**
     * A Kotlin Lazy over HistoryFragmentFactory.instance: the fragment is built on the first
     * getValue and the same instance is returned afterwards.
     */
    public final Lazy fragmentLazy;
    /**
     * Inflated without a parent, so root layout params from the XML are not applied at inflation.
     */
    @SuppressLint("InflateParams")
    public final View headerView;

    public MapPlannerFlyout(Context context, ConnectionRequestViewModel headerViewModel, TripSearchScreen requestActions, kotlin.jvm.functions.Function0<Unit> onDismissCallback) {
        super(context);
        this.headerViewModel = headerViewModel;
        this.requestActions = requestActions;
        this.onDismissCallback = onDismissCallback;
        headerView = LayoutInflater.from(context).inflate(R.layout.haf_view_map_planner_flyout_header, null);

        fragmentLazy = AppUtils.lazyValue(MapPlannerFlyout.HistoryFragmentFactory.instance);
    }

    @NonNull
    @Override
    public Fragment getFragment() {
        // Every call returns the single fragment held by fragmentLazy.
        return (HistoryTabsFragment) fragmentLazy.getValue();
    }

    @NonNull
    @Override
    public TalnolorDataTypes.FlyoutType getFlyoutType() {
        return TalnolorDataTypes.FlyoutType.MAP_PLANNER;
    }

    @NonNull
    @Override
    public String getTypeName() {
        return "mapplanner";
    }

    @Nullable
    @Override
    public View getBottomView() {
        return null;
    }

    @NonNull
    @Override
    public View getHeaderView() {
        return headerView;
    }

    @Nullable
    @Override
    public View getExpandedView() {
        return null;
    }

    @Override
    public boolean hasContent() {
        // Returns true unconditionally, since the header and history tabs are always present.
        return true;
    }

    @Override
    public void onClosed(boolean fromNavigation) {
        // The actions are cancelled before the dismiss callback runs. The callback field is final
        // but may still be null, hence the check.
        requestActions.cancel();
        kotlin.jvm.functions.Function0<Unit> callback = onDismissCallback;
        if (callback != null) {
            Unit invoke = callback.invoke();
        }
    }

    @Override
    public void onCollapsed() {
        // The superclass handles the collapse first, and then the hook runs.
        super.onCollapsed();
        kotlin.jvm.functions.Function0<Unit> callback = onFlyoutCallback;
        if (callback != null) {
            Unit invoke = callback.invoke();
        }
    }

    @Override
    public void onExpanded() {
        super.onExpanded();
        kotlin.jvm.functions.Function0<Unit> callback = onFlyoutCallback;
        if (callback != null) {
            Unit invoke = callback.invoke();
        }
    }

    @Override
    public void onDestroy() {
        requestActions.resetFilters();
    }

    @Override
    public void onLifecycleChanged(@NonNull androidx.lifecycle.LifecycleOwner owner) {
        // The header may be missing from the inflated layout. In that case binding is skipped, but
        // the position update and both observers still run.
        ConnectionRequestHeaderView header = headerView.findViewById(de.talnolor.common.R.id.connection_request_header);
        if (header != null) {
            header.setViewModel(headerViewModel, owner);
        }
        if (header != null) {
            header.setActions(requestActions);
        }

        requestActions.updateCurrentPosition();
        // Any emission of searchTriggered detaches the flyout, whether the value is true or false.
        headerViewModel.searchTriggered.observe(owner, new androidx.lifecycle.Observer() {
            @Override
            public void onChanged(Object obj) {
                Boolean newSearch = (Boolean) obj;
                detachFlyout();
            }
        });

        // Each new request in the shared store refreshes the header view model and resets the
        // filters. Both observers are tied to the owner's lifecycle.
        ConnectionRequestStore.INSTANCE.liveValue.observe(owner, new androidx.lifecycle.Observer() {
            @Override
            public void onChanged(Object obj) {
                ConnectionRequest request = (ConnectionRequest) obj;
                headerViewModel.refresh();
                requestActions.resetFilters();
            }
        });
    }

    /**
     * A zero-argument function used as the lazy initializer. Its single shared instance holds no
     * state, and each invocation creates a new HistoryTabsFragment.
     */
    private static final class HistoryFragmentFactory extends kotlin.jvm.internal.Lambda<HistoryTabsFragment> implements kotlin.jvm.functions.Function0<HistoryTabsFragment> {
        public static final MapPlannerFlyout.HistoryFragmentFactory instance = new MapPlannerFlyout.HistoryFragmentFactory();

        HistoryFragmentFactory() {
            super(0);
        }

        @Override
        public HistoryTabsFragment invoke() {
            // Arguments: TABS as the array {"CONNECTION"} and TMT_ALLOWED as true.
            Fragment fragment = new HistoryTabsFragment(null);
            Pair[] pairs = new Pair[2];
            String[] tabs = {"CONNECTION"};
            pairs[0] = new Pair<>("de.talnolor.ui.history.screen.TABS", tabs);
            pairs[1] = new Pair<>("de.talnolor.ui.history.screen.TMT_ALLOWED", Boolean.TRUE);
            Bundle bundle = new Bundle(pairs.length);
            // Each key/value pair goes to the first typed Bundle put that matches, so order
            // matters: Boolean is checked before Serializable, and arrays before the general
            // Serializable case. Here the String[] tabs value reaches the Object[] branch and
            // becomes putStringArray, while Boolean.TRUE becomes putBoolean.
            for (int i = 0; i < pairs.length; i++) {
                Pair pair = pairs[i];
                String key = (String) pair.getFirst();
                Object obj = pair.getSecond();
                // A null value is stored as a null String under its key.
                if (obj == null) {
                    bundle.putString(key, null);
                } else if (obj instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) obj);
                } else if (obj instanceof Byte) {
                    bundle.putByte(key, ((Number) obj).byteValue());
                } else if (obj instanceof Character) {
                    bundle.putChar(key, (Character) obj);
                } else if (obj instanceof Double) {
                    bundle.putDouble(key, ((Number) obj).doubleValue());
                } else if (obj instanceof Float) {
                    bundle.putFloat(key, ((Number) obj).floatValue());
                } else if (obj instanceof Integer) {
                    bundle.putInt(key, ((Number) obj).intValue());
                } else if (obj instanceof Long) {
                    bundle.putLong(key, ((Number) obj).longValue());
                } else if (obj instanceof Short) {
                    bundle.putShort(key, ((Number) obj).shortValue());
                } else if (obj instanceof Bundle) {
                    bundle.putBundle(key, (Bundle) obj);
                } else if (obj instanceof CharSequence) {
                    bundle.putCharSequence(key, (CharSequence) obj);
                } else if (obj instanceof Parcelable) {
                    bundle.putParcelable(key, (Parcelable) obj);
                } else if (obj instanceof boolean[]) {
                    bundle.putBooleanArray(key, (boolean[]) obj);
                } else if (obj instanceof byte[]) {
                    bundle.putByteArray(key, (byte[]) obj);
                } else if (obj instanceof char[]) {
                    bundle.putCharArray(key, (char[]) obj);
                } else if (obj instanceof double[]) {
                    bundle.putDoubleArray(key, (double[]) obj);
                } else if (obj instanceof float[]) {
                    bundle.putFloatArray(key, (float[]) obj);
                } else if (obj instanceof int[]) {
                    bundle.putIntArray(key, (int[]) obj);
                } else if (obj instanceof long[]) {
                    bundle.putLongArray(key, (long[]) obj);
                } else if (obj instanceof short[]) {
                    bundle.putShortArray(key, (short[]) obj);
                } else if (obj instanceof Object[]) {
                    // For object arrays the element type decides, checked in order: Parcelable,
                    // String, CharSequence, then Serializable. Any other element type throws
                    // IllegalArgumentException naming that type and the key.
                    Class<?> componentType = obj.getClass().getComponentType();
                    if (Parcelable.class.isAssignableFrom(componentType)) {
                        bundle.putParcelableArray(key, (Parcelable[]) obj);
                    } else if (String.class.isAssignableFrom(componentType)) {
                        bundle.putStringArray(key, (String[]) obj);
                    } else if (CharSequence.class.isAssignableFrom(componentType)) {
                        bundle.putCharSequenceArray(key, (CharSequence[]) obj);
                    } else if (Serializable.class.isAssignableFrom(componentType)) {
                        bundle.putSerializable(key, (Serializable) obj);
                    } else {
                        String canonicalName = componentType.getCanonicalName();
                        throw new IllegalArgumentException("Illegal value array type " + canonicalName + " for key \"" + key + '\"');
                    }
                } else if (obj instanceof Serializable) {
                    bundle.putSerializable(key, (Serializable) obj);
                } else if (obj instanceof Binder) {
                    bundle.putBinder(key, (IBinder) obj);
                } else if (obj instanceof Size) {
                    bundle.putSize(key, (Size) obj);
                } else if (obj instanceof SizeF) {
                    bundle.putSizeF(key, (SizeF) obj);
                } else {
                    // A value of none of the listed types throws IllegalArgumentException with its
                    // class name and key.
                    String canonicalName2 = obj.getClass().getCanonicalName();
                    throw new IllegalArgumentException("Illegal value type " + canonicalName2 + " for key \"" + key + '\"');
                }
            }
            fragment.setArguments(bundle);
            return (HistoryTabsFragment) fragment;
        }
    }
}
