package net.zalvotix.androidresub;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/**
 * Runs request on a pool thread and delivers the result or the error to a listener on the main
 * thread. Unlike ProgressUseCase, the listener is held strongly, so lambdas and anonymous
 * listeners survive until the result arrives.
 */
public abstract class UseCase<Model> {

    private final Handler uiThreadHandler = new Handler(Looper.getMainLooper());

    private Task task;

    public void execute(Listener<Model> listener) {
        // Only the latest listener gets a result; a running task is cancelled first.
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
     * True from execute until the result has been delivered or the task was cancelled.
     */
    public boolean isInProgress() {
        return task != null && !task.isCancelled() && task.getStatus() != AsyncTask.Status.FINISHED;
    }

    /**
     * Called on a background thread.
     */
    protected abstract Model request() throws IOException;

    /**
     * An interrupted (cancelled) worker drops the runnable.
     */
    protected void postToUiThread(Runnable runnable) {
        if (Thread.interrupted()) {
            return;
        }
        uiThreadHandler.post(runnable);
    }

    class Result {
        Model model;
        Throwable error;
    }

    class Task extends AsyncTask<Void, Void, Result> {

        private final Listener<Model> listener;

        Task(Listener<Model> listener) {
            this.listener = listener;
        }

        @Override
        protected Result doInBackground(Void... voids) {
            final Result result = new Result();
            try {
                result.model = request();
            } catch (Throwable throwable) {
                result.error = throwable;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Result result) {
            if (listener != null) {
                listener.onResult(result.model, result.error);
            }
        }
    }

    public interface Listener<Model> {
        void onResult(Model model, Throwable throwable);
    }
}
