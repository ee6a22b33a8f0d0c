package us.renmeto.image;

import android.os.AsyncTask;

/**
 * An AsyncTask whose work is runInBackground, run on the thread pool where the platform allows.
 */
public abstract class BackgroundTask extends AsyncTask<Object, Object, Object> {

    protected abstract Object runInBackground();

    @Override
    protected final Object doInBackground(Object... params) {
        return runInBackground();
    }

    public final void executeParallel(Object... params) {
        if (Compat.canExecuteOnExecutor()) executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        else execute(params);
    }
}
