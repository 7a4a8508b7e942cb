/*
 * Map bottom sheet: a ViewGroup that stacks a SlidingUpPanelLayout, measured to three quarters of
 * its height and pinned to the bottom, under a full-size overlay layer, and fills both from a
 * MapFlyoutProvider. show either parks the provider in pendingProvider (when there is no lifecycle
 * owner yet, or when an open panel must be hidden first) or applies header, body, footer and
 * overlays at once. Once the panel reports HIDDEN, HiddenStateListener shows the parked provider.
 * Panel events become provider callbacks, FlyoutListener calls and accessibility flags, and a
 * Handler repeats refresh posts every AUTO_HIDE_DELAY while the flyout is open. FlyoutHostObserver
 * supplies lifecycleOwner and fragmentManager between the host's start and stop.
 */
package de.talnolor.maps.flyout;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LifecycleOwner;

import app.common.ViewUtilsKt;
import app.map.flyout.FlyoutUpdateFunction;
import app.map.flyout.InvokeRunnable;
import app.map.flyout.MapFlyoutProvider;

import de.talnolor.android.R;
import de.talnolor.slidinguppanel.SlidingUpPanelLayout;
import de.talnolor.tracking.Webbug;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import kotlin.NoWhenBranchMatchedException;

/**
 * This {@link android.view.ViewGroup} represents a bottom sheet whose contents are controlled
 * by a provider as defined by the {@link MapFlyoutProvider} interface:
 * a header, an expandable body (a Fragment or a simple View), a footer and overlay views.
 */
public final class Flyout extends ViewGroup {
    /**
     * 60 000 ms; the delay used by every FlyoutUpdateFunction post in this class.
     */
    public static final long AUTO_HIDE_DELAY = TimeUnit.SECONDS.toMillis(60);

    public final SlidingUpPanelLayout slidingPanel;
    public final RelativeLayout overlayContainer;
    public final ViewGroup footerContainer;
    public final View footerDivider;
    public final ViewGroup headerContentContainer;
    public final View dragHandle;
    public final ViewGroup expandableContainer;
    public final ViewGroup contentContainer;
    public final View expandableDivider;

    /**
     * Created with the looper of the thread that builds the view. Its queue is cleared when the
     * panel becomes HIDDEN and when the host stops, which ends the repeated refresh posts.
     */
    public final Handler handler = new Handler();
    public final List<FlyoutListener> listeners = new ArrayList<>();

    /**
     * Both are set at the host's ON_START and cleared at ON_STOP. While lifecycleOwner is null,
     * show only records the request.
     */
    public FragmentManager fragmentManager;
    public LifecycleOwner lifecycleOwner;
    /**
     * provider is the one whose views are applied. pendingProvider and pendingState hold a request
     * that waits for the host to start or the panel to hide.
     */
    public MapFlyoutProvider provider, pendingProvider;
    public FlyoutState pendingState;

    public final class PanelStateListener implements SlidingUpPanelLayout.PanelSlideListener {

        @Override
        public void onPanelSlide(View panel, float slideOffset) {
            // Every slide frame reaches the listeners with the current state and visible height.
            notifyListeners();
        }

        @Override
        public void onPanelStateChanged(
                View panel,
                SlidingUpPanelLayout.PanelState previousState,
                SlidingUpPanelLayout.PanelState newState) {
            notifyListeners();
            switch (newState) {
                case COLLAPSED:
                    if (provider != null) {
                        provider.onCollapsed();
                    }
                    break;
                case EXPANDED:
                    if (provider != null) {
                        provider.onExpanded();
                    }
                    break;
                case HIDDEN:
                    if (provider != null) {
                        // The flag tells the closing provider whether another one is waiting in
                        // pendingProvider to take its place.
                        provider.onClosed(pendingProvider != null);
                    }
                    break;
                case ANCHORED:
                case DRAGGING:
                    break;
            }
        }

