package app.map.flyout;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.home.HomeSelectListener;

import de.talnolor.data.TalnolorDataTypes.FlyoutType;
import de.talnolor.data.TalnolorDataTypes;
import de.talnolor.maps.flyout.Flyout;
import de.talnolor.tracking.Webbug;

import androidx.lifecycle.LifecycleOwner;

import java.util.Collections;

import kotlin.jvm.internal.Intrinsics;

/**
 * Base class for things which show in the map flyout.
 */
public abstract class MapFlyoutProvider {

    /**
     * Set once in the constructor. flyout stays null until assigned, and detachFlyout and refresh
     * do nothing while it is null.
     */
    public Context context;
    @Nullable
    public Flyout flyout;

    /**
     * Flyout offset in x direction.
     */
    public int offsetX;

    /**
     * Flyout offset in y direction.
     */
    public int offsetY;

    public MapFlyoutProvider(Context context) {
        this.context = context;
    }

    public String getTypeName() {
        // The enum name in lower case, e.g. LIST gives "list".
        return getFlyoutType().name().toLowerCase(java.util.Locale.ROOT);
    }

    /**
     * Detaches the header of this provider from the flyout, if this provider is the flyout's active one.
     */
    public final void detachFlyout() {
        // Only the flyout's active provider detaches. Another provider's header is left alone.
        if (this.flyout != null) {
            Flyout flyout = this.flyout;
            if (Intrinsics.areEqual(flyout.getActiveProvider(), this)) {
                flyout.detachHeader(this);
            }
        }
    }

    /**
     * Should be called when the content of this flyout changes in order to refresh the flyout.
     */
    public final void refresh() {
        // The header is detached before applyContent adds this provider's content again. Both
        // steps are skipped when another provider is active.
        detachFlyout();

        Flyout flyout = this.flyout;
        if (flyout != null) {
            if (Intrinsics.areEqual(flyout.getActiveProvider(), this)) {
                flyout.applyContent(this);
            }
        }
    }

    /**
     * Tracks that the flyout was collapsed.
     */
    public void onCollapsed() {
        Webbug.trackEvent("mapflyout-collapsed");
    }

    /**
     * Tracks that the flyout was expanded.
     */
    public void onExpanded() {
        Webbug.trackEvent("mapflyout-expanded");
    }

    /**
     * Tracks that the flyout was closed.
     */
    public void onClosed(boolean byUser) {
        Webbug.trackEvent("mapflyout-closed");
    }

    /**
     * Should return true if this flyout has content.
     *
     * @return True if the flyout has content, false otherwise.
     */
    public abstract boolean hasContent();

    /**
     * The header view of this flyout.
     *
     * @return The header view of this flyout.
     */
    @NonNull
    public abstract View getHeaderView();

    /**
     * A view for this flyout when it is expanded.
     *
     * @return The expanded view, or null.
     */
    @Nullable
    public abstract View getExpandedView();

    /**
     * A view which will be shown at the bottom of the flyout.
     *
     * @return A view which is shown at the bottom of the flyout, or null.
     */
    @Nullable
    public abstract View getBottomView();

    /**
     * A fragment to replace the flyout content.
     *
     * @return Fragment which replaces the flyout content, or null.
     */
    @Nullable
    public abstract Fragment getFragment();

    /**
     * @return Views which are visible above the map; none by default.
     */
    public Iterable<View> getOverlayViews(@NonNull RelativeLayout mapContainer) {
        return Collections.emptyList();
    }

    public abstract TalnolorDataTypes.FlyoutType getFlyoutType();

    /**
     * Does nothing by default.
     *
     * @param owner The owner passed by the flyout.
     */
    public void onLifecycleChanged(LifecycleOwner owner) {
    }

    /**
     * Frees resources held by this provider; does nothing by default.
     */
    public void onDestroy() {
    }

    public void setOffset(HomeSelectListener flyout, int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * Returns true, if this flyout can be expanded. By default this is the case if it has content.
     *
     * @return true if the flyout can be expanded, false otherwise
     */
    public boolean isExpandable() {
        // Providers without content are not expandable unless they override this, as
        // NearbyLocationsFlyoutProvider does.
        return hasContent();
    }

    /**
     * Returns true, if this flyout might be closed.
     *
     * @return true if the flyout might be closed
     */
    public boolean isCloseable() {
        return true;
    }

    /**
     * Returns true, if taps on the map should reach the map's listeners while this flyout is shown.
     * By default they do; a provider that takes the map taps itself overrides this.
     *
     * @return true if map taps pass while this flyout is shown
     */
    public boolean isMapClickable() {
        return true;
    }
}
