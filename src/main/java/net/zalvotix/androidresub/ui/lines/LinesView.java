/*
 * Draws one of thirty coloured polylines on the view, either shown plainly or pulsed together with
 * a matching ball image. Line colours are read from colour resources when the view is built; ball
 * bitmaps and pixel paths are rebuilt in onSizeChanged from the fractional coordinates in
 * lineWeights, so drawing needs a laid-out view. show and the animators from getAnimator both set
 * curLine and state, and onDraw branches on them. SHOW draws the chosen line over faded earlier
 * lines; ANIM draws the ball and the line at the animated alpha. Only one animator at a time is
 * held in currentAnimator, and starting another or calling show cancels the previous one first.
 */
package net.zalvotix.androidresub.ui.lines;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LinesView extends View {
    /**
     * Values of state that onDraw branches on; EMPTY draws nothing, and the field starts at -1,
     * which is EMPTY.
     */
    private static final int SHOW = 0;
    private static final int ANIM = 1;
    private static final int EMPTY = -1;
    /**
     * Alpha out of 255 (about 26% opacity) used for the lines before the current one in SHOW mode.
     */
    private static final int TRANSPARENT_ALPHA = 66;
    /**
     * The ball is scaled to 3/32 of the view height and 1/16 of its width, e.g. 60x60 px on a
     * 960x640 view.
     */
    private static final float BALL_HEIGHT_WEIGHT = 0.09375f;
    private static final float BALL_WIDTH_WEIGHT = 0.0625f;
    private static final float PAINT_SIZE_WEIGHT = 0.0125f; //дополнительные 20% к height / 16
    /**
     * Sizes every per-line array and sets the valid index range 0..29 checked by show and
     * getAnimator.
     */
    private static final int LINES_AMOUNT = 30;
    private static final String PROPERTY_ALPHA = "PROPERTY_ALPHA";
    private static final long ANIMATION_DURATION = 1000;
    /**
     * With REVERSE mode, 4 repeats give 5 passes of 1000 ms each, so alpha runs 0→255→0→255→0→255
     * over 5 seconds before the end callback clears the view.
     */
    private static final int ANIMATION_REPEAT_COUNT = 4;
    private static final String COLOR_RES_TYPE = "color";
    private static final String DRAWABLE_RES_TYPE = "drawable";
    private static final String LINE_TAG = "line";
    private static final String BALL_TAG = "ball";
    /**
     * A single static holder animating an int from 0 to 255 under the PROPERTY_ALPHA key, set on
     * every animator that getAnimator creates.
     */
    private static final PropertyValuesHolder propertyRadius = PropertyValuesHolder.ofInt(PROPERTY_ALPHA, 0, 255);

    private final Bitmap[] ballBmps = new Bitmap[LINES_AMOUNT];
    private final int[] colors;
    private final Paint ballPaint = new Paint();
    private final Paint paint = new Paint();
    private ValueAnimator currentAnimator;
    private int curLine = 0;
    /**
     * Current alpha for ANIM drawing, written by the update listener and read by animLine.
     */
    private int alpha;
    private @State
    int state = -1;
    /**
     * Both rectangles are rebuilt: ballSrc on each size change and ballDst on each animation
     * start; they stay null until then.
     */
    private Rect ballDst;
    private Rect ballSrc;
    /**
     * Per-line vertical position of the ball as a fraction of the free height (view height minus
     * ball height), indexed like lineWeights.
     */
    private float[] ballWeights = new float[]{0.46f, 0.21f, 0.72f, 0.21f, 0.72f, 0.46f,
            0.46f, 0.21f, 0.72f, 0.46f, 0.21f, 0.21f,
            0.72f, 0.21f, 0.72f, 0.46f, 0.47f, 0.21f,
            0.72f, 0.21f, 0.72f, 0.46f, 0.46f, 0.20f,
            0.71f, 0.72f, 0.20f, 0.21f, 0.72f, 0.72f};
    private float[][] lineWeights = new float[][]{
//1
            {0.09375f, 0.453125f, 0.90625f, 0.453125f},
//2
            {0.09375f, 0.221875f, 0.90625f, 0.221875f},
//3
            {0.09375f, 0.6890625f, 0.90625f, 0.6890625f},
//4
            {0.09375f, 0.221875f,
                    0.18333334f, 0.221875f,
                    0.5f, 0.69375f,
                    0.81666666f, 0.221875f,
                    0.81666666f, 0.221875f,
                    0.90625f, 0.221875f},
//5
            {0.09375f, 0.6890625f,
                    0.17395833f, 0.6890625f,
                    0.5f, 0.2125f,
                    0.82604164f, 0.6890625f,
                    0.90625f, 0.6890625f},
//6
            {0.09375f, 0.453125f,
                    0.17234042f, 0.453125f,
                    0.33125f, 0.2234375f,
                    0.66875f, 0.2234375f,
                    0.82765955f, 0.453125f,
                    0.90625f, 0.453125f},
//7
            {0.09375f, 0.453125f,
                    0.17291667f, 0.453125f,
                    0.33541667f, 0.6875f,
                    0.6645833f, 0.6875f,
                    0.82708335f, 0.453125f,
                    0.90625f, 0.453125f},

//8
            {0.09375f, 0.221875f,
                    0.340625f, 0.221875f,
                    0.67291665f, 0.6890625f,
                    0.90625f, 0.6890625f},
//9
            {0.09375f, 0.6890625f,
                    0.340625f, 0.6890625f,
                    0.67291665f, 0.221875f,
                    0.90625f, 0.221875f},
//10
            {0.09375f, 0.4515625f,
                    0.16979167f, 0.4515625f,
                    0.33645833f, 0.21875f,
                    0.66770834f, 0.68125f,
                    0.82916665f, 0.45f,
                    0.90625f, 0.45f},

//11
            {0.09375f, 0.221875f,
                    0.16979167f, 0.221875f,
                    0.33645833f, 0.6890625f,
                    0.49583334f, 0.6890625f,
                    0.67291665f, 0.221875f,
                    0.8197917f, 0.4578125f,
                    0.90625f, 0.4578125f},
//12
            {0.09375f, 0.221875f,
                    0.16979167f, 0.221875f,
                    0.33125f, 0.4546875f,
                    0.66875f, 0.4546875f,
                    0.83020836f, 0.221875f,
                    0.90625f, 0.221875f},
//13
            {0.09375f, 0.6890625f,
                    0.18020834f, 0.6890625f,
                    0.33541667f, 0.45625f,
                    0.6645833f, 0.45625f,
                    0.8197917f, 0.6890625f,
                    0.90625f, 0.6890625f},
//14
            {0.09375f, 0.21875f,
                    0.18020834f, 0.21875f,
                    0.32604167f, 0.4671875f,
                    0.5f, 0.21875f,
                    0.67395836f, 0.4671875f,
                    0.8197917f, 0.21875f,
                    0.90625f, 0.21875f},
//15
            {0.09375f, 0.6875f,
                    0.16875f, 0.6875f,
                    0.33541667f, 0.4515625f,
                    0.5f, 0.6875f,
                    0.6645833f, 0.4515625f,
                    0.83125f, 0.6875f,
                    0.90625f, 0.6875f},
//16
            {0.09375f, 0.453125f,
                    0.31458333f, 0.453125f,
                    0.5f, 0.21875f,
                    0.68541664f, 0.453125f,
                    0.90625f, 0.453125f},

//17
            {0.09375f, 0.4609375f,
                    0.33645833f, 0.4609375f,
                    0.5f, 0.675f,
                    0.6635417f, 0.4609375f,
                    0.90625f, 0.4609375f},
//18
            {0.09375f, 0.221875f,
                    0.334375f, 0.221875f,
                    0.5f, 0.690625f,
                    0.665625f, 0.221875f,
                    0.90625f, 0.221875f},
//19
            {0.09375f, 0.6890625f,
                    0.334375f, 0.6890625f,
                    0.5f, 0.215625f,
                    0.665625f, 0.6890625f,
                    0.90625f, 0.6890625f},
//20
            {0.09375f, 0.2234375f,
                    0.17291667f, 0.2234375f,
                    0.33333334f, 0.6875f,
                    0.6666667f, 0.6875f,
                    0.82708335f, 0.2234375f,
                    0.90625f, 0.2234375f},

//21
            {0.09375f, 0.6890625f,
                    0.17291667f, 0.6890625f,
                    0.3375f, 0.225f,
                    0.6625f, 0.225f,
                    0.82708335f, 0.6890625f,
                    0.90625f, 0.6890625f},
//22
            {0.09375f, 0.453125f,
                    0.17291667f, 0.453125f,
                    0.34375f, 0.68125f,
                    0.5f, 0.228125f,
                    0.65625f, 0.68125f,
                    0.82708335f, 0.453125f,
                    0.90625f, 0.453125f},

//23
            {0.09375f, 0.4453125f,
                    0.1875f, 0.4453125f,
                    0.340625f, 0.228125f,
                    0.5f, 0.675f,
                    0.659375f, 0.228125f,
                    0.8125f, 0.4453125f,
                    0.90625f, 0.4453125f},

//24
            {0.09375f, 0.2203125f,
                    0.17395833f, 0.2203125f,
                    0.33854166f, 0.69375f,
                    0.5f, 0.2203125f,
                    0.6614583f, 0.69375f,
                    0.82604164f, 0.2203125f,
                    0.90625f, 0.2203125f},
//25
            {0.09375f, 0.68125f,
                    0.17395833f, 0.68125f,
                    0.33854166f, 0.2359375f,
                    0.5f, 0.68125f,
                    0.6614583f, 0.2359375f,
                    0.82604164f, 0.68125f,
                    0.90625f, 0.68125f},

//26
            {0.09375f, 0.690625f,
                    0.159375f, 0.690625f,
                    0.33854166f, 0.21875f,
                    0.66875f, 0.690625f,
                    0.846875f, 0.21875f,
                    0.90833336f, 0.21875f},
//27
            {0.09375f, 0.21875f,
                    0.171875f, 0.21875f,
                    0.33541667f, 0.6875f,
                    0.6666667f, 0.21875f,
                    0.828125f, 0.6875f,
                    0.90833336f, 0.6875f},

//28
            {0.09375f, 0.2203125f,
                    0.15f, 0.2203125f,
                    0.34583333f, 0.6875f,
                    0.50208336f, 0.453125f,
                    0.65416664f, 0.6875f,
                    0.85729164f, 0.2203125f,
                    0.90833336f, 0.2203125f},
//29
            {0.09375f, 0.6890625f,
                    0.159375f, 0.6890625f,
                    0.33125f, 0.2203125f,
                    0.5f, 0.4578125f,
                    0.66875f, 0.2203125f,
                    0.840625f, 0.6890625f,
                    0.90833336f, 0.6890625f},
//30
            {0.09375f, 0.690625f,
                    0.17395833f, 0.690625f,
                    0.48020834f, 0.2203125f,
                    0.68333334f, 0.2203125f,
                    0.83020836f, 0.4609375f,
                    0.90833336f, 0.4609375f},};
    /**
     * Pixel paths built from lineWeights in onSizeChanged; entries are null until the first
     * layout.
     */
    private Path[] linePaths = new Path[LINES_AMOUNT];

    /**
     * Kept as one field so the same instance can be removed from an animator when it is replaced
     * or finishes; each frame copies the animated alpha and redraws.
     */
    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            alpha = (int) animator.getAnimatedValue(PROPERTY_ALPHA);
            invalidate();
        }
    };


    public LinesView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources res = getResources();
        // Colours are looked up as resources named line1..line30 of the app package; a missing
        // name gives identifier 0, which getColor rejects by throwing.
        colors = new int[LINES_AMOUNT];

        String appPkgName = context.getApplicationContext().getPackageName();
        for (int i = 0; i < colors.length; ++i) {
            int colorIndex = i + 1;
            colors[i] = res.getColor(res.getIdentifier(LINE_TAG + colorIndex, COLOR_RES_TYPE, appPkgName));
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true); //сглаживание

        ballPaint.setAntiAlias(true);
    }

    /**
     * Builds an animator for the line at index but does not start it; the caller starts it, and
     * only then does the listener take over the view's state.
     */
    public Animator getAnimator(final int index) {
        // An index outside 0..LINES_AMOUNT-1 is rejected before any animator is made.
        if (index < 0 || index >= LINES_AMOUNT)
            throw new IllegalStateException();

        ValueAnimator animator = new ValueAnimator();
        animator.setValues(propertyRadius);
        animator.setDuration(ANIMATION_DURATION);
        animator.setRepeatCount(ANIMATION_REPEAT_COUNT);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Takes over the view when this animator starts, not when it is created, so
                // several animators can be built up front and started one after another.
                ValueAnimator animator = (ValueAnimator) animation;
                if (currentAnimator != null) { //если ранее анимировали линию, то необходимо прервать анимацию
                    currentAnimator.removeUpdateListener(animatorUpdateListener);
                    if (currentAnimator.isRunning()) {
                        // Cancelling runs the old animator's finish with currentAnimator still
                        // pointing at it, which sets state to EMPTY; the assignments below must
                        // come after this so ANIM wins.
                        currentAnimator.cancel();
                    }
                }

                curLine = index;
                state = ANIM;
                currentAnimator = animator;
                animator.addUpdateListener(animatorUpdateListener);

                int widthBall = (int) (getWidth() * BALL_WIDTH_WEIGHT);
                int heightBall = (int) (getHeight() * BALL_HEIGHT_WEIGHT);

                float xFactor = ballWeights[curLine];
                ballDst = new Rect(0, (int) ((getHeight() - heightBall) * xFactor),
                        widthBall, (int) ((getHeight() - heightBall) * xFactor) + heightBall);

                // Sets alpha from the animator at once so the first frame does not reuse an alpha
                // left over from an earlier line.
                alpha = (int) animator.getAnimatedValue(PROPERTY_ALPHA);
                invalidate();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                finish(animation);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                finish(animation);
            }

            private void finish(Animator animation) {
                ValueAnimator animator = (ValueAnimator) animation;
                // Android calls cancel and then end on a cancelled animator, so finish can run
                // twice; the identity check makes the second call, or a call from an animator
                // already replaced, do nothing.
                if (currentAnimator != null && currentAnimator == animator) {
                    currentAnimator.removeUpdateListener(animatorUpdateListener);
                    currentAnimator = null;
                    state = EMPTY;
                    invalidate();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        return animator;
    }

    /**
     * Shows the line at index statically with the faded earlier lines, after stopping any
     * animation; the index range is checked as in getAnimator.
     */
    public void show(final int index) {
        if (index < 0 || index >= LINES_AMOUNT)
            throw new IllegalStateException();

        if (currentAnimator != null) { //если ранее анимировали линию, то необходимо прервать анимацию
            currentAnimator.removeUpdateListener(animatorUpdateListener);
            if (currentAnimator.isRunning()) {
                // This cancel runs finish, which sets state to EMPTY, so state is set to SHOW only
                // afterwards.
                currentAnimator.cancel();
            }
            currentAnimator = null;
        }
        state = SHOW;
        curLine = index;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Rebuilds every size-dependent object: stroke width, ball bitmaps and pixel paths, so
        // nothing drawn depends on an old size.
        super.onSizeChanged(w, h, oldw, oldh);
        //освобождаем старую память
        for (Bitmap bmp : ballBmps) {
            if (bmp != null)
                bmp.recycle();
        }

        // Stroke width scales with height, e.g. 640 px high gives 8 px.
        paint.setStrokeWidth(getHeight() * (PAINT_SIZE_WEIGHT));
        Resources res = getResources();
        Path path;
        String appPkgName = getContext().getApplicationContext().getPackageName();
        for (int i = 0; i < LINES_AMOUNT; ++i) {
            int ballIndex = i + 1;
            // Ball images are drawable resources named ball1..ball30, decoded down towards the
            // ball's on-screen size so full-size images are not held in memory.
            int drwId = res.getIdentifier(BALL_TAG + ballIndex, DRAWABLE_RES_TYPE, appPkgName);
            ballBmps[i] = BitmapUtil.decodeSampledBitmapFromResource(res, drwId, (int) (w * BALL_WIDTH_WEIGHT), (int) (h * BALL_HEIGHT_WEIGHT));
            float[] currentWeights = lineWeights[i];
            path = new Path();
            path.moveTo(currentWeights[0] * getWidth(), currentWeights[1] * getHeight());
            for (int j = 2; j < currentWeights.length; j += 2) {
                path.lineTo(currentWeights[j] * getWidth(), currentWeights[j + 1] * getHeight());
            }
            linePaths[i] = path;
        }

        // The first bitmap's size is used as the source rectangle for every ball, so all ball
        // drawables are expected to decode to the same dimensions.
        int widthBall = ballBmps[0].getWidth();
        int heightBall = ballBmps[0].getHeight();
        ballSrc = new Rect(0, 0, widthBall, heightBall);
    }

    private void changeLine(Canvas canvas) {
        for (int i = 0; i < curLine; ++i) {
            int argb = Color.argb(TRANSPARENT_ALPHA, Color.red(colors[i]), Color.green(colors[i]), Color.blue(colors[i]));
            paint.setColor(argb);
            canvas.drawPath(linePaths[i], paint);
        }
        paint.setColor(colors[curLine]);
        canvas.drawPath(linePaths[curLine], paint);
    }

    /**
     * Draws the current ball and line with the same animated alpha so they fade in and out
     * together; the line keeps its RGB and takes alpha from the animator.
     */
    private void animLine(Canvas canvas) {
        //запрашиваем битмап для кадра
        Bitmap frame = ballBmps[curLine];
        //устанавливаем альфа-канал
        ballPaint.setAlpha(alpha);
        //рисуем кадр
        canvas.drawBitmap(frame, ballSrc, ballDst, ballPaint);
        //рисуем линию
        int argb = Color.argb(alpha, Color.red(colors[curLine]), Color.green(colors[curLine]), Color.blue(colors[curLine]));
        paint.setColor(argb);
        canvas.drawPath(linePaths[curLine], paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // EMPTY, and the initial -1, reach the default branch and draw nothing.
        switch (state) {
            case SHOW:
                changeLine(canvas);
                break;
            case ANIM:
                animLine(canvas);
                break;
            default:
                break;
        }
    }

    /**
     * Clears the drawing without touching any running animator, which keeps updating alpha but is
     * not drawn until it or show sets state again.
     */
    public void setEmpty() {
        state = EMPTY;
        invalidate();
    }

    public boolean isEmpty() {
        // Reports true in every state except SHOW, so a line being animated counts as empty.
        return state == EMPTY || state == ANIM;
    }

    /**
     * Marker annotation for the state field, kept only in source; it has no members and does not
     * restrict the values.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface State {
    }
}