        public final void notifyListeners() {
            // With no listeners nothing is read, so the missing-child check below throws only when
            // someone is listening.
            for (FlyoutListener listener : listeners) {
                final FlyoutState state = getState();
                final int height = slidingPanel.getHeight();
                final View child = slidingPanel.getChildAt(1);
                if (child == null) {
                    throw new IndexOutOfBoundsException("Index: " + 1 + ", Size: " + slidingPanel.getChildCount());
                }
                // The offset is the part of the sliding child above the panel's bottom edge: a
                // panel height of 900 with the child's top at 600 gives 300 px.
                listener.onSlide(
                        Flyout.this,
                        state,
                        height - child.getTop());
            }
        }

    }

    /**
     * Once the panel is hidden, shows the pending provider, if any.
     */
    public final class HiddenStateListener implements SlidingUpPanelLayout.PanelSlideListener {

        @Override
        public void onPanelSlide(View panel, float slideOffset) {

        }

        @Override
        public void onPanelStateChanged(
                View panel,
                SlidingUpPanelLayout.PanelState previousState,
                SlidingUpPanelLayout.PanelState newState) {
            if (newState == SlidingUpPanelLayout.PanelState.HIDDEN) {
                // Dropping all posts ends the refresh chain of the provider that was just closed.
                handler.removeCallbacksAndMessages(null);
                overlayContainer.removeAllViews();
                if (pendingProvider != null) {
                    // The panel is HIDDEN here, so show applies the parked provider at once.
                    // COLLAPSED is used when no state was parked.
                    show(pendingProvider, pendingState != null ? pendingState : FlyoutState.COLLAPSED, true);
                    pendingProvider = null;
                    pendingState = null;
                }
            }
        }

    }

    public final class AccessibilityPanelListener implements SlidingUpPanelLayout.PanelSlideListener {

        @Override
        public void onPanelSlide(View panel, float slideOffset) {
        }

        @Override
        public void onPanelStateChanged(
                View panel,
                SlidingUpPanelLayout.PanelState previousState,
                SlidingUpPanelLayout.PanelState newState) {
            // Only EXPANDED and ANCHORED expose the body to accessibility services. COLLAPSED,
            // HIDDEN and DRAGGING hide it together with all its descendants.
            switch (newState) {
                case EXPANDED:
                case ANCHORED:
                    expandableContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    break;
                default:
                    expandableContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
        }

    }

    public interface FlyoutListener {
        void onHidden();

        void onProviderAttached(Flyout flyout, MapFlyoutProvider provider);

        /**
         * offset is the visible height in pixels, as computed in
         * PanelStateListener.notifyListeners.
         */
        void onSlide(Flyout flyout, FlyoutState state, int offset);
    }

    /**
     * No-op implementation, so a listener overrides only the calls it needs.
     */
    public static class FlyoutListenerAdapter implements FlyoutListener {

        @Override
        public void onHidden() {

        }

        @Override
        public void onProviderAttached(Flyout flyout, MapFlyoutProvider provider) {

        }

        @Override
        public void onSlide(Flyout flyout, FlyoutState state, int offset) {

        }

    }

    /**
     * Possible states of the flyout.
     */
    public enum FlyoutState {
        /**
         * The view is hidden.
         */
        CLOSED,
        /**
         * The view is collapsed.
         */
        COLLAPSED,
        /**
         * The view is anchored.
         */
        ANCHORED,
        /**
         * The view is expanded.
         */
        EXPANDED,
        /**
         * The user is dragging the view.
         */
        DRAGGING
    }

