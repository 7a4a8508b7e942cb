/*
 * Click handler that turns follow mode off. It logs a tracking event, stops the owner's follow
 * handler, then makes an accessibility announcement.
 */
package app.map.flyout;

import android.view.View;

import de.talnolor.common.R;
import de.talnolor.tracking.Webbug;

public final class FollowDisableClickListener implements View.OnClickListener {
    public FollowDisableClickListener(View targetView, WalkDirectionsFlyout owner, View clickSource) {
        this.view = targetView;
        this.owner = owner;
    }

    public final WalkDirectionsFlyout owner;

    public final View view;

    @Override
    public final void onClick(View view) {
        Webbug.trackEvent("mapflyout-quickwalk-followmode-disabled");
        owner.getFollowHandler().stopFollowing();
        // Announces through the target view given at construction, not through the clicked view
        // passed to onClick.
        this.view.announceForAccessibility(owner.context.getText(R.string.haf_quick_walk_follow_ended_content_description));
    }
}
