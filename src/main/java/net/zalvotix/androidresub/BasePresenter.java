package net.zalvotix.androidresub;

/**
 * A presenter outlives its view: attach and detach follow the view, dispose ends running work and
 * onDestroy is called when the owning screen is destroyed.
 */
public interface BasePresenter<V extends BaseView> {

    void attach(V view);

    void detach();

    void dispose();

    void onDestroy();
}