    /**
     * @see Flyout
     */
    public Flyout(
            Context context,
            AttributeSet attrs) {
        super(context, attrs, 0);

        inflate(context, R.layout.haf_view_flyout, this);
        slidingPanel = (SlidingUpPanelLayout) ViewUtilsKt.hafRequireViewById(this, de.talnolor.common.R.id.view_flyout_slider);
        overlayContainer = (RelativeLayout) ViewUtilsKt.hafRequireViewById(this, R.id.view_flyout_overlay_container);
        contentContainer = (ViewGroup) ViewUtilsKt.hafRequireViewById(this, R.id.view_flyout_content_container);

        // dragHandle and the two dividers are looked up with findViewById and checked for null
        // wherever they are used.
        dragHandle = findViewById(de.talnolor.common.R.id.view_flyout_handle);
        headerContentContainer = (ViewGroup) ViewUtilsKt.hafRequireViewById(this, R.id.view_flyout_header_content_container);

        expandableDivider = findViewById(R.id.view_flyout_expandable_content_divider);
        expandableContainer = (ViewGroup) ViewUtilsKt.hafRequireViewById(this, R.id.view_flyout_expandable_content_container);

        footerDivider = findViewById(R.id.view_flyout_footer_divider);
        footerContainer = (ViewGroup) ViewUtilsKt.hafRequireViewById(this, R.id.view_flyout_footer_container);

        // Three listeners share one panel: one for callbacks and slide offsets, one for the
        // pending-provider hand-off, and one for the body's accessibility.
        slidingPanel.addPanelSlideListener(new PanelStateListener());
        slidingPanel.addPanelSlideListener(new HiddenStateListener());
        slidingPanel.addPanelSlideListener(new AccessibilityPanelListener());
        // Starting HIDDEN makes getState report CLOSED until the first show.
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
    }

    public static final void scheduleAutoHide(Flyout flyout) {
        // CLOSED is the first constant, so compareTo > 0 means any open or dragging state. A
        // closed flyout schedules nothing.
        if (flyout.getState().compareTo(FlyoutState.CLOSED) > 0) {
            flyout.handler.postDelayed(new InvokeRunnable(new FlyoutUpdateFunction(flyout)), AUTO_HIDE_DELAY);
        }
    }

    /**
     * Binds the flyout to the host fragment's lifecycle: shown on its start, detached on its stop.
     */
    public final void registerHost(Fragment fragment) {
        fragment.getLifecycle().addObserver(new FlyoutHostObserver(this, fragment));
    }

    /**
     * Runs AUTO_HIDE_DELAY after a show: while the flyout is open, its provider's content is
     * refreshed and the next run is scheduled.
     */
    public final void updateAndScheduleNext() {
        // Each run posts the next, so the chain repeats every 60 s until the flyout is closed, no
        // provider is set, or the handler queue is cleared.
        if (getState().compareTo(FlyoutState.CLOSED) > 0 && provider != null) {
            provider.refresh();
            handler.postDelayed(new InvokeRunnable(new FlyoutUpdateFunction(this)), AUTO_HIDE_DELAY);
        }
    }

    /**
     * Collapses the current flyout without detaching the provider.
     */
    public final void collapse() {
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    /**
     * Shows the given {@link MapFlyoutProvider} in the given state.
     * Without a lifecycle owner the provider is kept pending. If a flyout is visible and animated is set,
     * it is hidden first and the provider is shown afterwards.
     */
    public final void show(
            MapFlyoutProvider provider,
            FlyoutState initialState,
            boolean animated) {
        final SlidingUpPanelLayout.PanelState state;
        // The state is converted before anything else, so CLOSED or DRAGGING throws without
        // changing any field.
        switch (initialState) {
            case COLLAPSED:
                state = SlidingUpPanelLayout.PanelState.COLLAPSED;
                break;
            case ANCHORED:
                state = SlidingUpPanelLayout.PanelState.ANCHORED;
                break;
            case EXPANDED:
                state = SlidingUpPanelLayout.PanelState.EXPANDED;
                break;
            case CLOSED:
            case DRAGGING:
            default: throw new IllegalArgumentException("initial state must be one of COLLAPSED, ANCHORED, EXPANDED");
        }
        if (lifecycleOwner == null) {
            this.pendingProvider = provider;
            this.pendingState = initialState;
        } else {
            // Applies at once when the panel is already hidden or no animation is wanted;
            // otherwise it hides first and defers.
            if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN || !animated) {
                // applyProvider runs before this.provider is replaced, because applyContent reads
                // the old value to remove its fragment.
                applyProvider(provider);
                if (lifecycleOwner != null) {
                    provider.flyout = this;
                    provider.onLifecycleChanged(lifecycleOwner);
                }
                this.provider = provider;
                for (FlyoutListener listener : listeners) {
                    listener.onProviderAttached(this, provider);
                }
                // Listeners have seen the new provider before the panel moves, so the state
                // callbacks that follow reach the new provider.
                slidingPanel.setPanelState(state);
                handler.postDelayed(new InvokeRunnable(new FlyoutUpdateFunction(this)), AUTO_HIDE_DELAY);
            } else {
                this.pendingProvider = provider;
                this.pendingState = initialState;
                // pendingProvider is set first, so hide skips onHidden and HiddenStateListener
                // later shows the parked provider.
                hide();
            }
        }
    }

