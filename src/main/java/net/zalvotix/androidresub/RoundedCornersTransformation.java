/*
 * Glide calls transform with the decoded bitmap. It crops the largest centered square, paints it
 * through a clamped bitmap shader as a circle, and then strokes a ring inside the edge. getId
 * builds its key from the color, so Glide caches each border color separately.
 */
package net.zalvotix.androidresub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Crops the image to a square with fully rounded corners (a circle) and draws a border in the
 * given color, e.g. "#FFFFFF". The border is a twentieth of the side.
 */
public class RoundedCornersTransformation extends BitmapTransformation {

    private final String mColor;

    public RoundedCornersTransformation(Context context, String color) {
        super(context);
        mColor = color;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Side of the centered square crop: for a 300x200 image, size is 200, left is 50 and top
        // is 0.
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        int left = (toTransform.getWidth() - size) / 2;
        int top = (toTransform.getHeight() - size) / 2;

        // Reuses a pooled bitmap of the right size when one exists; otherwise a new one is made.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Shifting the shader by the crop offset puts the centered square at the canvas origin.
        // Without an offset the shader keeps its identity matrix.
        if (left != 0 || top != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-left, -top);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);

        float border = size / 20f;
        // A corner radius of half the side turns the rounded rectangle into a circle.
        float radius = size / 2f;
        canvas.drawRoundRect(new RectF(0, 0, size, size), radius, radius, paint);

        Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(border);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        borderPaint.setColor(Color.parseColor(mColor));
        // The stroke straddles its path, so the rectangle is inset by half the stroke width to
        // keep the whole ring inside the bitmap. For size 200, the border is 10, the inset 5 and
        // the ring radius 95.
        float inset = border / 2f;
        canvas.drawRoundRect(new RectF(inset, inset, size - inset, size - inset),
                radius - inset, radius - inset, borderPaint);
        return result;
    }

    @Override
    public String getId() {
        return "RoundedCornersTransformation(color=" + mColor + ")";
    }
}
