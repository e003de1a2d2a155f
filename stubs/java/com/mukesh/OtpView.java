// Stand-in for the OtpView library (not served by the registries this build uses): an EditText
// for a one-time code. The code is shown as plain text; the cell size and spacing it is given
// only set the view's minimum size, room for ITEM_COUNT cells side by side.
package com.mukesh;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class OtpView extends AppCompatEditText {
    // The app's verification codes have four digits.
    private static final int ITEM_COUNT = 4;

    private int mItemWidth;
    private int mItemHeight;
    private int mItemSpacing;

    public OtpView(Context context) {
        super(context);
    }

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OtpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setItemWidth(int itemWidth) {
        mItemWidth = itemWidth;
        updateMinSize();
    }

    public void setItemHeight(int itemHeight) {
        mItemHeight = itemHeight;
        updateMinSize();
    }

    public void setItemSpacing(int itemSpacing) {
        mItemSpacing = itemSpacing;
        updateMinSize();
    }

    private void updateMinSize() {
        setMinWidth(ITEM_COUNT * mItemWidth + (ITEM_COUNT - 1) * mItemSpacing);
        setMinHeight(mItemHeight);
    }
}
