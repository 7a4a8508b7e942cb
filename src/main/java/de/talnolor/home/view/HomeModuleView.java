/*
 * Abstract base for home-screen cards, built as a vertical LinearLayout with a card background.
 * Subclasses call inflateLayout in their constructor before they use inflatedView. It also
 * provides empty shown and hidden hooks, a caption setter, progress hiding and a press-tracking
 * event tagged with moduleTrackingName.
 */
package de.talnolor.home.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.AppUtils;
import app.common.ViewUtilsKt;
import app.push.subscription.TalnolorDateTime;

import de.talnolor.common.R;
import de.talnolor.tracking.Webbug;

public abstract class HomeModuleView extends LinearLayout {

    public View inflatedView = null;
    public TalnolorDateTime moduleConfig;
    public String moduleTrackingName;

    public HomeModuleView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        // The overridable getBackgroundResource is called from the constructor, so a subclass
        // override runs before that subclass's own fields are initialised.
        setBackgroundResource(getBackgroundResource());
    }

    public void onShown() {
    }

    public void onHidden() {
    }

    public int getBackgroundResource() {
        return de.talnolor.android.R.drawable.haf_background_card_home;
    }

    public void inflateLayout(int resource) {
        // With attachToRoot true, inflate adds the layout's contents to this view and returns this
        // view, so inflatedView ends up being the card itself.
        this.inflatedView = LayoutInflater.from(getContext()).inflate(resource, this, true);
    }

    public void hideProgress() {
        // Posted to the main thread so loaders on other threads can call it. inflateLayout must
        // have run first, because inflatedView starts out null.
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ViewUtilsKt.setVisibleSimple(inflatedView.findViewById(R.id.home_module_progress), false);
            }
        });
    }

    public final void trackPressed() {
        // The type value stays null until setModuleTrackingName has been called.
        Webbug.trackEvent("homescreen-module-pressed", new Webbug.KeyValue("type", moduleTrackingName));
    }

    /**
     * Sets the caption of the module (if a caption is available)
     */
    public void setCaption(CharSequence text) {
        TextView captionText = findViewById(R.id.home_module_caption_text);
        // Does nothing if the layout has no caption view or if the text is null.
        if (captionText != null && text != null) {
            captionText.setText(text);
        }
    }

    public void setModuleTrackingName(String trackingName) {
        this.moduleTrackingName = trackingName;
    }
}