    public final void assignClickBehaviour(View view, MapFlyoutProvider provider) {
        // The view becomes the drag area even without content; only clicking is switched off in
        // that case.
        slidingPanel.setDragView(view);
        if (!provider.hasContent()) {
            view.setOnClickListener(null);
            view.setClickable(false);
            return;
        }
        view.setOnClickListener(v -> {
            final SlidingUpPanelLayout.PanelState expanded = SlidingUpPanelLayout.PanelState.EXPANDED;
            final SlidingUpPanelLayout panel = slidingPanel;
            // Expanded or anchored collapses. From other states the panel goes to ANCHORED when the anchor point
            // is below 1.0, otherwise to EXPANDED.
            if (panel.getPanelState() == expanded || panel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
                collapse();
            } else {
                // For example, an anchor point of 0.5 goes to ANCHORED, while one of 1.0 goes
                // straight to EXPANDED.
                if (panel.anchorPoint < 1.0f) {
                    panel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                } else {
                    panel.setPanelState(expanded);
                }
            }
        });
    }

    /**
     * Get the pending provider if there is one, otherwise the currently applied one (may be null).
     *
     * @see #pendingProvider
     * @see #provider
     */
    public final MapFlyoutProvider getActiveProvider() {
        return pendingProvider != null ? pendingProvider : provider;
    }

