/*
 * Reads the most recent sticky battery-changed broadcast once, at construction, by registering a
 * null receiver for that action.
 */
package app.common;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class BatteryStatus {
    public final Intent batteryIntent;

    public BatteryStatus(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        this.batteryIntent = context.registerReceiver(null, filter);
    }
}
