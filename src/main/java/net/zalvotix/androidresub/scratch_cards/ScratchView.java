/*
 * Implements a scratch-card image view: a foreground drawable supplied through reInitScratch is
 * painted into an offscreen bitmap when the view is sized, and that bitmap is drawn over the image
 * until the card is revealed. Touches arrive through tryScrap rather than onTouchEvent, and move
 * and up events extend an erase path that CLEAR-paints the offscreen bitmap. After each committed
 * stroke segment, a background task measures how much of the bitmap inside the image bounds is
 * cleared, and at 80% or more it marks the card revealed and notifies the Callback once. A looping
 * scratch sound plays during moves and stops on lift, on leaving the bounds or on detach.
 */
package net.zalvotix.androidresub.scratch_cards;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import java.nio.ByteBuffer;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.sounds.Sounds;

public class ScratchView extends AppCompatImageView {

    /**
     * Receives the single notification that scratching revealed the card; forceOpeningCard reveals
     * the card without calling it.
     */
    public interface Callback {
        void scratched(View v);
    }

    private static final String TAG = "ScratchView";
    /**
     * The erase stroke width is mEraseValue times this factor.
     */
    private static final float MULTIPLIER = 4f;
    /**
     * Minimum movement in pixels on either axis before a move extends the erase path.
     */
    private static final float TOUCH_TOLERANCE = 4f;
    private static final int ERASE_WIDTH = 10;


    /**
     * Last measured cleared fraction; a new measurement can only trigger the reveal if it differs
     * from this one.
     */
    private float mRevealPercent;
    private Callback mCallback;

    // Used to set an alpha value for the ScratchView
    private int mSplashAlpha = 0;
    /**
     * True from the first move until the next up, so that touchStart, which move calls on every
     * event, starts the erase path only once per gesture.
     */
    private boolean onTouchStart = false;

    /**
     * Once true, the scratch bitmap is no longer drawn, no further checks run and tryScrap
     * consumes touches without erasing.
     */
    private boolean isRevealed = false;

    /**
     * Number of reveal measurements in flight, guarded by synchronizing on this view.
     */
    private int mThreadCount = 0;

    /**
     * Returns the fraction of bytes in the bitmap's pixel data that are zero.
     */
    public static float getTransparentPixelPercent(Bitmap bit) {
        if (bit == null) {
            return 0f;
        }
        // The buffer is sized rowBytes times height so that copyPixelsToBuffer fits, including any
        // row padding.
        ByteBuffer byteBuffer = ByteBuffer.allocate(bit.getHeight() * bit.getRowBytes());
        bit.copyPixelsToBuffer(byteBuffer);
        byte[] array = byteBuffer.array();

        int transPixels = 0;
        for (byte b : array) {
            if (b == 0) {
                transPixels++;
            }
        }
        // A pixel cleared by the erase paint has all four ARGB_8888 bytes zero, so 400 zero bytes
        // out of 1000 gives 0.4.
        return (float) transPixels / array.length;
    }

    private boolean mIsStartScratch;

    public String getIdView() {
        return idView;
    }

    public void setIdView(String idView) {
        this.idView = idView;
    }

    private String idView;

    /**
     * Latest touch position relative to the view's top-left, written by tryScrap and read by
     * touchStart and touchMove.
     */
    private float x, y;
    /**
     * View bounds in parent coordinates, so tryScrap expects events in the parent's coordinate
     * space.
     */
    private RectF mRect;
    /**
     * Erase radius derived from the view size in onSizeChanged.
     */
    private int mEraseValue;

    public ScratchView(Context context) {
        super(context, null);
        init();
    }

    public ScratchView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ScratchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private Bitmap mScratchBitmap;
    private BitmapDrawable mForegroundDrawable;
    private Canvas mCanvas;
    private Path mTouchPath;
    private Paint mBitmapPaint;
    private Paint mErasePaint;
    private Path mErasePath;
    private Paint mGradientBgPaint;
    /**
     * Last point committed to the erase path.
     */
    private float mX;
    private float mY;

    private void init() {
        mTouchPath = new Path();
        mErasePaint = new Paint();
        mErasePath = new Path();
        mGradientBgPaint = new Paint();
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);

        mErasePaint.setStyle(Paint.Style.STROKE);
        mErasePaint.setStrokeCap(Paint.Cap.ROUND);
        // Clears the pixels under the stroke so the drawn path becomes see-through
        mErasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * Must run before the first onSizeChanged, which draws mForegroundDrawable without a null
     * check; a later call only shows after the next size change.
     */
    public void reInitScratch(Drawable drawable) {
        final Bitmap foreground = getBitmap(drawable);
        mForegroundDrawable = new BitmapDrawable(getResources(), foreground);
    }