    /**
     * Get the state which the view represents right now.
     */
    public final FlyoutState getState() {
        switch (slidingPanel.getPanelState()) {
            case HIDDEN:
                return FlyoutState.CLOSED;
            case ANCHORED:
                return FlyoutState.ANCHORED;
            case COLLAPSED:
                return FlyoutState.COLLAPSED;
            case EXPANDED:
                return FlyoutState.EXPANDED;
            case DRAGGING:
                return FlyoutState.DRAGGING;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Hides the flyout. The listeners are told unless another provider is pending.
     */
    public final void hide() {
        // An already closed flyout does nothing, so onHidden is not sent twice. Listeners hear of
        // the hide before the panel starts moving.
        if (getState() != FlyoutState.CLOSED) {
            if (pendingProvider == null) {
                for (FlyoutListener listener : listeners) {
                    listener.onHidden();
                }
            }
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }
    }

    /**
     * Shows the given provider's header anew, as its callers do before they show its content anew
     * (MapFlyoutProvider.refresh) or when its loading state changes; a provider that is not the
     * shown one changes nothing.
     */
    public final void detachHeader(MapFlyoutProvider provider) {
        if (provider == this.provider) {
            applyHeader(provider);
        }
    }

    public final void applyHeader(MapFlyoutProvider provider) {
        headerContentContainer.removeAllViews();
        headerContentContainer.addView(provider.getHeaderView());

        final View closeImage = headerContentContainer.findViewById(de.talnolor.common.R.id.image_map_flyout_close);
        // The listener is set only on a close button that has none, so applying the same header
        // view again does not stack handlers. It closes with hide and logs the provider's type
        // name lower-cased with '-' in place of '_', so AB_CD becomes ab-cd.
        if (closeImage != null && !closeImage.hasOnClickListeners()) {
            closeImage.setOnClickListener(v -> {
                Webbug.trackEvent("mapflyout-close-pressed", new Webbug.KeyValue("type", provider.getTypeName().toLowerCase(Locale.ROOT).replace('_', '-')));
                hide();
            });
        }
        if (dragHandle != null) {
            // The drag handle shows only for expandable providers.
            ViewUtilsKt.setVisibleSimple(dragHandle, provider.isExpandable());
        }
    }

    public final void applyContent(MapFlyoutProvider provider) {
        if (expandableDivider != null) {
            ViewUtilsKt.setVisibleSimple(expandableDivider, provider.hasContent());
        }
        // With no content, both the divider and the body container are gone.
        expandableContainer.setVisibility(provider.hasContent() ? View.VISIBLE : View.GONE);

        // remove the fragment of the previously applied provider
        final MapFlyoutProvider previousProvider = this.provider;
        // this.provider still holds the previous provider here. Its fragment is removed
        // synchronously with commitNow, which needs fragmentManager, before the container is
        // emptied and refilled.
        if (previousProvider != null) {
            final Fragment previousFragment = previousProvider.getFragment();
            if (previousFragment != null && fragmentManager != null) {
                final FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(previousFragment);
                transaction.commitNow();
            }
        }
        expandableContainer.removeAllViews();

        final Fragment fragment = provider.getFragment();
        Object content = fragment;
        if (fragment != null) {
            // commitNow adds the fragment before the panel settings below are made. A fragment
            // body makes the header, not the body, the drag and click area and turns nested
            // scrolling off.
            if (fragmentManager != null) {
                final FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(expandableContainer.getId(), fragment);
                transaction.commitNow();
            }

            View header = findViewById(R.id.view_flyout_header_container);
            assignClickBehaviour(header, provider);

            slidingPanel.setNestedScrollingEnabled(false);
        } else {
            // A plain view body makes the whole content area the drag and click area and lets
            // nested scrolling through.
            final View expandedView = provider.getExpandedView();
            content = expandedView;
            if (expandedView != null) {
                expandableContainer.addView(expandedView);

                assignClickBehaviour(contentContainer, provider);

                slidingPanel.setNestedScrollingEnabled(true);
            }
        }
        // With neither a fragment nor a view, the content area still gets assignClickBehaviour,
        // which then turns clicking off when hasContent is false.
        if (content == null) {
            assignClickBehaviour(contentContainer, provider);
        }
    }

    public final void applyProvider(MapFlyoutProvider provider) {
        applyHeader(provider);
        applyContent(provider);

        final View bottomView = provider.getBottomView();
        // The footer divider is shown only together with a footer view.
        if (footerDivider != null) {
            ViewUtilsKt.setVisibleSimple(footerDivider, bottomView != null);
        }
        footerContainer.removeAllViews();
        if (bottomView != null) {
            footerContainer.addView(bottomView);
        }

        // Old overlays are removed first, and getOverlayViews receives the container the views are
        // added to.
        overlayContainer.removeAllViews();
        for (View overlay : provider.getOverlayViews(overlayContainer)) {
            overlayContainer.addView(overlay);
        }
    }

    @Override
    public void onLayout(
            boolean changed,
            int l,
            int t,
            int r,
            int b) {
        // The panel is bottom-aligned: with a height of 1000 and a measured panel of 750, it spans
        // 250 to 1000.
        final int flyoutsBottom = b - t;
        slidingPanel.layout(0, flyoutsBottom - slidingPanel.getMeasuredHeight(), r - l, flyoutsBottom);

        overlayContainer.layout(0, 0, overlayContainer.getMeasuredWidth(), overlayContainer.getMeasuredHeight());
    }

    @Override
    public void onMeasure(int widthMeasureSpec,
                          int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);

        // The panel is forced to the full width and to three quarters of the height, truncated, so
        // 1001 px gives 750. The overlay gets the full size.
        slidingPanel.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) (height * 0.75f), MeasureSpec.EXACTLY));
        overlayContainer.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

        setMeasuredDimension(width, height);
    }

}
