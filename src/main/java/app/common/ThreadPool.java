/*
 * One shared cached pool that reuses idle threads and creates more on demand.
 */
package app.common;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ThreadPool {
    public static final Executor executor = Executors.newCachedThreadPool();
}