    private Bitmap getBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        // Drawables reporting no intrinsic size are rasterised at 1x1 so createBitmap always gets
        // a positive size.
        width = width > 0 ? width : 1;
        int height = drawable.getIntrinsicHeight();
        height = height > 0 ? height : 1;

        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        // The drawable is stretched over the whole bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Gets the pixel bounds of the current Drawable being used by the ScratchView
     * in the format of
     * x1y1x2y2
     * top left then bottom right
     *
     * @return the corners of the image as {left, top, right, bottom}
     */
    public int[] getImageBounds() {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        // Content area inside the padding.
        int width = getWidth() - paddingLeft - paddingRight;
        int height = getHeight() - paddingBottom - paddingTop;

        int centerX = width / 2;
        int centerY = height / 2;

        Drawable d = getDrawable();

        int realHeight;
        int realWidth;

        final Rect bounds = d.getBounds();
        realWidth = d.getIntrinsicWidth();
        realHeight = d.getIntrinsicHeight();

        // Falls back to the drawable's current bounds when it has no intrinsic size; the drawable
        // must not be null.
        realWidth = realWidth > 0 ? realWidth : (bounds.right - bounds.left);
        realHeight = realHeight > 0 ? realHeight : (bounds.bottom - bounds.top);

        // if the bitmap is still bigger, just take the biggest it can be.
        realHeight = (realHeight > height) ? height : realHeight;
        realWidth = (realWidth > width) ? width : realWidth;

        final ImageView.ScaleType type = getScaleType();
        switch (type) {
            case CENTER:
                // Example: a 200x100 content area with an 80x40 drawable gives centre 100,50 and
                // the result {60, 30, 140, 70}.
                paddingLeft = centerX - realWidth / 2;
                paddingTop = centerY - realHeight / 2;
                break;

            case FIT_START:
                // The left padding stays as the left edge and the image is centred vertically.
                paddingTop = centerY - realHeight / 2;
                break;

            case FIT_END:
                paddingLeft = width - paddingRight - realWidth;
                paddingTop = centerY - realHeight / 2;
                break;

            default:
                // Every other scale type is treated as filling the whole content area starting at
                // the padding.
                realWidth = width;
                realHeight = height;
                break;
        }

        return new int[]{
                paddingLeft,
                paddingTop,
                paddingLeft + realWidth,
                paddingTop + realHeight
        };
    }

    private void checkRevealed() {
        if (isRevealed) {
            return;
        }

        // Without a callback no measurement is made at all.
        if (mCallback != null) {
            final int[] imageBounds = getImageBounds();
            final int x1 = imageBounds[0];
            final int y1 = imageBounds[1];
            final int x2 = imageBounds[2];
            final int y2 = imageBounds[3];

            // Limit the number of concurrent reveal checks
            synchronized (this) {
                // Allows at most two measurements in flight; extra segments are skipped rather
                // than queued.
                if (mThreadCount > 1) {
                    Log.d("Captcha", "Count greater than 1");
                    return;
                }
                mThreadCount++;
            }

            // The pixel scan runs off the main thread, and onPostExecute updates state back on the
            // main thread.
            new AsyncTask<Integer, Void, Float>() {
                @Override
                protected Float doInBackground(Integer... params) {
                    try {
                        final int x1 = params[0];
                        final int y1 = params[1];
                        final int x2 = params[2];
                        final int y2 = params[3];

                        final Bitmap src = mScratchBitmap;
                        // The last two parameters are the width and height, because execute passes
                        // x2 - x1 and y2 - y1.
                        Bitmap bm = Bitmap.createBitmap(src, x1, y1, x2, y2);

                        return getTransparentPixelPercent(bm);
                    } finally {
                        // Runs in finally so the counter drops even if the crop throws.
                        synchronized (ScratchView.this) {
                            mThreadCount--;
                        }
                    }
                }

                @Override
                public void onPostExecute(Float result) {
                    if (!isRevealed) {
                        final float oldPercent = mRevealPercent;
                        mRevealPercent = result;
                        // Example: a previous 0.75 and a new 0.82 sets isRevealed and fires the
                        // callback; isRevealed then blocks every later result.
                        if (oldPercent != result && result >= 0.8f) {
                            isRevealed = true;
                            mCallback.scratched(ScratchView.this);
                        }
                    }
                }
            }.execute(x1, y1, x2 - x1, y2 - y1);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // Touches are never handled here; a container must forward them to tryScrap.
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A fresh bitmap on every size change discards any scratching already done.
        mScratchBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mScratchBitmap);


        // Manually draw Foreground bitmap onto canvas
        Rect bounds = new Rect(0, 0, mScratchBitmap.getWidth(), mScratchBitmap.getHeight());
        mForegroundDrawable.setBounds(bounds);

        // Both gradient colours are 0, which is fully transparent.
        mGradientBgPaint.setShader(new LinearGradient(0, 0, 0, getHeight(), 0, 0, Shader.TileMode.REPEAT));
        mCanvas.drawRect(bounds, mGradientBgPaint);

        mForegroundDrawable.draw(mCanvas);

        mRect = new RectF(getLeft(), getTop(), getLeft() + w, getTop() + h);

        // Example: a 300x200 view gives max(20, 30) = 30 for the erase radius and a stroke width
        // of 120.
        mEraseValue = (int) Math.max((h / (ERASE_WIDTH * 1.0f)), (w / (ERASE_WIDTH * 1.0f)));
        mErasePaint.setStrokeWidth(mEraseValue * MULTIPLIER);
    }

