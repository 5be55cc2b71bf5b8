/*
 * Image view whose height is always a third of its width, with 8 dp of horizontal padding set on
 * each measure.
 */
package com.jallerel.divineapp.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LogoImageView extends ImageView{
    public LogoImageView(Context context) {
        super(context);
    }
    
    public LogoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public LogoImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed twice, so the incoming height spec has no effect.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        int width = getMeasuredWidth();
        int height = width / 3;
        // Converts 8 dp to pixels, e.g. 16 px at density 2.0; a width of 300 gives a height of
        // 100.
        int padding = (int) (8 * getContext().getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        setMeasuredDimension(width, height);
    }
}
