/*
 * Consumes every touch it receives, so the view it is set on swallows them all.
 */
package net.zalvotix.androidresub.scratch_cards;

import android.view.MotionEvent;
import android.view.View;

public class EmptyOnTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        return true;
    }
}
