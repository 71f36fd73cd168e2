/*
 * Wraps AsyncTask so each task records itself in TaskRegistry under a random UUID while it runs
 * and removes itself when it delivers its result. Subclasses implement doWork on the worker thread
 * and onResult on the thread that owns uiHandler. onStart is an optional hook that runs before the
 * work starts.
 */
package d.i.a.task;

import android.os.AsyncTask;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.UUID;

public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> implements TaskStatus {

    public Handler uiHandler;
    public String taskId;

    public BaseAsyncTask() {
        taskId = UUID.randomUUID().toString();
    }

    @Override
    public boolean isRunning() {
        return getStatus() == Status.RUNNING;
    }

    @Override
    public final void onPostExecute(Result result) {
        // The entry is removed before onResult, so the registry no longer lists the task while its
        // result is handled.
        TaskRegistry.getInstance().registry.remove(taskId);
        onResult(result);
    }

    @Override
    public final void onPreExecute() {
        // The weak reference lets the registry hold the entry without keeping the task reachable.
        TaskRegistry.getInstance().registry.put(taskId, new WeakReference<TaskStatus>(this));
        // Created in onPreExecute, which AsyncTask runs on the thread that called execute, so
        // posts land on that thread's looper.
        uiHandler = new Handler();
        onStart();
    }

    @Override
    public final Result doInBackground(final Params... params) {
        final Result result = doWork(params);

        // AsyncTask skips onPostExecute for cancelled tasks, so it is posted by hand here to still
        // unregister the task and deliver the result.
        if (isCancelled()) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    onPostExecute(result);
                }
            });
        }

        return result;
    }

    public void onStart() {
        // EMPTY
    }

    public abstract Result doWork(Params... params);

    public abstract void onResult(Result result);
}
