/*
 * Draws a wedge that grows clockwise from the top of a square view until it covers the whole
 * circle. Making the view visible resets the wedge and starts a tick that reschedules itself on
 * the view's message queue. Each tick grows the angle by a step chosen once per show and redraws,
 * and isDone reports when the circle is full. onSizeChanged builds the bounds that onDraw uses.
 */
package com.jallerel.divineapp.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class CircleProgressBar extends View implements Runnable {
    private Random random = new Random();
    private Paint paint = new Paint();
    private float sweepAngle;
    /**
     * Degrees added per tick, fixed for one showing of the view.
     */
    private float step;
    private RectF oval;
    
    public CircleProgressBar(Context context) {
        super(context);
    }
    
    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed twice, so the height spec is ignored and the view is measured
        // as a square from its width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        int size = getMeasuredWidth();
        setMeasuredDimension(size, size);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        oval = new RectF(0, 0, w, w);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(0xBBC18E27);
        // Starts at -90 degrees (twelve o'clock), and with useCenter true it fills a wedge back to
        // the centre.
        canvas.drawArc(oval, -90, sweepAngle, true, paint);
    }
    
    @Override
    public void setVisibility(int visibility) {
        // Showing the view restarts from an empty arc, dropping a tick still pending. Any other
        // visibility cancels pending ticks so the animation stops.
        if (visibility == VISIBLE) {
            removeCallbacks(this);
            sweepAngle = 0;
            // nextInt(6) yields 0 to 5, so the step is 3 to 8 degrees; at 8 the circle fills in 45
            // ticks, at 3 in 120.
            step = random.nextInt(6) + 3;
            postDelayed(this, 20);
        } else {
            removeCallbacks(this);
        }
        invalidate();
        super.setVisibility(visibility);
    }
    
    @Override
    public void run() {
        // Rescheduling stops once the angle reaches 360; with a step of 7 the last tick lands on
        // 364, which drawArc still draws as a full circle.
        if (sweepAngle < 360) {
            sweepAngle += step;
            invalidate();
            postDelayed(this, 50);
        }
    }
    
    public boolean isDone() {
        // Steps are whole numbers, so this is true for any angle of 360 or more, overshoots
        // included.
        return sweepAngle > 359;
    }
}
