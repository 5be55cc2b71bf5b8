/*
 * Relative layout that forces its height to four fifths of its measured width and writes both
 * sizes into its own layout params.
 */
package com.jallerel.divineapp.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class TextboardRelativeLayout extends RelativeLayout {
    public TextboardRelativeLayout(Context context) {
        super(context);
    }

    public TextboardRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextboardRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured here against the original height spec, before the height is
        // changed below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = width * 4 / 5;
        setMeasuredDimension(width, height);
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        params.height = height;
        // Storing the sizes in the layout params hands the parent exact dimensions;
        // getLayoutParams must be non-null, so the view needs a parent first.
        setLayoutParams(params);
    }
}
