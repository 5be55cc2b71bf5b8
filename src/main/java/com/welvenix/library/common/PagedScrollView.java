package com.welvenix.library.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Horizontal pager: page views side by side, each one view wide, and a drag always settles on a
 * page. An optional radio button indicator and a row of titles follow the current page, and a
 * timer can turn the pages every few seconds. Driven through the BaseUICommon statics.
 */
public class PagedScrollView extends FrameLayout {

	public interface OnPageChangeListener {
		void onPageChanged(int position);
	}

	private final HorizontalScrollView scrollView;
	private final LinearLayout pageLayout;
	private final Handler timerHandler = new Handler(Looper.getMainLooper());
	private final Runnable timerTask = this::turnPage;

	private OnPageChangeListener listener;
	private RadioGroup indicator;
	private RadioGroup bottomIndicator;
	private LinearLayout titleLayout;

	private boolean isRotate = true;
	private int pageTurningDirection = 1;
	private int pageMargin;
	private int timerSeconds = 5;
	private int currentPage;

	public PagedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

		scrollView = new HorizontalScrollView(context) {
			@Override
			public void fling(int velocityX) {
				// No free fling: a released drag snaps to the nearest page instead.
			}

			@Override
			public boolean onTouchEvent(MotionEvent ev) {
				boolean handled = super.onTouchEvent(ev);
				int action = ev.getActionMasked();
				if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && getWidth() > 0)
					setPagePosition(Math.round((float) getScrollX() / getWidth()), true);
				return handled;
			}
		};
		scrollView.setHorizontalScrollBarEnabled(false);
		pageLayout = new LinearLayout(context);
		scrollView.addView(pageLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Replaces the pages and goes back to the first. With isRotate the timer wraps around at the
	 * ends, without it the timer stops there. A negative pageTurningDirection makes the timer turn
	 * backwards. pageMargin (px) is the gap between two pages.
	 */
	public void setViewList(ArrayList<View> list, boolean isRotate, int pageTurningDirection, int pageMargin) {
		this.isRotate = isRotate;
		this.pageTurningDirection = pageTurningDirection;
		this.pageMargin = pageMargin;

		pageLayout.removeAllViews();
		for (View page : list) {
			// The width is set in onMeasure, once this view's own width is known.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
			params.leftMargin = pageMargin / 2;
			params.rightMargin = pageMargin - pageMargin / 2;
			pageLayout.addView(page, params);
		}
		currentPage = 0;
		scrollView.scrollTo(0, 0);
	}

	/**
	 * Stops the timer and removes the pages, indicator buttons and titles.
	 */
	public void clearViewList() {
		stopTimer();
		pageLayout.removeAllViews();
		if (indicator != null)
			indicator.removeAllViews();
		if (titleLayout != null)
			titleLayout.removeAllViews();
		currentPage = 0;
	}

	/**
	 * One title per page, side by side in titleLayout (a horizontal LinearLayout). A tap on a
	 * title turns to its page, and the current page's title is selected (for a selector colour).
	 */
	public void setupTitles(LinearLayout titleLayout, ArrayList<String> titles) {
		this.titleLayout = titleLayout;
		titleLayout.removeAllViews();
		for (int i = 0; i < titles.size(); i++) {
			final int page = i;
			TextView title = new TextView(getContext());
			title.setText(titles.get(i));
			title.setGravity(Gravity.CENTER);
			title.setOnClickListener(v -> setPagePosition(page, true));
			titleLayout.addView(title, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		updateTitles();
	}

	/**
	 * One radio button (width x height px, margin px on each side) per page in indicator; a null
	 * indicator means one of our own along the bottom edge. drawableResId (0 for the default) is
	 * the buttons' drawable. A tap on a button turns to its page, smoothly if positionSmooth.
	 * Call after setViewList.
	 */
	public void setupIndicator(RadioGroup indicator, int drawableResId, int width, int height, int margin,
			final boolean positionSmooth) {
		if (indicator == null) {
			if (bottomIndicator == null) {
				bottomIndicator = new RadioGroup(getContext());
				addView(bottomIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
			}
			indicator = bottomIndicator;
		}
		this.indicator = indicator;
		indicator.setOrientation(LinearLayout.HORIZONTAL);
		indicator.removeAllViews();
		for (int i = 0; i < pageLayout.getChildCount(); i++) {
			final int page = i;
			RadioButton button = new RadioButton(getContext());
			button.setId(View.generateViewId());
			if (drawableResId != 0)
				button.setButtonDrawable(drawableResId);
			button.setOnClickListener(v -> setPagePosition(page, positionSmooth));
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(width, height);
			params.setMargins(margin, 0, margin, 0);
			indicator.addView(button, params);
		}
		setIndicatorPosition(currentPage);
	}

	public void setTimerInterval(int seconds) {
		timerSeconds = seconds;
	}

	public void startTimer() {
		timerHandler.removeCallbacks(timerTask);
		timerHandler.postDelayed(timerTask, timerSeconds * 1000L);
	}

	public void stopTimer() {
		timerHandler.removeCallbacks(timerTask);
	}

	/**
	 * Checks the indicator button of that page without turning the page.
	 */
	public void setIndicatorPosition(int position) {
		if (indicator != null && position >= 0 && position < indicator.getChildCount())
			indicator.check(indicator.getChildAt(position).getId());
	}

	/**
	 * Jumps to the page (clamped to the pages there are).
	 */
	public void setPagePosition(int position) {
		setPagePosition(position, false);
	}

	private void setPagePosition(int position, boolean smooth) {
		int count = pageLayout.getChildCount();
		if (count == 0)
			return;

		position = Math.max(0, Math.min(position, count - 1));
		int x = position * scrollView.getWidth();
		if (smooth)
			scrollView.smoothScrollTo(x, 0);
		else
			scrollView.scrollTo(x, 0);

		if (position != currentPage) {
			currentPage = position;
			setIndicatorPosition(position);
			updateTitles();
			if (listener != null)
				listener.onPageChanged(position);
		}
	}

	private void turnPage() {
		int count = pageLayout.getChildCount();
		int next = currentPage + ((pageTurningDirection < 0) ? -1 : 1);
		if (next < 0 || next >= count) {
			// Without rotation the timer ends at the last page.
			if (!isRotate || count == 0)
				return;
			next = (next + count) % count;
		}
		setPagePosition(next, true);
		timerHandler.postDelayed(timerTask, timerSeconds * 1000L);
	}

	private void updateTitles() {
		if (titleLayout == null)
			return;
		for (int i = 0; i < titleLayout.getChildCount(); i++)
			titleLayout.getChildAt(i).setSelected(i == currentPage);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Every page is one view width wide less the page margin, so one page step is the width.
		int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		for (int i = 0; i < pageLayout.getChildCount(); i++)
			pageLayout.getChildAt(i).getLayoutParams().width = width - pageMargin;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Keep the current page in view after the first layout and after a width change.
		post(() -> scrollView.scrollTo(currentPage * scrollView.getWidth(), 0));
	}

	@Override
	protected void onDetachedFromWindow() {
		stopTimer();
		super.onDetachedFromWindow();
	}

}
