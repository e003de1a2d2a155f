/*
 * Scales a view to fit a container, either its parent or the screen, keeping its width-to-height
 * ratio. It rewrites the view's layout params and requests layout. The source size comes from
 * layout params, the drawable's intrinsic size or the view's current size. Every entry point ends
 * in the five-argument fitViewToContainer, which returns the scale it used.
 */
package net.zalvotix.androidresub.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

public class LayoutUtils {

    public static final String TAG = "LayoutUtils";
    public static final float APPLE_IMAGE_MULTIPLIER = 2.0f;

    public static float fitFixedRatioViewToContainer(final View view) {
        return fitViewToContainer(view, view.getLayoutParams().width, view.getLayoutParams().height);
    }

    /**
     * Returns 0 when there is no view or drawable, so callers can tell that nothing was resized.
     */
    public static float fitImageViewToContainer(final ImageView iv) {
        float scale = 0;
        if (iv != null && iv.getDrawable() != null) {
            if (iv.getDrawable() != null) {
                float height = iv.getDrawable().getIntrinsicHeight();
                float width = iv.getDrawable().getIntrinsicWidth();
                scale = fitViewToContainer(iv, width, height);
            }
        }
        return scale;
    }


    public static void fitImageViewToContainerNew(final ImageView iv) {


        // Posting defers the fit until after layout, when the parent has been measured; before
        // that its width and height can still be 0.
        iv.post(new Runnable() {
            @Override
            public void run() {

                if (iv != null && iv.getDrawable() != null) {
                    if (iv.getDrawable() != null) {
                        float height = iv.getDrawable().getIntrinsicHeight();
                        float width = iv.getDrawable().getIntrinsicWidth();
                        fitViewToContainer(iv, width, height);
                    }
                }
            }
        });
    }

    public static float fitFixedRatioViewToScreen(final View view, final Activity act) {
        DisplayMetrics metrics = DisplayUtils.getMetrics(act);
        return fitViewToContainer(view, view.getWidth(), view.getHeight(), metrics.widthPixels, metrics.heightPixels);
    }

    private static float fitViewToContainer(final View view, float width, float height) {
        if (view != null) {
            // get parent
            View container = (View) view.getParent();
            if (container != null) {
                float containerHeight = container.getHeight();
                float containerWidth = container.getWidth();
                return fitViewToContainer(view, width, height, containerWidth, containerHeight);
            }
        }
        // Without a view or a parent nothing changes and 1 is returned.
        return 1.0f;
    }

    private static float fitViewToContainer(final View view, float width, float height, float containerWidth, float containerHeight) {
        float ratio = width / height;
        float containerRatio = containerWidth / containerHeight;
        // A source wider than the container is fitted to the container's width, any other to its
        // height, so both sides end up inside. Example: 200x100 in 300x300 gives ratios 2 and 1,
        // scale 300/200 = 1.5, size 300x150.
        float scale = ratio > (containerRatio) ? containerWidth / (width) : containerHeight / (height);

        view.getLayoutParams().width = (int) (width * scale);
        view.getLayoutParams().height = (int) (height * scale);

        view.requestLayout();
        return scale;
    }

}
