package net.zalvotix.androidresub.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import net.zalvotix.androidresub.R;

/**
 * Image control that writes its content description over its image, in the look of the
 * ControlWord style (read from it), for controls whose face is placeholder art and which the code
 * shows and hides itself (so the word goes with them).
 */
public class LabelledImageView extends AppCompatImageView {
    /** What is read from ControlWord, in ascending attribute id order as obtainStyledAttributes needs. */
    private static final int[] WORD_LOOK = {android.R.attr.textSize, android.R.attr.textStyle,
            android.R.attr.textColor, android.R.attr.background, android.R.attr.paddingLeft};

    private final Paint mText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBand = new Paint();
    private final int mPadding;

    public LabelledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray look = context.obtainStyledAttributes(R.style.ControlWord, WORD_LOOK);
        mText.setTextSize(look.getDimension(0, 0));
        mText.setTypeface(Typeface.defaultFromStyle(look.getInt(1, Typeface.NORMAL)));
        mText.setColor(look.getColor(2, 0));
        mBand.setColor(look.getColor(3, 0));
        mPadding = look.getDimensionPixelSize(4, 0);
        look.recycle();
        mText.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence word = getContentDescription();
        if (word == null) {
            return;
        }
        String text = word.toString();
        float x = getWidth() / 2f;
        float half = mText.measureText(text) / 2 + mPadding;
        Paint.FontMetrics metrics = mText.getFontMetrics();
        float baseline = getHeight() / 2f - (metrics.ascent + metrics.descent) / 2;
        canvas.drawRect(x - half, baseline + metrics.ascent, x + half, baseline + metrics.descent, mBand);
        canvas.drawText(text, x, baseline, mText);
    }
}
