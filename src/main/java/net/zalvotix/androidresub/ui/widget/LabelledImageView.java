package net.zalvotix.androidresub.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image control that writes its content description over its image, white on a dark band as the
 * ControlWord style does, for controls whose face is placeholder art and which the code shows and
 * hides itself (so the word goes with them).
 */
public class LabelledImageView extends AppCompatImageView {
    private final Paint mText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBand = new Paint();

    public LabelledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mText.setColor(Color.WHITE);
        mText.setTypeface(Typeface.DEFAULT_BOLD);
        mText.setTextAlign(Paint.Align.CENTER);
        mText.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getResources().getDisplayMetrics()));
        mBand.setColor(0xB3000000);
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
        float half = mText.measureText(text) / 2 + 2 * getResources().getDisplayMetrics().density;
        Paint.FontMetrics metrics = mText.getFontMetrics();
        float baseline = getHeight() / 2f - (metrics.ascent + metrics.descent) / 2;
        canvas.drawRect(x - half, baseline + metrics.ascent, x + half, baseline + metrics.descent, mBand);
        canvas.drawText(text, x, baseline, mText);
    }
}
