package app.core.push.alert;

import androidx.core.app.NotificationCompat;

/**
 * Alert that the stop to get off at comes next: shown with high priority.
 */
public class ArrivalAlertHandler extends DefaultAlertHandler {

    @Override
    public int getPriority() {
        return NotificationCompat.PRIORITY_HIGH;
    }
}
