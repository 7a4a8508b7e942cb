package app.push.reminder;

import android.content.Context;
import android.view.View;

import app.net.http.HttpRequester;
import app.net.http.PushUtils;
import app.push2.PushUnregisterTask;

/**
 * Deletes the subscription being edited at the push server; the screen shows the progress and,
 * once deleted, returns to where it was opened from.
 */
public class DeleteClickListener implements View.OnClickListener {
    public final PushSubscribeScreen screen;

    public DeleteClickListener(PushSubscribeScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        Context context = screen.getContext();
        if (screen.cancellable != null) {
            screen.cancellable.cancel();
        }
        HttpRequester request = new HttpRequester(context);
        screen.cancellable = request;
        new Thread(new PushUnregisterTask(PushUtils.createPushClient(context, request),
                new SubscribeProgressListener(screen, screen.progressDialog),
                screen.subscription.getId())).start();
    }
}
