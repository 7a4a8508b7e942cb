package app.core.push.alert;

import androidx.core.app.NotificationCompat;

/**
 * Alert that it is time to leave for a departure: shown as an alarm, with high priority.
 */
public class DepartureAlertHandler extends DefaultAlertHandler {

    @Override
    public String getCategory() {
        return NotificationCompat.CATEGORY_ALARM;
    }

    @Override
    public int getPriority() {
        return NotificationCompat.PRIORITY_HIGH;
    }
}
