/*
 * Abstract AsyncTask base that adds only a public no-argument constructor.
 */
package app.support;

import android.os.AsyncTask;

public abstract class PriorityAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    public PriorityAsyncTask() {
        super();
    }
}
