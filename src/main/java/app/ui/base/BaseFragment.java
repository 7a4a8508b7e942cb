package app.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import app.common.AppUtils;
import app.common.FragmentTracker;
import app.core.ActivityResultListener;
import app.core.ActivityResultRegistry;
import app.core.AppComponents;
import app.core.AppConfig;
import app.core.TalnolorBaseActivity;
import app.core.MapController;
import app.core.Navigator;
import app.permission.PermissionHost;
import app.permission.PermissionResultCallback;
import app.net.http.Cancellable;
import app.core.overlay.OverlayHelper;
import app.search.SearchRequest;
import app.datetime.MyTrainMarker;
import app.screen.toolbar.navigation.NavigationClickListener;
import app.tooltip.TooltipManager;
import app.tutorial.TutorialDialog;

import de.talnolor.app.menu.actions.ShowEmergencyMenuAction;
import de.talnolor.app.menu.actions.ShowMyTrainMenuAction;
import de.talnolor.app.menu.actions.ShowTripPlannerMenuAction;
import de.talnolor.app.menu.actions.SimpleMenuAction;
import de.talnolor.common.R;
import de.talnolor.maps.screen.BasicMapScreen;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Vector;

/**
 * Base fragment that keeps the activity-result and permission listeners, child fragments, menu
 * actions and actions deferred until attach or resume.
 */
public class BaseFragment extends DialogFragment implements ActivityResultRegistry, PermissionHost {

    public String title;

    public final List<ActivityResultListener> activityResultListeners = new ArrayList<>();

    public final List<PermissionResultCallback> permissionListeners = new ArrayList<>();

    public View customToolbar;

    /**
     * Posted to the view on the next onResume, then cleared. Entries are dropped if there is no
     * view at that time.
     */
    public List<Runnable> pendingActions = new ArrayList<Runnable>();

    /**
     * a runnable which is run on back navigation if set
     */
    public Runnable backAction = null;

    /**
     * Flag which is set to true after onResume was called
     */
    public boolean resumed = false;

    /** Set by disableMenu: the screen shows no options menu of its own. */
    public boolean menuDisabled = false;

    public boolean isMenuDisabled() {
        return menuDisabled;
    }

    public final void disableMenu() {
        menuDisabled = true;
    }

    /**
     * Leaves this screen the way a back press does: runs the back action. Returns false when the
     * screen has none.
     */
    public boolean closeAndReturn() {
        if (backAction != null) {
            backAction.run();
            return true;
        }
        return false;
    }

    public void closeScreen() {
        closeAndReturn();
    }

    public boolean menuPrepared = false;

    public Cancellable menuHost = null;

    /**
     * Kept in insertion order. An action equal to an existing one replaces it in place.
     */
    public Vector<MenuAction> menuItems = new Vector<>();
    /**
     * Set by requestMenuSetup so onCreate adds the default items when the request came before the
     * fragment was added.
     */
    public boolean menuSetupPending = false;

    /**
     * A retained instance keeps its menu items, listeners and deferred actions across
     * configuration changes. Options-menu callbacks are only delivered with
     * setHasOptionsMenu(true).
     */
    public BaseFragment() {
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // acquires and releases the tracker's lock
        synchronized (FragmentTracker.getInstance()) {}
    }

    /**
     * Requests the default menu items. They are added right away if the fragment is added,
     * otherwise in {@link #onCreate(Bundle)}.
     */
    public void requestMenuSetup() {
        // The flag is set even when the items are added right away. onCreate may then add them
        // again, which is harmless only because equal actions replace each other in addMenuItem.
        menuSetupPending = true;
        if (isAdded()) {
            addDefaultMenuItems();
        }
    }

