/*
 * Image view sized at a 6:5 height to width ratio, so it is always taller than it is wide.
 */
package com.jallerel.divineapp.common;

import android.content.Context;
import android.util.AttributeSet;

import com.welvenix.library.common.AdaptiveImageView;

public class QuestTypeImageView extends AdaptiveImageView{
    public QuestTypeImageView(Context context) {
        super(context);
    }
    
    public QuestTypeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public QuestTypeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is replaced by the width spec, so only the width constrains measurement.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        int width = getMeasuredWidth();
        // Integer math truncates: a width of 250 gives 300, and a width of 101 gives 121.
        setMeasuredDimension(width, width * 6 / 5);
    }
}
