package net.zalvotix.androidresub;

/**
 * Marker for views that a {@link BasePresenter} attaches to.
 */
public interface BaseView {
}
