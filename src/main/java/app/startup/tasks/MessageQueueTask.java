/*
 * Shows queued messages one after another as dialogs, then runs a final action. run posts
 * showNextMessage to the main thread, and each dialog's dismissal calls showNextMessage again.
 * When the queue is empty or no activity is available, handleAction runs on a new thread;
 * subclasses override it to supply the final action.
 */
package app.startup.tasks;

import c.a.n.startup.StartupTask;
import c.a.n.startup.TaskCallback;
import c.a.n.startup.TaskType;
import app.common.AppUtils;

import de.talnolor.android.R;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Allows an action to be run and note the result to the user in a popup.
 */
public class MessageQueueTask extends StartupTask {
    /**
     * Messages are taken from the head, so they appear in insertion order; ArrayDeque does not
     * accept null elements.
     */
    public final Queue<QueuedMessage> messages = new ArrayDeque<>();

    public MessageQueueTask(TaskType type, TaskCallback callback) {
        super(type, callback);
    }

    public static void showNextMessage(final MessageQueueTask task) {
        androidx.appcompat.app.AppCompatActivity holder = task.getActivity();

        // A missing activity ends the chain early, leaving any remaining messages unshown;
        // handleAction then runs off the main thread.
        if (holder == null || task.messages.isEmpty()) {
            new Thread(new MessageQueueRunnable(task)).start();
        } else {
            QueuedMessage msg = task.messages.poll();
            AlertDialog.Builder builder = new AlertDialog.Builder(holder);
            builder.setTitle(msg.title);
            builder.setMessage(msg.text);
            // A null click listener just closes the dialog; the dismiss listener set below
            // continues the chain.
            builder.setPositiveButton(R.string.haf_ok, null);
            builder.setOnDismissListener(new MessageDismissListener(task));
            builder.show();
        }
    }

    public void handleAction() {
        // subclasses override this; the default just completes the task
        complete();
    }

    @Override
    public final void run() {
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                showNextMessage(MessageQueueTask.this);
            }
        });
    }

    public static final class QueuedMessage {
        public final String title;
        public final CharSequence text;

        public QueuedMessage(String title, CharSequence text) {
            this.title = title;
            this.text = text;
        }
    }
}