    public final void addDefaultMenuItems() {
        // Only a fragment with no parent of either kind gets the defaults. This keeps children
        // from adding them again to a shared menu.
        if (parent != null || getParentFragment() != null) {
            return;
        }

        if (AppConfig.instance.getBoolean("SHOW_MY_TRAIN_TOGGLE_COMMAND", false)) {
            // Shows the action for the other screen: MyTrainMarker fragments get the trip-planner
            // action. The navigator is passed as a method reference and only resolved when the
            // action runs.
            addMenuItem(this instanceof MyTrainMarker ? new ShowTripPlannerMenuAction(this::getNavigator)
                    : new ShowMyTrainMenuAction(this::getNavigator));
        }

        boolean isTutorialEnabled = AppConfig.instance.getBoolean("TUTORIAL_ENABLED", false);
        // The tutorial entry needs TUTORIAL_ENABLED set and REMOVE_TUTORIAL_FROM_MENU explicitly
        // false. A missing removal key keeps it out of the menu.
        if (isTutorialEnabled && !AppConfig.instance.getBoolean("REMOVE_TUTORIAL_FROM_MENU", true)) {
            addMenuAction(R.string.haf_nav_title_tutorial, 15, () ->
                    new TutorialDialog(getContext()).show())
                    .setShowAsActionIfRoom(false);
        }

        if (AppConfig.instance.getBoolean("EMERGENCY_IN_MENU", false)) {
            addMenuItem(new ShowEmergencyMenuAction(this::getContext));
        }
    }

    /**
     * Add a menu action to the fragment. An equal action already present is replaced.
     *
     * @param menuAction The menu action to trigger when selected
     */
    public MenuAction addMenuItem(final MenuAction menuAction) {
        // indexOf uses equals, so a replaced action keeps its original position and priority slot.
        int index = this.menuItems.indexOf(menuAction);
        if (index >= 0) {
            this.menuItems.set(index, menuAction);
        } else {
            this.menuItems.add(menuAction);
        }
        // Safe to call from any thread and before attach. The rebuild is posted to the main thread
        // and skipped without an activity.
        invalidateMenu();
        return menuAction;
    }

    /**
     * Add a menu action to the fragment.
     *
     * @param titleResId A string resource for the associated menu item's text
     * @param iconResId A drawable resource for the associated menu item's icon
     * @param priority order of the menu item. Larger value means higher order. See {@link MenuItem#getOrder()}
     * @param action The menu action to trigger when selected
     */
    public SimpleMenuAction addSimpleMenuAction(int titleResId, int iconResId, int priority,
            final Runnable action) {
        final SimpleMenuAction simpleMenuAction = new SimpleMenuAction(action, titleResId);
        simpleMenuAction.setTitleResId(titleResId);
        simpleMenuAction.setIconResId(iconResId);
        simpleMenuAction.setPriority(priority);
        addMenuItem(simpleMenuAction);
        return simpleMenuAction;
    }

    /**
     * Add a menu action to the fragment without an icon.
     *
     * @param titleResId A string resource for the associated menu item's text
     * @param priority order of the menu item. Larger value means higher order. See {@link MenuItem#getOrder()}
     * @param action The menu action to trigger when selected
     */
    public SimpleMenuAction addMenuAction(int titleResId, int priority, final Runnable action) {
        return addSimpleMenuAction(titleResId, 0, priority, action);
    }

    public boolean isNavigationEnabled() {
        return false;
    }

    public BaseFragment hostFragment = null;

    public List<BaseFragment> childFragments = new ArrayList<>();

    /**
     * Keeps both sides of the link. The parent pointer makes the child non-top-level and stops it
     * adding default menu items.
     */
    public void addChildFragment(BaseFragment child) {
        childFragments.add(child);
        child.parent = this;
    }

    public void removeChildFragment(BaseFragment child) {
        childFragments.remove(child);
        child.parent = null;
    }

    public BaseFragment parent;

    public boolean showsDialog = false;

    @Deprecated
    public View createContentView() {
        return null;
    }

    public Dialog dialog;

