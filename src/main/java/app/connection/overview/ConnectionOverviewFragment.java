/*
 * Hosts a combined screen with a connection request form on top and a results screen below, both
 * as child fragments. The constructor points the form back at this fragment and makes back
 * navigation return to the previous screen. onCreateView inflates the layout and adds both
 * children in one transaction. When the results screen is a SearchHost, it also ties the push
 * interval button to that screen. The back key and a cleared input both go to the results screen
 * first and then to the default back handling.
 */
package app.connection.overview;

import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import app.core.AppConfig;
import app.connection.ConnectionRequest;
import app.connection.ConnectionRequestStore;
import app.ui.base.BaseFragment;
import app.search.RequestType;
import app.search.SearchRequest;
import app.common.ViewUtilsKt;

import com.google.android.material.appbar.AppBarLayout;

import de.talnolor.app.MainConfig;
import de.talnolor.common.R;
import de.talnolor.trm.TrmLocationType;

public class ConnectionOverviewFragment extends BaseFragment {

  /**
   * Results screen shown in the bottom container; the constructor registers it as a child and sets
   * this fragment as its parent.
   */
  public BaseFragment contentScreen;

  public ConnectionRequestFragment topScreen;

  /**
   * Read only by applyAppBarScroll to decide whether the top form scrolls away with the app bar; a
   * change takes effect on the next call to that method.
   */
  public boolean scrollEnabled;
  public View pushIntervalButton;

  public ConnectionOverviewFragment(BaseFragment previousScreen, BaseFragment contentScreen) {
    childFragments.add(contentScreen);

    contentScreen.parent = this;
    ConnectionOverviewFragment.this.contentScreen = contentScreen;

    topScreen = new ConnectionRequestFragment(MainConfig.SearchTriggerMode.ANY_INPUT);
    topScreen.listener = ConnectionOverviewFragment.this;
    // The listener field is set at once, while setListener is deferred until the form is attached.
    topScreen.runWhenAttached(() -> topScreen.setListener(this));

    addChildFragment(topScreen);
    requestMenuSetup();
    // Back shows previousScreen again through pushFragment.
    backAction = () ->{
     pushFragment(previousScreen);
    };

    runWhenAttached(() ->{
     setTitleFromResource(R.string.haf_title_conn_overview);
    });
  }

  
  @Override
  public SearchRequest getTutorial() {
      // The tutorial request targets the destination of the connection request currently held in
      // the store.
      ConnectionRequest request = ConnectionRequestStore.getRequest();
      return new SearchRequest(RequestType.CONNECTION_OVERVIEW, TrmLocationType.DESTINATION, request.target);
  }
  

  /**
   * The request input above was cleared, so the results below no longer belong to it: the
   * screen goes back as on the back key.
   */
  public void onInputCleared() {
    handleBack();
  }

  @Override
  public boolean handleBack() {
    // The results screen handles back first; its return value is ignored, and this fragment's own
    // result is returned.
    contentScreen.handleBack();
    return super.handleBack();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(de.talnolor.android.R.layout.haf_screen_combined_request_result, container, false);

    // compact style: remove the elevation of the app bar
    if (AppConfig.instance.getBoolean("REQUEST_COMPACT_STYLE", false)) {
      AppBarLayout appBarLayout = root.findViewById(de.talnolor.android.R.id.uplanner_appbarlayout);
      if (appBarLayout != null) {
        StateListAnimator stateListAnimator = new StateListAnimator();
        stateListAnimator.addState(new int[0], ObjectAnimator.ofFloat(appBarLayout, "elevation", 0f));
        appBarLayout.setStateListAnimator(stateListAnimator);
      }
    }

    pushIntervalButton = root.findViewById(R.id.button_push_interval_setup_combined);
    // The interval button is driven only by a SearchHost results screen; otherwise it gets no
    // observers and no click listener.
    if (contentScreen instanceof SearchHost) {
      bindViewModel((SearchHost) contentScreen);
    }

    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
    transaction.disallowAddToBackStack();
    transaction.add(R.id.uplanner_top_screen, topScreen);
    if (contentScreen != null) {
      MainConfig.ConnectionGroupMode groupMode = AppConfig.instance.getConnectionGroupMode();
      // Outside tabbed grouping, the bottom container gets no elevation.
      if (groupMode != MainConfig.ConnectionGroupMode.TABBED_GROUPS) {
        root.findViewById(R.id.uplanner_bottom_screen).setElevation(0);
      }
      transaction.replace(R.id.uplanner_bottom_screen, contentScreen);
    }
    // Committing with state loss allowed means the transaction does not throw if it runs after the
    // fragment's state was saved.
    transaction.commitAllowingStateLoss();

    applyAppBarScroll(root);
    return root;
  }

  /**
   * Observers tied to contentScreen are removed before new ones are added, so a repeated bind does
   * not leave two observers on the button. The button starts hidden and then follows two observed
   * values, where a null value counts as false. onCreateView passes contentScreen itself as
   * viewModel.
   */
  public final void bindViewModel(SearchHost viewModel) {
    if (contentScreen instanceof SearchHost) {
      ((SearchHost) contentScreen).getOverlayVisibility().removeObservers(this);
      ((SearchHost) contentScreen).getIntervalButtonVisibility().removeObservers(this);
    }
    viewModel.hideIntervalButton();
    viewModel.getOverlayVisibility().observe(this, new Observer<Object>() {
      @Override
      public void onChanged(Object enabled) {
        if (pushIntervalButton != null) {
          // A null value disables the button, the same as false.
          pushIntervalButton.setEnabled(enabled != null && (Boolean) enabled);
        }
      }
    });

    viewModel.getIntervalButtonVisibility().observe(this, new Observer<Object>() {
      @Override
      public void onChanged(Object visible) {
        ViewUtilsKt.setVisibleSimple(pushIntervalButton, visible != null && (Boolean) visible);
      }
    });

    if (pushIntervalButton != null) {
      pushIntervalButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The click goes to contentScreen as it is at click time, not to the viewModel argument.
          if (contentScreen instanceof SearchHost) {
            ((SearchHost) contentScreen).onIntervalButtonPressed();
          }
        }
      });
    }
  }

  /**
   * Returns at once without a root view. The top container must sit inside an AppBarLayout, or the
   * cast throws.
   */
  public final void applyAppBarScroll(View root) {
    if (root == null) {
      return;
    }
    View childView = root.findViewById(R.id.uplanner_top_screen);
    AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) childView.getLayoutParams();
    // With scrollEnabled, flags 4 become 5. Without it, 5 becomes 4.
    layoutParams.setScrollFlags(scrollEnabled ? layoutParams.getScrollFlags() | 0x00000001 : layoutParams.getScrollFlags() & 0xFFFFFFFE);
    childView.setLayoutParams(layoutParams);
  }
}
