/*
 * Keeps a per-instance registry of views looked up by resource id, so screen code finds each view
 * once and then addresses it by id alone. fetchView searches an Activity or a root view, throws if
 * the id is absent, and stores the result. Every other method goes through getViewById, which
 * throws unless that id was fetched earlier and not cleared since. Nearly all of those methods are
 * one-line forwards to BaseUICommon, so the holder adds only the id lookup and its failure check.
 * fetchView must therefore run before any id-based call on the same id.
 */
package com.welvenix.library.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.text.method.MovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.welvenix.library.base.BaseUICommon;
import com.welvenix.library.database.FileInfo;
import com.welvenix.library.model.FileDownloadListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each instance owns its own map, so a view fetched through one holder cannot be reached through
 * getViewById on another holder.
 */
public class ViewHolder {

    /**
     * Holds one view per resource id; the id is autoboxed to Integer as the key, and a later fetch
     * of the same id replaces the earlier entry.
     */
    private final HashMap<Integer, View> viewList = new HashMap<>();

    /**
     * Searches the activity's content hierarchy and fails at once with the id in the message, so a
     * wrong layout id surfaces here rather than as a later null dereference in some setter.
     */
    public View fetchView(Activity activity, int resId) {
        View view = activity.findViewById(resId);

        if(view == null) {
            throw new RuntimeException("Activity not find viewId: " + resId);
        }

        // Overwrites any view already stored under this id; fetching id 5 from a second source
        // leaves only the second view reachable.
        viewList.put(resId, view);

        return view;
    }

    /**
     * Same contract as the Activity overload, but the search covers only rootView and its
     * descendants, which suits inflated layouts or rows that are not attached to an activity.
     */
    public View fetchView(View rootView, int resId) {
        View view = rootView.findViewById(resId);

        if(view == null) {
            throw new RuntimeException("RootView not find viewId: " + resId);
        }

        // Registration happens only after the null check, so the map never stores a null view.
        viewList.put(resId, view);

        return view;
    }

    /**
     * Central lookup behind every id-based method; it throws for an id that was never fetched or
     * was dropped by clearAllViews, and its message differs from the fetch messages so the two
     * failures can be told apart.
     */
    public View getViewById(int resId) {

        View view = viewList.get(resId);

        if(view == null) {
            throw new RuntimeException("getViewById not find viewId: " + resId);
        }

        return view;
    }

    /**
     * After this call every id-based method throws until the needed views are fetched again.
     */
    public void clearAllViews() {
        viewList.clear();
    }

