package de.talnolor.app.menu.actions;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import app.ui.base.MenuAction;

import de.talnolor.android.R;

import java.util.function.Supplier;

/**
 * The "emergency" menu entry: opens the phone's dialer with the emergency number (the string
 * haf_emergency_number) filled in; the user still has to place the call.
 */
public class ShowEmergencyMenuAction extends MenuAction {
    private final Supplier<Context> context;

    public ShowEmergencyMenuAction(Supplier<Context> context) {
        super(R.string.haf_nav_title_emergency);
        this.context = context;
        setShowAsActionIfRoom(false);
    }

    @Override
    public void execute() {
        Context ctx = context.get();
        if (ctx == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + ctx.getString(R.string.haf_emergency_number)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("Emergency", "no dialer", e);
        }
    }
}
