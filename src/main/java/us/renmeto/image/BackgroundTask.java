package us.renmeto.image;

import android.os.AsyncTask;

/**
 * An AsyncTask whose work is doInBackground2, run on the thread pool where the platform allows.
 */
public abstract class BackgroundTask extends AsyncTask<Object, Object, Object> {

    protected abstract Object doInBackground2();

    @Override
    protected final Object doInBackground(Object... params) {
        return doInBackground2();
    }

    public final void execute2(Object... params) {
        if (Compat.canExecuteOnExecutor()) executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        else execute(params);
    }
}