    /**
     * Removes at most one direct child of the registered container, the first whose int tag from
     * BaseUICommon equals tag. Nested descendants are not searched, and a registered view that is
     * not a ViewGroup makes this a silent no-op.
     */
    public void removeViewByTag(int viewId, int tag) {

        View parentView = getViewById(viewId);

        if(parentView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) parentView;
            // The count is read once before the loop, so it goes stale as soon as a child is
            // removed.
            int childCount = viewGroup.getChildCount();
            for(int i = 0; i < childCount; i++) {
                View view = viewGroup.getChildAt(i);
                int viewTag = BaseUICommon.getViewTag(view);
                if(tag == viewTag) {
                    viewGroup.removeViewAt(i);
                    // Stopping right after the removal keeps the stale count from being used: with
                    // three children and a match at index 1, continuing would reach index 2, which
                    // no longer holds a child.
                    break;
                }
            }
        }
    }

    /**
     * Only LinearLayout and RelativeLayout are cleared; any other container type, or a plain view,
     * is left untouched without an error. Children removed here stay in viewList if they were
     * fetched, so getViewById still returns them.
     */
    public void removeAllViews(int viewId) {

        View parentView = getViewById(viewId);

        if(parentView instanceof LinearLayout) {
            LinearLayout linearLayout = (LinearLayout) parentView;
            linearLayout.removeAllViews();
        }else if(parentView instanceof RelativeLayout) {
            RelativeLayout relativeLayout = (RelativeLayout) parentView;
            relativeLayout.removeAllViews();
        }
    }

    /**
     * Returns whatever int BaseUICommon derives from the view's tag; this is the same reading
     * removeViewByTag compares against.
     */
    public int getViewTag(int viewId) {
        View view = getViewById(viewId);
        return BaseUICommon.getViewTag(view);
    }

    /**
     * View.isShown is true only when this view and every ancestor are visible and the view is
     * attached to a window, so a visible view inside a hidden parent reports false.
     */
    public boolean isViewShown(int viewId) {
        return getViewById(viewId).isShown();
    }

    /**
     * The holder itself only resolves the id; the flag is applied by BaseUICommon.
     */
    public void setClickable(int viewId, boolean value) {
        View view = getViewById(viewId);
        BaseUICommon.setClickable(view, value);
    }

    public void setEnabled(int viewId, boolean value) {
        View view = getViewById(viewId);
        BaseUICommon.setEnabled(view, value);
    }

    public void setSelected(int viewId, boolean value) {
        View view = getViewById(viewId);
        BaseUICommon.setSelected(view, value);
    }

    public boolean isChecked(int viewId) {
        View view = getViewById(viewId);
        return BaseUICommon.isChecked(view);
    }

    public void setChecked(int viewId, boolean value) {
        View view = getViewById(viewId);
        BaseUICommon.setChecked(view, value);
    }

    /**
     * Takes one of View.VISIBLE, View.INVISIBLE or View.GONE and calls the view directly, without
     * BaseUICommon.
     */
    public void setVisibility(int viewId, int value) {
        getViewById(viewId).setVisibility(value);
    }

    public void setTag(int viewId, Object value) {
        getViewById(viewId).setTag(value);
    }

    /**
     * Alpha goes straight to View.setAlpha, where 0 is fully transparent and 1 fully opaque.
     */
    public void setAlpha(int viewId, float value) {
        getViewById(viewId).setAlpha(value);
    }

    public void startAnimation(int viewId, Animation animation) {
        getViewById(viewId).startAnimation(animation);
    }

    /**
     * Background overloads differ only in the type of the second argument: a Drawable object, a
     * drawable resource id, a color value, or a color resource id.
     */
    public void setBackground(int viewId, Drawable drawable) {
        View view = getViewById(viewId);
        BaseUICommon.setBackground(view, drawable);
    }

    public void setBackground(int viewId, int drawableResId) {
        View view = getViewById(viewId);
        BaseUICommon.setBackground(view, drawableResId);
    }

    public void setBackgroundColor(int viewId, int color) {
        View view = getViewById(viewId);
        BaseUICommon.setBackgroundColor(view, color);
    }

    /**
     * colorResId is a resource id, not a color value; both are int, so passing a raw color here
     * still compiles.
     */
    public void setBackgroundWithResourceColor(int viewId, int colorResId) {
        View view = getViewById(viewId);
        BaseUICommon.setBackgroundWithResourceColor(view, colorResId);
    }

    public void setBackgroundResource(int viewId, int drawableResId) {
        View view = getViewById(viewId);
        BaseUICommon.setBackgroundResource(view, drawableResId);
    }

    /**
     * The setImageBitmap overloads differ only in the image source they pass on; a missing id
     * throws before any image work starts.
     */
    public void setImageBitmap(int viewId, Bitmap bitmap) {
        View view = getViewById(viewId);
        BaseUICommon.setImageBitmap(view, bitmap);
    }

    public void setImageBitmap(int viewId, int drawableResId) {
        View view = getViewById(viewId);
        BaseUICommon.setImageBitmap(view, drawableResId);
    }

    /**
     * startId, endId and imageWidth are forwarded unchanged; the holder does not check their order
     * or range.
     */
    public void setImageBitmap(int viewId, int startId, int endId, int imageWidth) {
        View view = getViewById(viewId);
        BaseUICommon.setImageBitmap(view, startId, endId, imageWidth);
    }

    public void setImageBitmap(int viewId, FileInfo fileInfo) {
        View view = getViewById(viewId);
        BaseUICommon.setImageBitmap(view, fileInfo);
    }

    public void setImageBitmap(int viewId, FileInfo fileInfo, int width, int height) {
        View view = getViewById(viewId);
        BaseUICommon.setImageBitmap(view, fileInfo, width, height);
    }

    /**
     * The FromUrl overloads pass the extra Bitmap or drawable id, and the optional cacheFileInfo,
     * to BaseUICommon as given.
     */
    public void setImageBitmapFromUrl(int viewId, FileInfo urlInfo, int width, int height) {
        View view = getViewById(viewId);
        BaseUICommon.setImageBitmapFromUrl(view, urlInfo, width, height);
    }

    public void setImageBitmapFromUrl(int viewId, int drawableId, FileInfo urlInfo, int width, int height) {
        View view = getViewById(viewId);
        BaseUICommon.setImageBitmapFromUrl(view, drawableId, urlInfo, width, height);
    }

    public void setImageBitmapFromUrl(int viewId, Bitmap bitmap, FileInfo urlInfo, int width, int height) {
        View view = getViewById(viewId);
        BaseUICommon.setImageBitmapFromUrl(view, bitmap, urlInfo, width, height);
    }

    public void setImageBitmapFromUrl(int viewId, int drawableId, FileInfo urlInfo, FileInfo cacheFileInfo,
                                      int width, int height) {
        View view = getViewById(viewId);
        BaseUICommon.setImageBitmapFromUrl(view, drawableId, urlInfo,
                cacheFileInfo, width, height);
    }

    public void setImageBitmapFromUrl(int viewId, Bitmap bitmap, FileInfo urlInfo, FileInfo cacheFileInfo,
                                      int width, int height) {
        View view = getViewById(viewId);
        BaseUICommon.setImageBitmapFromUrl(view, bitmap, urlInfo,
                cacheFileInfo, width, height);
    }

    /**
     * radius and margin are forwarded without validation, so a zero or negative value reaches
     * BaseUICommon unchanged.
     */
    public void setRoundedImageBitmap(int viewId, int drawableResId, int radius, int margin) {
        View view = getViewById(viewId);
        BaseUICommon.setRoundedImageBitmap(view, drawableResId, radius, margin);
    }

    public void setRoundedImageBitmapFromUrl(int viewId, FileInfo urlInfo, int radius, int margin) {
        View view = getViewById(viewId);
        BaseUICommon.setRoundedImageBitmapFromUrl(view, urlInfo, radius, margin);
    }

    public void setRoundedImageBitmapFromUrl(int viewId, int drawableResId, FileInfo urlInfo, int radius, int margin) {
        View view = getViewById(viewId);
        BaseUICommon.setRoundedImageBitmapFromUrl(view, drawableResId, urlInfo, radius, margin);
    }

    /**
     * Returns the String that BaseUICommon extracts from the view; the holder adds no null
     * handling.
     */
    public String getText(int viewId) {
        View view = getViewById(viewId);
        return BaseUICommon.getText(view);
    }

    /**
     * A call with only a resource id binds to this overload rather than the varargs one, because
     * Java prefers fixed-arity methods.
     */
    public void setText(int viewId, int stringResId) {
        View view = getViewById(viewId);
        BaseUICommon.setText(view, stringResId);
    }

    public void setText(int viewId, int stringResId, Object... formatArgs) {
        View view = getViewById(viewId);
        BaseUICommon.setText(view, stringResId, formatArgs);
    }

    /**
     * A String argument binds to the String overload below as the more specific type; only other
     * CharSequence types, such as spanned text, land here.
     */
    public void setText(int viewId, CharSequence text) {
        View view = getViewById(viewId);
        BaseUICommon.setText(view, text);
    }

    public void setText(int viewId, String text) {
        View view = getViewById(viewId);
        BaseUICommon.setText(view, text);
    }

    /**
     * color is an int color value, while the ResourceColor variants take a color resource id; both
     * are int, so the compiler cannot catch a mix-up.
     */
    public void setTextWithHexColor(int viewId, int stringResId, int color) {
        View view = getViewById(viewId);
        BaseUICommon.setTextWithHexColor(view, stringResId, color);
    }

    public void setTextWithHexColor(int viewId, String text, int color) {
        View view = getViewById(viewId);
        BaseUICommon.setTextWithHexColor(view, text, color);
    }

    public void setTextWithResourceColor(int viewId, int stringResId, int colorResId) {
        View view = getViewById(viewId);
        BaseUICommon.setTextWithResourceColor(view, stringResId, colorResId);
    }

    public void setTextWithResourceColor(int viewId, String text, int colorResId) {
        View view = getViewById(viewId);
        BaseUICommon.setTextWithResourceColor(view, text, colorResId);
    }

    /**
     * isClickable and htmlResId are forwarded together; the optional formatArgs overload below
     * passes its arguments on as an array.
     */
    public void setTextFromHtml(int viewId, boolean isClickable, int htmlResId) {
        View view = getViewById(viewId);
        BaseUICommon.setTextFromHtml(view, isClickable, htmlResId);
    }

    public void setTextFromHtml(int viewId, boolean isClickable, int htmlResId, Object... formatArgs) {
        View view = getViewById(viewId);
        BaseUICommon.setTextFromHtml(view, isClickable, htmlResId, formatArgs);
    }

    public void setTextHexColor(int viewId, int color) {
        View view = getViewById(viewId);
        BaseUICommon.setTextHexColor(view, color);
    }

    public void setTextResourceColor(int viewId, int colorResId) {
        View view = getViewById(viewId);
        BaseUICommon.setTextResourceColor(view, colorResId);
    }

    public void setCompoundDrawables(int viewId, int leftPaddingResId, int drawableResId) {
        View view = getViewById(viewId);
        BaseUICommon.setCompoundDrawables(view, leftPaddingResId, drawableResId);
    }

    public void setCompoundDrawables(int viewId, Drawable drawable) {
        View view = getViewById(viewId);
        BaseUICommon.setCompoundDrawables(view, drawable);
    }

    public void moveCursorToEnd(int viewId) {
        View view = getViewById(viewId);
        BaseUICommon.moveCursorToEnd(view);
    }

    public void setMaxLines(int viewId, int num) {
        View view = getViewById(viewId);
        BaseUICommon.setMaxLines(view, num);
    }

    public void setInputType(int viewId, int type) {
        View view = getViewById(viewId);
        BaseUICommon.setInputType(view, type);
    }

    /**
     * addTextChangedListener and setTextWatcher are separate BaseUICommon calls; the holder keeps
     * no record of attached watchers, so it cannot detach one.
     */
    public void addTextChangedListener(int viewId, TextWatcher watcher) {
        View view = getViewById(viewId);
        BaseUICommon.addTextChangedListener(view, watcher);
    }

    public void setOnEditorActionListener(int viewId, TextView.OnEditorActionListener l) {
        View view = getViewById(viewId);
        BaseUICommon.setOnEditorActionListener(view, l);
    }

    /**
     * groupPosition is passed unchanged; any range check rests with BaseUICommon.
     */
    public void expandGroup(int viewId, int groupPosition) {
        View view = getViewById(viewId);
        BaseUICommon.expandGroup(view, groupPosition);
    }

    public void collapseGroup(int viewId, int groupPosition) {
        View view = getViewById(viewId);
        BaseUICommon.collapseGroup(view, groupPosition);
    }

    public void scrollToBottom(int viewId) {
        View view = getViewById(viewId);
        BaseUICommon.scrollToBottom(view);
    }

    /**
     * The overload with a ProgressBarCallback differs only in forwarding that callback.
     */
    public void downloadImageFile(int viewId, FileInfo fileInfo) {
        View view = getViewById(viewId);
        BaseUICommon.downloadImageFile(view, fileInfo);
    }

    public void downloadImageFile(int viewId, FileInfo fileInfo, ProgressBarCallback progressBarCallback) {
        View view = getViewById(viewId);
        BaseUICommon.downloadImageFile(view, fileInfo, progressBarCallback);
    }

    public void setFileDownloadListener(int viewId, FileDownloadListener l) {
        View view = getViewById(viewId);
        BaseUICommon.setFileDownloadListener(view, l);
    }

    /**
     * The two setAdapter overloads are chosen at compile time from the adapter's static type.
     */
    public <T> void setAdapter(int viewId, ArrayAdapter<T> adapter) {
        View view = getViewById(viewId);
        BaseUICommon.setAdapter(view, adapter);
    }

    public void setAdapter(int viewId, BaseExpandableListAdapter adapter) {
        View view = getViewById(viewId);
        BaseUICommon.setAdapter(view, adapter);
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = getViewById(viewId);
        BaseUICommon.setOnClickListener(view, listener);
    }

    /**
     * The tag string and optional callback go to BaseUICommon as given; the holder stores neither.
     */
    public void setOnDatePickerClickListener(int viewId, String tag) {
        View view = getViewById(viewId);
        BaseUICommon.setOnDatePickerClickListener(view, tag);
    }

    public void setOnDatePickerClickListener(int viewId, String tag, DatePickerOnClickListener.DatePickerCallback datePickerCallback) {
        View view = getViewById(viewId);
        BaseUICommon.setOnDatePickerClickListener(view, tag, datePickerCallback);
    }

    public void setOnTimePickerClickListener(int viewId, String tag) {
        View view = getViewById(viewId);
        BaseUICommon.setOnTimePickerClickListener(view, tag);
    }

    public void setOnTimePickerClickListener(int viewId, String tag, TimePickerOnClickListener.TimePickerCallback timePickerCallback) {
        View view = getViewById(viewId);
        BaseUICommon.setOnTimePickerClickListener(view, tag, timePickerCallback);
    }

    public void setOnItemClickListener(int viewId, AdapterView.OnItemClickListener listener) {
        View view = getViewById(viewId);
        BaseUICommon.setOnItemClickListener(view, listener);
    }

    public void setOnItemLongClickListener(int viewId, AdapterView.OnItemLongClickListener listener) {
        View view = getViewById(viewId);
        BaseUICommon.setOnItemLongClickListener(view, listener);
    }

    public void setOnItemSelectedListener(int viewId, AdapterView.OnItemSelectedListener listener) {
        View view = getViewById(viewId);
        BaseUICommon.setOnItemSelectedListener(view, listener);
    }

    /**
     * The two setOnCheckedChangeListener overloads are chosen by the listener's compile-time type,
     * CompoundButton or RadioGroup.
     */
    public void setOnCheckedChangeListener(int viewId, CompoundButton.OnCheckedChangeListener listener) {
        View view = getViewById(viewId);
        BaseUICommon.setOnCheckedChangeListener(view, listener);
    }

    public void setOnCheckedChangeListener(int viewId, RadioGroup.OnCheckedChangeListener listener) {
        View view = getViewById(viewId);
        BaseUICommon.setOnCheckedChangeListener(view, listener);
    }

    public void setOnChildClickListener(int viewId, ExpandableListView.OnChildClickListener listener) {
        View view = getViewById(viewId);
        BaseUICommon.setOnChildClickListener(view, listener);
    }

    public void setOnScrollListener(int viewId, AbsListView.OnScrollListener listener) {
        View view = getViewById(viewId);
        BaseUICommon.setOnScrollListener(view, listener);
    }

    public void setOnSearchClickListener(int viewId, View.OnClickListener l) {
        View view = getViewById(viewId);
        BaseUICommon.setOnSearchClickListener(view, l);
    }

    public void setOnQueryTextListener(int viewId, SearchView.OnQueryTextListener listener) {
        View view = getViewById(viewId);
        BaseUICommon.setOnQueryTextListener(view, listener);
    }

    /**
     * The final modifier only stops reassignment of the parameter inside this method; the listener
     * is forwarded as is.
     */
    public void setOnPageChangeListener(int viewId, final PagedScrollView.OnPageChangeListener listener) {
        View view = getViewById(viewId);
        BaseUICommon.setOnPageChangeListener(view, listener);
    }

    public void setTextWatcher(int viewId, TextWatcher textWatcher) {
        View view = getViewById(viewId);
        BaseUICommon.setTextWatcher(view, textWatcher);
    }

    /**
     * Returns whatever BaseUICommon reports for the view, typed only as Object, so callers must
     * cast.
     */
    public Object getSelectedItem(int viewId) {
        View view = getViewById(viewId);
        return BaseUICommon.getSelectedItem(view);
    }

    public void setSelection(int viewId, int position) {
        View view = getViewById(viewId);
        BaseUICommon.setSelection(view, position);
    }

    /**
     * Adds only the animate flag to the two-argument form; both forward position unchanged.
     */
    public void setSelection(int viewId, int position, boolean animate) {
        View view = getViewById(viewId);
        BaseUICommon.setSelection(view, position, animate);
    }

    public void setMovementMethod(int viewId, MovementMethod movementMethod) {
        View view = getViewById(viewId);
        BaseUICommon.setMovementMethod(view, movementMethod);
    }

    /**
     * The view list is handed to BaseUICommon as is; the direction and margin overload below
     * passes those two ints unchanged.
     */
    public void setupViewList(int viewPagerId, ArrayList<View> list) {
        View view = getViewById(viewPagerId);
        BaseUICommon.setupViewList(view, list);
    }

    public void setupViewList(int viewPagerId, ArrayList<View> list, int pageTurningDirection, int pageMargin) {
        View view = getViewById(viewPagerId);
        BaseUICommon.setupViewList(view, list, pageTurningDirection, pageMargin);
    }

    public void setupViewListWithoutRotate(int viewId, ArrayList<View> list) {
        View view = getViewById(viewId);
        BaseUICommon.setupViewListWithoutRotate(view, list);
    }

    /**
     * Addresses the same id as the setupViewList calls; the holder keeps no copy of the list.
     */
    public void clearViewList(int viewId) {
        View view = getViewById(viewId);
        BaseUICommon.clearViewList(view);
    }

    /**
     * linearLayoutId is passed as a raw id, not resolved through viewList, so it need not have
     * been fetched first.
     */
    public void setupViewTitles(int viewId, int linearLayoutId, ArrayList<String> list) {
        View view = getViewById(viewId);
        BaseUICommon.setupViewTitles(view, linearLayoutId, list);
    }

    /**
     * The two setupIndicator overloads differ by the extra radioButtonMargin int; in this one the
     * second argument is indicatorId, in the other a drawable resource id.
     */
    public void setupIndicator(int viewId, int indicatorId, int radioButtonWidth, int radioButtonHeight,
                               boolean positionSmooth) {
        View view = getViewById(viewId);
        BaseUICommon.setupIndicator(view, indicatorId, radioButtonWidth, radioButtonHeight, positionSmooth);
    }

    public void setupIndicator(int viewId, int drawableResId, int radioButtonWidth, int radioButtonHeight,
                               int radioButtonMargin, boolean positionSmooth) {
        View view = getViewById(viewId);
        BaseUICommon.setupIndicator(view, drawableResId, radioButtonWidth, radioButtonHeight,
                radioButtonMargin, positionSmooth);
    }

    /**
     * Interval, start and stop all address one view by id; the holder keeps no timer state, so any
     * ordering rule between these calls rests with BaseUICommon.
     */
    public void setTimerInterval(int viewId, int seconds) {
        View view = getViewById(viewId);
        BaseUICommon.setTimerInterval(view, seconds);
    }

    public void startTimer(int viewId) {
        View view = getViewById(viewId);
        BaseUICommon.startTimer(view);
    }

    public void stopTimer(int viewId) {
        View view = getViewById(viewId);
        BaseUICommon.stopTimer(view);
    }

    public void setIndicatorPosition(int viewId, int position) {
        View view = getViewById(viewId);
        BaseUICommon.setIndicatorPosition(view, position);
    }

    public void setPagePosition(int viewId, int position) {
        View view = getViewById(viewId);
        BaseUICommon.setPagePosition(view, position);
    }

    /**
     * Returns an id here and a position from getCheckedRadioButtonIndex; the matching setters
     * below take the same two kinds of value.
     */
    public int getCheckedRadioButtonId(int viewId) {
        View view = getViewById(viewId);
        return BaseUICommon.getCheckedRadioButtonId(view);
    }

    public int getCheckedRadioButtonIndex(int viewId) {
        View view = getViewById(viewId);
        return BaseUICommon.getCheckedRadioButtonIndex(view);
    }

    public void setRadioButtonCheckedById(int viewId, int radioButtonId) {
        View view = getViewById(viewId);
        BaseUICommon.setRadioButtonCheckedById(view, radioButtonId);
    }

    public void setRadioButtonCheckedByIndex(int viewId, int index) {
        View view = getViewById(viewId);
        BaseUICommon.setRadioButtonCheckedByIndex(view, index);
    }

    /**
     * dropDownViewRes is a layout resource id forwarded unchanged.
     */
    public void setDropDownViewResource(int viewId, int dropDownViewRes) {
        View view = getViewById(viewId);
        BaseUICommon.setDropDownViewResource(view, dropDownViewRes);
    }

    /**
     * value is forwarded as a String for BaseUICommon to compare; the holder does no matching
     * itself.
     */
    public void hiddenByValue(int viewId, String value) {
        View view = getViewById(viewId);
        BaseUICommon.hiddenByValue(view, value);
    }

    public void notifyDataSetChanged(int viewId) {
        View view = getViewById(viewId);
        BaseUICommon.notifyDataSetChanged(view);
    }

    /**
     * The listener object is forwarded unchanged, so a later removeOnGlobalLayoutListener receives
     * the same instance that was added.
     */
    public void addOnGlobalLayoutListener(int viewId, ViewTreeObserver.OnGlobalLayoutListener listener) {
        View view = getViewById(viewId);
        BaseUICommon.addOnGlobalLayoutListener(view, listener);
    }

    public void removeOnGlobalLayoutListener(int viewId, ViewTreeObserver.OnGlobalLayoutListener listener) {
        View view = getViewById(viewId);
        BaseUICommon.removeOnGlobalLayoutListener(view, listener);
    }

    public void setRotation(int viewId, float rotation) {
        View view = getViewById(viewId);
        BaseUICommon.setRotation(view, rotation);
    }

    /**
     * Resolves the id first, so an unregistered view throws before any focus request is made.
     */
    public void requestFocus(int viewId) {
        View view = getViewById(viewId);
        BaseUICommon.requestFocus(view);
    }

    /**
     * Like every method here, this throws if viewId was not fetched or was cleared.
     */
    public void performClick(int viewId) {
        View view = getViewById(viewId);
        BaseUICommon.performClick(view);
    }
}
