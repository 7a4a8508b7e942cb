/*
 * Runs the queue task's final action; showNextMessage starts it on a new thread once no messages
 * remain.
 */
package app.startup.tasks;

public class MessageQueueRunnable implements Runnable {
    public final MessageQueueTask queueTask;

    public MessageQueueRunnable(MessageQueueTask queueTask) {
        this.queueTask = queueTask;
    }


    @Override
    public void run() {
        queueTask.handleAction();
    }
}
