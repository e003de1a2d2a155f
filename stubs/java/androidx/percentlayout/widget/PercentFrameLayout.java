// Stand-in for androidx.percentlayout (not served by the registries this build uses): a
// FrameLayout whose children may take a fraction of its width or height.
package androidx.percentlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class PercentFrameLayout extends FrameLayout {

    public PercentFrameLayout(Context context) {
        super(context);
    }

    public PercentFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Children whose LayoutParams carry a width or height percent (0..1) get that fraction of
     * this layout's size, less its padding, before the normal FrameLayout measuring.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLayoutParams() instanceof LayoutParams) {
                LayoutParams params = (LayoutParams) child.getLayoutParams();
                PercentLayoutInfo info = params.getPercentLayoutInfo();
                if (info.widthPercent >= 0) {
                    params.width = (int) (width * info.widthPercent);
                }
                if (info.heightPercent >= 0) {
                    params.height = (int) (height * info.heightPercent);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Fractions of the parent's size; a negative value means "not set".
     */
    public static class PercentLayoutInfo {
        public float widthPercent = -1f;
        public float heightPercent = -1f;
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        private final PercentLayoutInfo mPercentLayoutInfo = new PercentLayoutInfo();

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public PercentLayoutInfo getPercentLayoutInfo() {
            return mPercentLayoutInfo;
        }
    }
}
