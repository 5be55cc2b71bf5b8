/*
 * Image view whose height is four fifths of its width, measured from the width spec alone.
 */
package com.jallerel.divineapp.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TextboardImageView extends ImageView{
    public TextboardImageView(Context context) {
        super(context);
    }
    
    public TextboardImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public TextboardImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        int width = getMeasuredWidth();
        // Integer math: a width of 300 gives 240, and a width of 301 also gives 240.
        setMeasuredDimension(width, width * 4 / 5);
    }
}
