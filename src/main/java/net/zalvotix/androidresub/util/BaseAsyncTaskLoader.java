package net.zalvotix.androidresub.util;

import android.content.Context;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import java.io.IOException;

/**
 * Loader that runs loadResourceInBackground on a worker thread and keeps the last result, so a
 * restarted screen gets it again without a new load. An IOException is logged and delivered as a
 * null result.
 */
public abstract class BaseAsyncTaskLoader<T> extends AsyncTaskLoader<T> {

    private static final String TAG = "BaseAsyncTaskLoader";

    private T mResult;

    public BaseAsyncTaskLoader(Context context) {
        super(context);
    }

    public abstract T loadResourceInBackground() throws IOException;

    @Override
    public T loadInBackground() {
        try {
            return loadResourceInBackground();
        } catch (IOException e) {
            Log.e(TAG, null, e);
            return null;
        }
    }

    @Override
    public void deliverResult(T data) {
        if (isReset()) {
            return;
        }
        mResult = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mResult != null) {
            deliverResult(mResult);
        }
        if (takeContentChanged() || mResult == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        mResult = null;
    }
}
