package app.push.reminder;

import app.core.AppComponents;
import app.ui.base.BaseFragment;

/**
 * Base of the alert screens that show one subscription's messages.
 */
public class PushBaseScreen extends ConnectionScreen {
    public PushBaseScreen(AppComponents components, BaseFragment parentScreen) {
        super(components, parentScreen);
    }
}
