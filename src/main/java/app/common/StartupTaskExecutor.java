/*
 * Thread pool that turns any task failure into a RuntimeException thrown from afterExecute on the
 * worker thread. Tasks submitted as Futures keep their exceptions inside the Future, so
 * afterExecute calls get on finished ones to bring the error back out.
 */
package app.common;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class StartupTaskExecutor extends ThreadPoolExecutor {

    public StartupTaskExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime,
            TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }

    @Override
    public void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        if (t == null && r instanceof Future<?>) {
            try {
                Future<?> future = (Future<?>) r;
                // get on a done future returns without blocking; a cancelled future throws
                // CancellationException, which also counts as a failure.
                if (future.isDone()) {
                    future.get();
                }
            } catch (Exception e) {
                t = e;
            }
        }
        if (t != null) {
            throw new RuntimeException("StartupTask "+r.getClass().getSimpleName()+" failed with error!", t);
        }
    }
}
