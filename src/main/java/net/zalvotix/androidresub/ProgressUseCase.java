package net.zalvotix.androidresub;

import android.os.AsyncTask;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Runs request on a pool thread and delivers progress and the result to a listener on the main
 * thread.
 */
public abstract class ProgressUseCase<Model> {

    private AsyncTask<Void, Float, Result> task;

    public void execute(Listener<Model> listener) {
        // Cancelling the earlier task with cancel(true) stops its onPostExecute, so only the
        // latest listener gets a result.
        dispose();
        task = new Task(listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void dispose() {
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }
    }

    /**
     * Called on a background thread; report progress through the given listener.
     */
    protected abstract Model request(ProgressListener progressListener) throws IOException;

    class Result {
        Model model;
        Throwable error;
    }

    class Task extends AsyncTask<Void, Float, Result> {

        /**
         * Held weakly; if the listener is collected, progress and the result are dropped.
         */
        private final WeakReference<Listener<Model>> listenerRef;

        Task(Listener<Model> listener) {
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        protected void onProgressUpdate(Float... values) {
            final Listener<Model> listener = listenerRef.get();
            if (listener != null) {
                listener.onProgress(values[0]);
            }
        }

        @Override
        protected Result doInBackground(Void... voids) {
            final Result result = new Result();
            try {
                result.model = request((progress) -> publishProgress(progress));
            } catch (Throwable throwable) {
                result.error = throwable;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Result result) {
            final Listener<Model> listener = listenerRef.get();
            if (listener != null) {
                listener.onResult(result.model, result.error);
            }
        }
    }

    public interface ProgressListener {
        void onProgress(float progress);
    }

    public interface Listener<Model> {
        void onProgress(float progress);
        void onResult(Model model, Throwable throwable);
    }

}
