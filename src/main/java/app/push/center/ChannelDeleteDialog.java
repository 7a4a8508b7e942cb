package app.push.center;

import de.talnolor.common.R;

import h.b.a.e;

/**
 * Builds the delete confirmation for target. haf_yes is bound to a ChannelDeleteListener for host
 * and target, and haf_no has no listener.
 */
public class ChannelDeleteDialog implements Runnable {

    public final PushChannelInfo host;
    public final PushEntry target;

    public ChannelDeleteDialog(PushChannelInfo host, PushEntry target) {
        this.host = host;
        this.target = target;
    }

    @Override
    public void run() {
        e.a builder = new e.a(host.context);
        String message = host.context.getString(R.string.haf_push_confirm_channel_delete);
        builder.a.h = message;
        builder.j(de.talnolor.android.R.string.haf_yes, new ChannelDeleteListener(host, target));
        builder.f(de.talnolor.android.R.string.haf_no, null);
        builder.o();
    }
}
