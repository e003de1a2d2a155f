/*
 * Draws its image clipped to the shape of a mask drawable. onSizeChanged sizes the mask and the
 * layer bounds to the view. onDraw draws the mask into an offscreen layer, then draws the normal
 * image through a SRC_ATOP layer so it appears only where the mask has pixels.
 */
package net.zalvotix.androidresub.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import net.zalvotix.androidresub.R;

public class MaskedImageView extends AppCompatImageView {

    private RectF mBoundsRectF;
    private Drawable mMaskDrawable;
    private Rect mBoundsRect;
    private Paint mMaskedPaint;
    private Paint mCopyPaint;

    public MaskedImageView(Context context) {
        this(context, null);
    }

    public MaskedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public MaskedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }


    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Every construction sets up the mask and paints, and the size and draw
        // code rely on them.
        if (attrs != null) {
            context.obtainStyledAttributes(attrs, R.styleable.MaskedImageView).recycle();
        }

        mMaskedPaint = new Paint();
        mMaskedPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

        mCopyPaint = new Paint();

        mMaskDrawable = getResources()
                .getDrawable(R.drawable.mask_billboard);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mBoundsRect = new Rect(0, 0, w, h);
        mBoundsRectF = new RectF(mBoundsRect);

        mMaskDrawable.setBounds(mBoundsRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The outer layer keeps the compositing apart from what is already on the canvas;
        // restoring to its count merges both layers back.
        int saveCount = canvas.saveLayer(mBoundsRectF, mCopyPaint,
                Canvas.ALL_SAVE_FLAG);

        mMaskDrawable.draw(canvas);

        // The saveLayer overload without flags exists only from API 21, so older devices use the
        // flagged form.
        if (Build.VERSION.SDK_INT >= 21) {
            canvas.saveLayer(mBoundsRectF, mMaskedPaint);
        } else {
            canvas.saveLayer(mBoundsRectF, mMaskedPaint, Canvas.ALL_SAVE_FLAG);
        }
        // The image goes into the inner layer, and on restore SRC_ATOP keeps it only where the
        // mask is opaque.
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);

    }
}
