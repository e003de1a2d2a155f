/*
 * Interpolates between two path points for a property animator. The segment type and any control
 * points are read from the end point, and the start point gives only the starting coordinates. The
 * result is always a fresh point created with moveTo.
 */
package net.zalvotix.androidresub.ui.animation;

import android.animation.TypeEvaluator;

public class PathEvaluator implements TypeEvaluator<PathPoint> {
    @Override
    public PathPoint evaluate(float t, PathPoint startValue, PathPoint endValue) {
        float x;
        float y;
        // operation 2: cubic curve
        if (endValue.mOperation == 2) {
            // B(t) = P0 * (1-t)^3 + 3 * P1 * t * (1-t)^2 + 3 * P2 * t^2 * (1-t) + P3 * t^3
            float oneMinusT = 1 - t;
            // At t = 0.5 the four weights are 1/8, 3/8, 3/8 and 1/8, so the two control points
            // pull hardest at mid-curve.
            x =
                    startValue.mX * oneMinusT * oneMinusT * oneMinusT
                    + endValue.mControl0X * 3 * t   * oneMinusT * oneMinusT
                    + endValue.mControl1X * 3 * t   * t         * oneMinusT
                    + endValue.mX         *         t * t * t;

            y =
                    startValue.mY * oneMinusT * oneMinusT * oneMinusT
                    + endValue.mControl0Y * 3 * t   * oneMinusT * oneMinusT
                    + endValue.mControl1Y * 3 * t   * t         * oneMinusT
                    + endValue.mY         *         t * t * t;

        // operation 1: straight line
        } else if (endValue.mOperation == 1) {
            // Linear interpolation; from x = 0 to x = 10 at t = 0.5 gives 5.
            x = startValue.mX + t * (endValue.mX - startValue.mX);
            y = startValue.mY + t * (endValue.mY - startValue.mY);
        } else {
            // Any other operation, such as a plain move, jumps straight to the end point with no
            // interpolation.
            x = endValue.mX;
            y = endValue.mY;
        }
        return PathPoint.moveTo(x, y);
    }
}