    public boolean isTopLevel() {
        // Top level requires no parent. When AppUtils.debugEnabled is set, the fragment must also be
        // shown as a dialog.
        return (!AppUtils.debugEnabled || getShowsDialog()) && parent == null;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = buildDialog(savedInstanceState);
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            // Only ACTION_UP is handled, so handleBack runs once per key press and not for both
            // down and up. Returning false leaves the back key to the dialog's default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                return handleBack();
            }
            return false;
        });
        return dialog;
    }

    public void markPaused() {
        resumed = false;
    }

    @Override
    public boolean getShowsDialog() {
        return showsDialog;
    }

    public TooltipManager tooltipManager;

    @Override
    public void addActivityResultListener(ActivityResultListener listener) {
        activityResultListeners.add(listener);
    }

    @Override
    public void removeActivityResultListener(ActivityResultListener listener) {
        activityResultListeners.remove(listener);
    }

    /**
     * only the listeners that had been registered at this point will get notified
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Iterates a copy, so a listener may remove itself or register others during the callback
        // without a ConcurrentModificationException.
        final List<ActivityResultListener> listeners = new ArrayList<>(activityResultListeners);
        for (final ActivityResultListener listener: listeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public TooltipManager getTooltipManager(){
        Activity activity = getActivity();
        // Created once, on first call with tooltips enabled and an activity attached. Returns null
        // until then.
        if(AppConfig.instance.getBoolean("TOOLTIPS_ENABLED", false) && activity != null && tooltipManager==null) {
            this.tooltipManager = new TooltipManager(activity.getWindow());
        }
        return tooltipManager;
    }

    /**
     * Handles a back command for a fragment
     * This could be a user pressing "back" or by pushing the "back" button in the menu
     *
     * @return true if the back event was consumed and should not be, for example, passed up
     * to the system for handling.
     */
    public boolean handleBack() {
        boolean consumed = false;

        // In debug builds, on any navigator title other than "dashboard" or "events", back is
        // consumed when setLocationEnabled(true) reports true. backAction is then not run.
        if (AppUtils.debugEnabled && this.appComponents != null) {
            if (!"dashboard".equals(this.appComponents.getNavigator().getCurrentStack())) {
                if (!"events".equals(this.appComponents.getNavigator().getCurrentStack())) {
                    if (this.appComponents.getMapController().setLocationEnabled(true)) {
                        consumed = true;
                    }
                }
            }
        }

        // backAction is not cleared, so it runs on every back press that reaches this point.
        if (!consumed && this.backAction != null) {
            backAction.run();
            consumed = true;
        }
        return consumed;
    }

    /**
     * Prepares the fragment's menu structure.
     *
     * @return true if menu items were added by this fragment or one of its children
     */
    public boolean prepareOptionsMenu(AppComponents context, Menu menu) {
        boolean mapHandled = false;
        // In debug dialogs the items go into the dialog's own toolbar menu. Without a Toolbar
        // nothing is added and false is returned.
        if (AppUtils.debugEnabled && getShowsDialog()) {
            if ((customToolbar == null) || !(customToolbar instanceof Toolbar)) {
                return false;
            }
            menu = ((Toolbar) customToolbar).getMenu();
        }

        // Children fill the menu first. The result stays true once any child reported added items.
        if (!childFragments.isEmpty()) {
            for (BaseFragment fragment : childFragments) {
                if (fragment.prepareOptionsMenu(context, menu) || mapHandled) {
                    mapHandled = true;
                }
            }
        } else if (isTopLevel()) {
            // Only a top-level fragment without children clears the menu. A parent keeps what its
            // children added.
            menu.clear();
        }
        // With no own actions, the result depends only on the children.
        if(menuItems.isEmpty()) {
            return mapHandled;
        }

        for (int i = 0; i < menuItems.size(); i++) {
            final MenuAction menuItem = menuItems.elementAt(i);
            boolean exists = false;
            for (int j = 0; j < menu.size(); j++) {
                // Items whose id is already in the menu are skipped. The first entry for an id
                // wins, and children come first.
                if (menuItem.getItemId() == menu.getItem(j).getItemId()) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                final MenuItem item;
                // A non-zero title resource takes precedence over the plain title text.
                if (menuItem.getTitleResId() != 0) {
                    item = menu.add(Menu.NONE, menuItem.getItemId(), menuItem.getPriority(), menuItem.getTitleResId());
                } else {
                    item = menu.add(Menu.NONE, menuItem.getItemId(), menuItem.getPriority(), menuItem.getTitle());
                }
                item.setIcon(menuItem.getIconResId());
                item.setVisible(menuItem.isVisible());
                item.setShowAsAction(menuItem.getShowAsActionIfRoom() ? MenuItem.SHOW_AS_ACTION_IF_ROOM : MenuItem.SHOW_AS_ACTION_NEVER);
                item.setEnabled(menuItem.isEnabled());

                // Lets the action push later enabled and visible changes to this MenuItem without
                // rebuilding the menu. It is only set when the item is newly added.
                menuItem.updateCallback = () -> {
                    item.setEnabled(menuItem.isEnabled());
                    item.setVisible(menuItem.isVisible());
                };
            }
        }
        // True whenever this fragment has actions, even if all of them were already present.
        return true;
    }

    public final void invalidateMenu() {
        // invalidateOptionsMenu is posted to the main thread so callers on any thread can use
        // this. Nothing happens while detached.
        AppUtils.runOnMainThread(() -> {
            Activity activity = getActivity();
            if (activity != null) {
                activity.invalidateOptionsMenu();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // In debug dialogs the toolbar and the fragment view are wrapped in one container that
        // becomes the dialog content.
        if (AppUtils.debugEnabled && dialog != null) {
            ViewGroup contentView = (ViewGroup) dialog.getLayoutInflater().inflate(de.talnolor.android.R.layout.haf_dialog_title_content_container, null);
            if (customToolbar instanceof Toolbar) {
                Toolbar toolbar = (Toolbar) customToolbar;
                toolbar.inflateMenu(de.talnolor.android.R.menu.haf_empty);
                toolbar.setOnMenuItemClickListener(new ToolbarMenuClickListener(this));
                invalidateMenu();
            }
            // A view can have only one parent, so each view is detached before addView to avoid an
            // IllegalStateException.
            if (customToolbar != null) {
                if(customToolbar.getParent() != null) {
                    ((ViewGroup) customToolbar.getParent()).removeView(customToolbar);
                }
                contentView.addView(customToolbar);
            }

            View view = getView();
            if (view != null) {
                if(view.getParent() != null){
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                Context context = getContext();
                // The context is assumed non-null here because the fragment has started. Width
                // comes from the tablet dialog dimension.
                view.setMinimumWidth(context.getResources().getDimensionPixelSize(de.talnolor.common.R.dimen.haf_tablet_dialog_min_width));
                contentView.addView(view);
            }
            dialog.setContentView(contentView);
        }
    }

    /**
     * Returns v or the ancestor that is a direct child of a ViewPager, or null if there is none.
     */
    public final View findPagerChild(View v) {
        ViewParent parent = v.getParent();
        if (parent instanceof ViewPager) {
            return v;
        } else if (parent instanceof View) {
            return findPagerChild((View) parent);
        }
        return null;
    }

    /**
     * Returns the nearest ViewPager ancestor of v, or null if there is none.
     */
    public final ViewPager findViewPager(View v) {
        ViewParent parent = v.getParent();
        if (parent instanceof ViewPager) {
            return (ViewPager) parent;
        } else if (parent instanceof View) {
            return findViewPager((View) parent);
        }

        return null;
    }

    /**
     * Requests the given permissions through this fragment.
     * @param permissions The permissions you need in your app for which the system should
     *                   show a permission dialog
     * @param requestCode The request code with which the dialog was created
     */
    public void requestPermissions2(String[] permissions, int requestCode) {
        requestPermissions(permissions, requestCode);
    }

    /**
     * Registers a callback which is informed about user choices in the permission
     * dialog.
     * @param callback callback which is informed about user choices.
     */
    @Override
    public void addCallback(PermissionResultCallback callback) {
        permissionListeners.add(callback);
    }

    /**
     * Unregisters a callback which is informed about user choices in the permission
     * dialog.
     * @param callback callback which is informed about user choices.
     */
    @Override
    public void removeCallback(PermissionResultCallback callback) {
        permissionListeners.remove(callback);
    }

    /**
     * Forwards permission result to {@link #permissionListeners}
     * @param requestCode The request code with which the dialog was created
     * @param permissions The permissions you needed in your app for which the system had
     *                    showed a permission dialog
     * @param grantResults result of the user interaction
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Unlike onActivityResult, the live list is iterated here, so callbacks must not add or
        // remove callbacks while being notified.
        for (PermissionResultCallback listener : permissionListeners) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public ViewPager viewPager;
    public ViewPager.SimpleOnPageChangeListener pageChangeListener;
    /**
     * Last visibility passed to onPageVisibilityChanged. It is only reported when it changes.
     */
    public boolean onScreen = false;

    /**
     * by default contentviews are always on the screen
     * if they are not, but in some pager the position in the pager changes this will be called
     * then you know if the fragment was positioned in the pager and in consequence visible or not
     *
     * @see #onViewCreated(View, Bundle)
     */
    public void onPageVisibilityChanged(boolean isVisible) {
        if (isVisible) {
            onShow();
        } else {
            onHide();
        }
    }

    /** The targeted-message context the screen last reported (see updateTrmContext). */
    public app.trm.TrmContext trmContext;

    /** Where targeted messages for this screen refer to; none by default. */
    public app.trm.TrmContext getTrmContext() {
        return null;
    }

    /** Reads the screen's targeted-message context again, e.g. after its request changed. */
    public void updateTrmContext() {
        trmContext = getTrmContext();
    }

    /** The screen came into view. */
    public void onShow() {
    }

    /** The screen went out of view. */
    public void onHide() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Inside a pager, visibility is evaluated now and on each page change. Outside a pager it
        // is reported as visible once.
        viewPager = findViewPager(view);

        if (viewPager != null) {
            final View pagerChild = findPagerChild(view);
            if (pagerChild == null) {
                return;
            }

            // pageChangeListener is kept so onDestroyView can pass the same instance back to
            // viewPager.
            updatePageVisibility(viewPager.getCurrentItem(), pagerChild, (androidx.fragment.app.FragmentPagerAdapter) viewPager.getAdapter());
            pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int pagePosition) {
                    updatePageVisibility(pagePosition, pagerChild, (androidx.fragment.app.FragmentPagerAdapter) viewPager.getAdapter());
                }
            };
            viewPager.addOnPageChangeListener(pageChangeListener);
        } else if (true != onScreen) {
            onScreen = true;
            onPageVisibilityChanged(true);
        }
    }

    public final void updatePageVisibility(int pagePosition, View pagerChild, androidx.fragment.app.FragmentPagerAdapter adapter) {
        if (adapter != null && pagerChild != null) {
            // Visible only when the view obtained from the adapter for the position is this exact
            // pager child.
            boolean isOnScreen = (pagerChild == adapter.getItem(pagePosition).getView());

            if (isOnScreen == onScreen) {
                return;
            }

            onScreen = isOnScreen;
            onPageVisibilityChanged(isOnScreen);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // If createContentView returns the same view each time, this detaches it so a retained
        // instance can attach it again later.
        if (createContentView() != null && createContentView().getParent() != null) {
            ((ViewGroup) createContentView().getParent()).removeView(createContentView());
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Children get the click first, and the first one that consumes it ends the search.
        for (BaseFragment child : childFragments) {
            if (child.onOptionsItemSelected(item)) {
                return true;
            }
        }

        for (int i = 0; i < menuItems.size(); i++) {
            final MenuAction menuItem = menuItems.elementAt(i);
            if (menuItem.getItemId() == item.getItemId()) {
                // Marks the action's tooltip as shown. This only happens while tooltips are
                // enabled.
                if (menuItem.getTooltipKey() != null) {
                    TooltipManager tooltipManager = getTooltipManager();
                    if (tooltipManager != null) {
                        tooltipManager.markShown(menuItem.getTooltipKey());
                    }
                }
                menuItem.execute();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Components are taken from the activity only if it is a TalnolorBaseActivity. Otherwise the value
        // set earlier, e.g. by the deprecated constructor, stays.
        if (context instanceof TalnolorBaseActivity) {
            appComponents = (AppComponents) context;
            talnolorContext = appComponents;
        }
        // Runs deferred actions after appComponents is set, so they can use it and getContext.
        while (true) {
            Runnable action = deferredActions.poll();
            if (action == null) {
                break;
            }
            action.run();
        }
    }

    @Deprecated
    public AppComponents appComponents;

    /** The same components as appComponents, under the name the screens read. */
    public AppComponents talnolorContext;

    /**
     * Runs the runnable right away if the fragment has a context, otherwise after it is attached.
     *
     * @param runnable to run
     */
    public void runWhenAttached(Runnable runnable) {
        // Uses super.getContext because the override falls back to the components' context, which
        // would make actions run before attach.
        Context context = super.getContext();
        if (context == null) {
            deferredActions.add(runnable);
        } else {
            runnable.run();
        }
    }

    public final Queue<Runnable> deferredActions = new LinkedList<>();

    @Deprecated
    public BaseFragment(AppComponents appComponents) {
        this();
        if (appComponents == null) {
            throw new IllegalArgumentException("TalnolorContext nicht definiert.");
        }
        this.appComponents = appComponents;
        this.talnolorContext = appComponents;
    }

    @Override
    public Context getContext() {
        // Falls back to the components' context while not attached. The result may still be null.
        Context context = super.getContext();
        if (context != null) {
            return context;
        }
        return appComponents != null ? appComponents.getContext() : null;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling the dialog runs handleBack. Its result is ignored.
        handleBack();
    }

    public Configuration lastConfiguration;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        lastConfiguration = newConfig;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the default items requested before the fragment was added, then shows any tutorial
        // overlay.
        if (menuSetupPending) {
            addDefaultMenuItems();
        }
        showOverlay();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getShowsDialog()) {
            // if this fragment shows as a dialog, it has its own contentview by the superclass,
            // so this onCreateView will return null
            return null;
        }
        return createContentView();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        show(manager.beginTransaction(), tag);
    }

    @Override
    public int show(androidx.fragment.app.FragmentTransaction transaction, String tag) {
        // Set before the commit, so getShowsDialog and onCreateView already report dialog mode.
        showsDialog = true;
        transaction.disallowAddToBackStack();
        transaction.add(this, tag);
        return transaction.commitAllowingStateLoss();
    }

    public Dialog buildDialog(Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        // Debug dialogs get an inflated toolbar with back navigation, kept in customToolbar for
        // onStart to place. The title is read once here, so later setTitleText calls do not change
        // it.
        if (AppUtils.debugEnabled) {
            Context context = getContext();
            ArrayList<View> actions = new ArrayList<>();
            NavigationClickListener navigationClickListener = new NavigationClickListener(this);
            LayoutInflater inflater = LayoutInflater.from(context);
            String title = this.title;
            Toolbar toolbar = (Toolbar) inflater.inflate(de.talnolor.android.R.layout.haf_app_toolbar, null);

            toolbar.setNavigationContentDescription(de.talnolor.android.R.string.haf_back);
            toolbar.setNavigationOnClickListener(navigationClickListener);
            toolbar.setTitle(title);

            for (View v : actions) {
                toolbar.addView(v);
            }

            customToolbar = toolbar;
            // requestWindowFeature must come before the content is set, which happens later in
            // onStart.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if(dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(de.talnolor.common.R.drawable.haf_background_window);
            }
        } else {
            dialog.setTitle(title);
        }
        return dialog;
    }

    /**
     * Navigates to the given fragment.
     * @param fragment the fragment to show
     */
    public void pushFragment(final BaseFragment fragment) {
        getNavigator().navigateTo(fragment, null, 9);
    }

    /**
     * The runnable runs synchronously before navigation.
     */
    public void pushFragmentAfter(Runnable runnable, final BaseFragment fragment) {
        runnable.run();
        getNavigator().navigateTo(fragment, null, 9);
    }

    /**
     * Sets the back action to navigate to the given fragment.
     * @param fragment the fragment to show on back navigation
     */
    public final void setPendingPush(final BaseFragment fragment) {
        // Replaces any earlier backAction. The push happens on every back press that reaches
        // backAction.
        backAction = () -> pushFragment(fragment);
    }

    public final void setPendingPushAfter(final BaseFragment fragment, final Runnable runnable) {
        backAction = () -> pushFragmentAfter(runnable, fragment);
    }

    public void setTitleFromResource(final int titleResourceId) {
        // getString needs a context, so the title is resolved right away when attached, otherwise
        // after attach.
        runWhenAttached(() -> setTitleText(requireContext().getString(titleResourceId)));
    }

    public void setTitleText(final String title) {
        this.title = title;
        // Propagates up the host chain, so every hosting fragment shows the innermost title.
        if (hostFragment != null) {
            hostFragment.setTitleText(title);
        }
    }

    /**
     * @return the activity as navigator
     */
    public Navigator getNavigator() {
        // Throws IllegalStateException when detached, and UnsupportedOperationException when the
        // activity is not a Navigator.
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("fragment is not attached");
        }
        if (activity instanceof Navigator) {
            return (Navigator) activity;
        }
        throw new UnsupportedOperationException("the activity does not support view navigation");
    }

    public MapController getTabletMapHost() {
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("fragment is not attached");
        }
        if (activity instanceof MapController) {
            return (MapController) activity;
        }
        throw new UnsupportedOperationException("the activity does not support tablet maps");
    }

    public final void showOverlay() {
        // Hosted fragments and fragments without an activity never show an overlay.
        if (hostFragment != null) {
            return;
        }
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        SearchRequest searchRequest = getTutorial();
        if (searchRequest != null) {
            AppUtils.runOnMainThread(() -> OverlayHelper.show(activity, searchRequest));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Undoes each appearance change this fragment made on resume. Icon 0, status colour 0 and
        // a null background restore the defaults. These tasks dereference appComponents.
        if (actionBarIconResId != 0) {
            new Handler(Looper.getMainLooper()).post(new UpIconTask(this, 0));
        }

        if (statusBarColorResId != 0) {
            setStatusBarColor(0);
        }

        if (toolbarBackground != null) {
            AppUtils.runOnMainThread(new ToolbarBackgroundTask(this, null));
        }

        // check for tutorial overlays
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity != null) {
            SearchRequest searchRequest = getTutorial();
            if (searchRequest != null) {
                AppUtils.runOnMainThread(() -> OverlayHelper.remove(activity, searchRequest));
            }
        }
    }

    public SearchRequest getTutorial() {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending tooltips are cleared only when a tooltip is active.
        markPaused();
        TooltipManager tooltipManager = getTooltipManager();
        if (tooltipManager != null && tooltipManager.activeTooltip != null) {
            tooltipManager.dismiss();
            tooltipManager.pendingTooltips.clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setupResumedState();

        // Actions are posted to the view instead of run directly. The list is cleared even when
        // there was no view.
        for (Runnable runnable : pendingActions) {
            if (getView() != null) {
                getView().post(runnable);
            }
        }
        pendingActions.clear();
    }

    public void setupResumedState() {
        // Applied on every resume and reverted in onDestroy.
        resumed = true;
        if (actionBarIconResId != 0) {
            new Handler(Looper.getMainLooper()).post(new UpIconTask(this, actionBarIconResId));
        }

        if (statusBarColorResId != 0) {
            setStatusBarColor(statusBarColorResId);
        }

        if (toolbarBackground != null) {
            AppUtils.runOnMainThread(new ToolbarBackgroundTask(this, toolbarBackground));
        }

        View v = getView();
        if (v != null) {
            // One-shot listener: after the next layout it refreshes tooltips and unregisters
            // itself. It reads the field, so nothing happens unless a manager already exists.
            v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    TooltipManager tooltipManager = BaseFragment.this.tooltipManager;
                    if(tooltipManager!=null){
                        tooltipManager.refresh();
                    }
                    v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    @Override
    public void setShowsDialog(boolean show) {
        this.showsDialog = show;
    }

    public void onMapScreenAttached(BasicMapScreen mapScreen) {
    }

    public boolean handleMapScreen(BasicMapScreen mapScreen) {
        return false;
    }

    public boolean allowsBackNavigation() {
        return true;
    }

    public int actionBarIconResId = 0;
    public int statusBarColorResId = 0;
    public Drawable toolbarBackground = null;

    /**
     * colorID 0 selects the default status bar colour. appComponents must be set.
     */
    public final void setStatusBarColor(int colorID) {
        Window window = appComponents.getEventBus().getWindow();
        window.addFlags(Integer.MIN_VALUE);
        window.setStatusBarColor(androidx.core.content.ContextCompat.getColor(getContext(), colorID == 0 ? de.talnolor.common.R.color.haf_statusbar_background : colorID));
    }
}
