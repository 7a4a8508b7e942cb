/*
 * Runs startup tasks one at a time on its own HandlerThread, taking them from a priority queue in
 * TaskType order. enqueue gives each task queueCallback and adds it. runNext takes the head, marks
 * the coordinator busy, gives the task a weak activity reference and posts it. When the task calls
 * complete, queueCallback clears busy, enqueues its sub tasks and calls runNext again. Once
 * nothing is busy or pending, tryFinish hands control back to the host activity and quits the
 * thread. The queue, busy and the counters change only while holding the coordinator's monitor.
 */
package c.a.n.startup;

import android.os.Handler;
import android.os.HandlerThread;

import app.common.StartupTaskExecutor;
import app.core.TalnolorBaseActivity;
import app.core.StartupFinishedRunnable;
import app.session.ActivitySession;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.util.PriorityQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Manages activity start up tasks and runs them one at a time in the order of their priority.
 */
public final class StartupCoordinator {

    public final AppCompatActivity activity;
    public final StartupHost host;

    /**
     * Backend for prioritizing.
     */
    public final PriorityQueue<StartupTask> pendingTasks;

    public final ThreadPoolExecutor executor;
    public final HandlerThread handlerThread;
    public final Handler handler;
    public final QueueCallback queueCallback;
    public final FinishCallback finishCallback;
    /**
     * True from posting a task until its complete reaches queueCallback, which keeps runNext and
     * tryFinish from acting meanwhile.
     */
    public boolean busy;
    public boolean paused;
    public boolean resumed;
    public int pendingCount;

    public boolean finished = false;
    public boolean stopped = false;

    public StartupCoordinator(AppCompatActivity activity, StartupHost host) {
        finishCallback = new FinishCallback();
        // Core and maximum size are both max(processors - 1, 3): 8 processors give 7 threads, 2
        // processors give 3.
        executor = new CoordinatorExecutor(Math.max(Runtime.getRuntime().availableProcessors() - 1, 3),
                Math.max(Runtime.getRuntime().availableProcessors() - 1, 3), 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>());
        queueCallback = new QueueCallback();
        this.activity = activity;
        this.host = host;
        this.pendingTasks = new PriorityQueue<>();
        this.handlerThread = new HandlerThread("StartupCoordinator.serialExecutionThread");
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
    }

    public static void enqueue(StartupCoordinator coordinator, StartupTask[] tasks) {
        synchronized (coordinator) {
            if (!coordinator.stopped) {
                for (StartupTask task : tasks) {
                    // Replaces whatever callback the task was built with, so its complete reports
                    // to this coordinator; once stopped, tasks are dropped.
                    task.callback = coordinator.queueCallback;
                    coordinator.pendingTasks.offer(task);
                }
            }
        }
    }

    /**
     * Runs its body at most once, because finished is set. The host must be a
     * TalnolorBaseActivity.StartupCallback or the cast throws.
     */
    public final synchronized void tryFinish() {
        if (!stopped && !finished && !busy && pendingTasks.isEmpty() && pendingCount == 0) {
            TalnolorBaseActivity.StartupCallback callback = (TalnolorBaseActivity.StartupCallback) host;
            // If the activity is finishing, nothing is handed back, but finished is still set and
            // the thread is stopped.
            if (!callback.this$0.isFinishing()) {
                TalnolorBaseActivity hostActivity = callback.this$0;
                hostActivity.startupCoordinator = null;
                hostActivity.startupFinished.set(true);
                hostActivity.startupRunning = false;
                ActivitySession session = ActivitySession.of(hostActivity);
                hostActivity.runOnUiThread(new StartupFinishedRunnable(callback, session));
            }

            finished = true;
            handlerThread.quit();
        }
    }

    public final synchronized void runNext() {

        // busy blocks a second poll until the running task completes, so only one task runs at a
        // time.
        if (!stopped && !busy && !pendingTasks.isEmpty()) {

            busy = true;
            StartupTask task = pendingTasks.poll();
            // Set just before running so getActivity works inside run, while the weak reference
            // still lets the activity be collected.
            task.activityRef = new WeakReference<>(activity);
            handler.post(task);
        } else if (!stopped) {
            // While busy, tryFinish does nothing, so finishing waits for the running task's
            // completion.
            tryFinish();
        }
    }

    public static class CoordinatorExecutor extends StartupTaskExecutor {

        public CoordinatorExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                            BlockingQueue<Runnable> workQueue) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
        }

    }

    /**
     * Local implementation of TaskCallback that will update internal state.
     */
    public class QueueCallback implements TaskCallback {

        @Override
        public void dispatch(StartupTask... next) {
            // busy is cleared first so the runNext below can start the next task; enqueue and
            // runNext each take the lock on their own.
            synchronized (StartupCoordinator.this) {
                busy = false;
            }
            enqueue(StartupCoordinator.this, next);
            runNext();
        }

    }

    /**
     * Local implementation of TaskCallback that will check if all tasks and,
     * eventually, all of their sub tasks are finished.
     */
    public class FinishCallback implements TaskCallback {

        @Override
        public void dispatch(StartupTask... next) {

            // Counts down pendingCount after queuing any sub tasks; at zero it shuts the executor
            // down and tries to finish.
            enqueue(StartupCoordinator.this, next);
            runNext();
            synchronized (StartupCoordinator.this) {
                pendingCount--;
                if (pendingCount <= 0) {
                    executor.shutdown();
                    tryFinish();
                }
            }
        }

    }

}
