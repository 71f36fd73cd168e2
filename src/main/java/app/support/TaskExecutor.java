/*
 * Runs AsyncTasks on a shared, bounded thread pool sized from the CPU count instead of on
 * AsyncTask's default executor.
 */
package app.support;

import android.os.AsyncTask;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor {
    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    public static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    public static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;

    public static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        public final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "ThinkAsyncTaskHighPriority #" + threadNumber.getAndIncrement());
        }
    };

    public static final BlockingQueue<Runnable> POOL_QUEUE = new LinkedBlockingQueue<Runnable>(128);

    /**
     * With 4 processors there are 5 core threads, then up to 128 queued tasks, then up to 4 extra
     * threads that idle out after 1 second; the 138th concurrent task is rejected with
     * RejectedExecutionException.
     */
    public static final Executor EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 1, TimeUnit.SECONDS, POOL_QUEUE, THREAD_FACTORY);

    public static <Params, Progress, Result> AsyncTask<Params, Progress, Result> executeOnPool(AsyncTask<Params, Progress, Result> task,
         Params... params) {
        // Returns the same task for chaining; AsyncTask throws IllegalStateException if it was
        // already executed.
        task.executeOnExecutor(EXECUTOR, params);
        return task;
    }
}
