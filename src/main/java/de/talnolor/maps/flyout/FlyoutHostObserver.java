/*
 * Ties a Flyout to its host fragment's lifecycle. At ON_START it gives the flyout the owner and
 * the fragment's child FragmentManager and resumes pending or open content. At ON_STOP it takes
 * both away, closes the open provider and drops all handler posts.
 */
package de.talnolor.maps.flyout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import app.map.flyout.MapFlyoutProvider;

import de.talnolor.slidinguppanel.SlidingUpPanelLayout;

/**
 * Binds a {@link Flyout} to the lifecycle of the hosting fragment.
 */
public final class FlyoutHostObserver implements LifecycleObserver {
    public final Flyout flyout;
    public final Fragment fragment;

    public FlyoutHostObserver(Flyout flyout, Fragment fragment) {
        this.flyout = flyout;
        this.fragment = fragment;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public final void onStart(LifecycleOwner owner) {
        // Set before show is called below, since show parks the provider while lifecycleOwner is
        // null.
        flyout.lifecycleOwner = owner;
        flyout.fragmentManager = fragment.getChildFragmentManager();
        final MapFlyoutProvider pending = flyout.pendingProvider;
        final MapFlyoutProvider provider = flyout.provider;
        if (pending != null) {
            // Cleared first, because show either applies the provider at once or, with the panel
            // still open, parks it again and hides.
            flyout.pendingProvider = null;
            final Flyout.FlyoutState pendingState = flyout.pendingState;
            flyout.show(pending, pendingState != null ? pendingState : Flyout.FlyoutState.COLLAPSED, true);
        } else if (provider != null && flyout.slidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
            // A provider that stayed open across the stop is re-bound to the new owner, its views
            // are re-applied and its refresh chain is restarted.
            provider.flyout = flyout;
            provider.onLifecycleChanged(owner);
            flyout.applyProvider(provider);
            Flyout.scheduleAutoHide(flyout);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public final void onStop(LifecycleOwner owner) {
        flyout.fragmentManager = null;
        flyout.lifecycleOwner = null;
        if (flyout.slidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
            final MapFlyoutProvider provider = flyout.provider;
            if (provider != null) {
                provider.onClosed(false);
            }
        }
        // provider and panel state stay as they are, so onStart can restore them. Clearing the
        // queue ends the refresh chain.
        flyout.handler.removeCallbacksAndMessages(null);
    }

}
