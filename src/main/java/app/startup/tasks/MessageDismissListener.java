/*
 * Chains queued message dialogs. When one is dismissed, the next message is shown, or the task's
 * final action runs once the queue is empty.
 */
package app.startup.tasks;

import android.content.DialogInterface;

public class MessageDismissListener implements DialogInterface.OnDismissListener {

    public final MessageQueueTask queueTask;

    public MessageDismissListener(MessageQueueTask queueTask) {
        this.queueTask = queueTask;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        MessageQueueTask.showNextMessage(queueTask);
    }
}
