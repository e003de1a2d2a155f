package net.zalvotix.androidresub.ui.animation;

/**
 * One point of an {@link AnimatorPath}. The operation tells {@link PathEvaluator} how to reach
 * this point from the previous one: jump, straight line or cubic curve through two control points.
 */
public class PathPoint {
    static final int MOVE = 0;
    static final int LINE = 1;
    static final int CURVE = 2;

    float mX, mY;
    float mControl0X, mControl0Y;
    float mControl1X, mControl1Y;
    int mOperation;

    private PathPoint(int operation, float x, float y) {
        mOperation = operation;
        mX = x;
        mY = y;
    }

    private PathPoint(float c0X, float c0Y, float c1X, float c1Y, float x, float y) {
        this(CURVE, x, y);
        mControl0X = c0X;
        mControl0Y = c0Y;
        mControl1X = c1X;
        mControl1Y = c1Y;
    }

    public static PathPoint moveTo(float x, float y) {
        return new PathPoint(MOVE, x, y);
    }

    public static PathPoint lineTo(float x, float y) {
        return new PathPoint(LINE, x, y);
    }

    public static PathPoint curveTo(float c0X, float c0Y, float c1X, float c1Y, float x, float y) {
        return new PathPoint(c0X, c0Y, c1X, c1Y, x, y);
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }
}
