package net.zalvotix.androidresub.ui.animation;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A path recorded as a list of {@link PathPoint}s, to be animated with {@link PathEvaluator}.
 */
public class AnimatorPath {

    private final ArrayList<PathPoint> mPoints = new ArrayList<>();

    public void moveTo(float x, float y) {
        mPoints.add(PathPoint.moveTo(x, y));
    }

    public void lineTo(float x, float y) {
        mPoints.add(PathPoint.lineTo(x, y));
    }

    /**
     * Cubic Bezier curve from the previous point to (x, y) with control points (c0X, c0Y) and
     * (c1X, c1Y).
     */
    public void curveTo(float c0X, float c0Y, float c1X, float c1Y, float x, float y) {
        mPoints.add(PathPoint.curveTo(c0X, c0Y, c1X, c1Y, x, y));
    }

    public Collection<PathPoint> getPoints() {
        return mPoints;
    }
}