    public void forceOpeningCard() {
        isRevealed = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Once revealed, only the underlying image and the splash overlay are drawn.
        if (!isRevealed) {
            // Scratch bitmap
            canvas.drawBitmap(mScratchBitmap, 0, 0, mBitmapPaint);
        }
        // Overlay with the splash colour (alpha 0 by default)
        canvas.drawColor(mSplashAlpha);
    }

    public void setSplashAlpha(int alpha) {
        // Keeps RGB at white and puts alpha in the top byte, so alpha 128 gives 0x80FFFFFF.
        mSplashAlpha = (alpha << 24) + 0xFFFFFF;
        Log.d(TAG, "setSplashAlpha: " + mSplashAlpha);
        invalidate();
    }

    /** Draws the touched path on the canvas */
    private void drawPath() {
        mErasePath.lineTo(mX, mY);
        // commit the path to our offscreen
        mCanvas.drawPath(mErasePath, mErasePaint);
        // kill this so we don't double draw
        mTouchPath.reset();

        // The path restarts at the committed point so the next segment continues from where this
        // one ended.
        mErasePath.reset();
        mErasePath.moveTo(mX, mY);
        // Each committed segment triggers a reveal measurement.
        checkRevealed();
    }

    private void touchUp() {
        onTouchStart = false;
        drawPath();
    }

    public void touchStart() {
        if (onTouchStart) return;
        onTouchStart = true;
        mErasePath.reset();
        mErasePath.moveTo(x, y);
        mX = x;
        mY = y;
    }

    private void touchMove() {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);

        // Example: moving 3 px on x and 5 px on y passes because y reaches the 4 px tolerance.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            mX = x;
            mY = y;
            drawPath();
        }

        mTouchPath.reset();
        mTouchPath.addCircle(mX, mY, mEraseValue, Path.Direction.CW);
    }

    public boolean tryScrap(MotionEvent event) {
        // to guarantee they're touching within the bounds.
        if (mRect.contains(event.getX(), event.getY())) {
            if (isRevealed) {
                return true;
            }

            // Converts parent coordinates into the offscreen bitmap's coordinates.
            x = event.getX() - mRect.left;
            y = event.getY() - mRect.top;

            // Only move and up events scratch, and the erase path starts on the first move; down
            // and other actions stop the sound and return false.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (!mIsStartScratch) {
                    mIsStartScratch = true;
                    // The sound is started once per scratch run and its stream id is kept so it
                    // can be stopped.
                    mSoundId = Sounds.getInstance(getContext()).tryRepeatSound(R.raw.scratch_loop);
                }

                move();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                up();
                stopScratchSounds();
            } else {
                stopScratchSounds();
                return false;
            }

            // Redraws so the newly cleared pixels show.
            invalidate();
            return true;
        } else {
            stopScratchSounds();
            return false;
        }
    }

    private int mSoundId;

    public void stopScratchSounds() {
        // Only stops a stream that tryScrap actually started.
        if (mIsStartScratch) {
            mIsStartScratch = false;
            Sounds.getInstance(getContext()).tryStopStream(mSoundId);
        }
    }

    public void move() {
        touchStart();
        touchMove();
    }

    public void up() {
        touchUp();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebuilds the scratch bitmap that onDetachedFromWindow recycled, reusing the current
        // size.
        if (mScratchBitmap != null && mScratchBitmap.isRecycled()
                && getWidth() > 0 && getHeight() > 0) {
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopScratchSounds();
        super.onDetachedFromWindow();

        // Clean up our resources to free up some memory.
        if (mScratchBitmap != null) {
            // The bitmap must not be drawn after this until onAttachedToWindow rebuilds it.
            mScratchBitmap.recycle();
        }
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

}
