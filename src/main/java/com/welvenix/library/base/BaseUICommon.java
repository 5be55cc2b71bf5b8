package com.welvenix.library.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvenix.library.common.DatePickerOnClickListener;
import com.welvenix.library.common.PagedScrollView;
import com.welvenix.library.common.ProgressBarCallback;
import com.welvenix.library.common.TimePickerOnClickListener;
import com.welvenix.library.database.FileInfo;
import com.welvenix.library.model.FileDownloadHandler;
import com.welvenix.library.model.FileDownloadListener;
import com.welvenix.library.model.SystemApiLevel;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Static UI helpers: starting screens and services, and typed setters on plain Views (each casts
 * the view to the widget type it needs, so a wrong view type throws ClassCastException).
 */
public class BaseUICommon {

	/**
	 * Extra names used by the startActivity overloads.
	 */
	private static final String EXTRA_ITEM = "item";
	private static final String EXTRA_LIST = "list";

	/**
	 * Per-view listeners, touched only on the main thread. Weak keys, so a dropped view takes its
	 * listener with it.
	 */
	private static final Map<View, FileDownloadListener> FILE_DOWNLOAD_LISTENERS = new WeakHashMap<>();
	private static final Map<View, TextWatcher> TEXT_WATCHERS = new WeakHashMap<>();

	/*
	 * ====== Screens, services, intents ======
	 */

	public static void startActivity(Context context, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
	}

	/**
	 * The item goes in the extra "item" (read with getParcelableExtra("item")).
	 */
	public static void startActivity(Context context, Class<?> cls, Parcelable item) {
		Intent intent = new Intent(context, cls);
		intent.putExtra(EXTRA_ITEM, item);
		context.startActivity(intent);
	}

	/**
	 * The list goes in the extra "list" (read with getParcelableArrayListExtra("list")).
	 */
	public static void startActivity(Context context, Class<?> cls, ArrayList<? extends Parcelable> list) {
		Intent intent = new Intent(context, cls);
		intent.putParcelableArrayListExtra(EXTRA_LIST, list);
		context.startActivity(intent);
	}

	/**
	 * The bundle's entries become the intent's extras (not nested under "item").
	 */
	public static void startActivity(Context context, Class<?> cls, Bundle extras) {
		Intent intent = new Intent(context, cls);
		intent.putExtras(extras);
		context.startActivity(intent);
	}

	public static void startActivityForResult(Activity activity, Class<?> cls, int requestCode) {
		activity.startActivityForResult(new Intent(activity, cls), requestCode);
	}

	/**
	 * Starts cls as the only screen of a new task, clearing every screen of the old one, then
	 * finishes activity.
	 */
	public static void backToActivity(Activity activity, Class<?> cls) {
		Intent intent = new Intent(activity, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * Sends the app to the background instead of finishing the activity.
	 */
	public static void appToBackground(Activity activity) {
		activity.moveTaskToBack(true);
	}

	public static void startService(Context context, Class<?> cls, String action) {
		Intent intent = new Intent(context, cls);
		intent.setAction(action);
		context.startService(intent);
	}

	/**
	 * Binds with BIND_AUTO_CREATE, so the service lives at least as long as the binding.
	 */
	public static void bindService(ServiceConnection connection, Context context, Class<?> cls) {
		context.bindService(new Intent(context, cls), connection, Context.BIND_AUTO_CREATE);
	}

	public static void unbindService(ServiceConnection connection, Context context) {
		context.unbindService(connection);
	}

	/**
	 * This app's store page in the Play Store app, or in the browser when there is no store app.
	 */
	public static void openGooglePlayStore(Context context) {
		String packageName = context.getPackageName();
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {
			openUrlByBrowser(context, "https://play.google.com/store/apps/details?id=" + packageName);
		}
	}

	/**
	 * Throws ActivityNotFoundException when nothing can open the url.
	 */
	public static void openUrlByBrowser(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Opens a mail composer; to may be "" to let the user fill it in. Throws
	 * ActivityNotFoundException when there is no mail app.
	 */
	public static void sendEmail(Context context, String to, String subject, String text) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(intent);
	}

	public static void showLongToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}

	public static String getString(Context context, int resId, Object... formatArgs) {
		return context.getString(resId, formatArgs);
	}

	public static String[] getStringArray(Context context, int resId) {
		return context.getResources().getStringArray(resId);
	}

	/*
	 * ====== Keyboard ======
	 */

	/**
	 * Hides the soft keyboard of the activity's focused view (or of its window).
	 */
	public static void hideKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null)
			view = activity.getWindow().getDecorView();
		hideKeyboard(view);
	}

	public static void hideKeyboard(View view) {
		InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/*
	 * ====== View state ======
	 */

	/**
	 * The view's tag as an int: an Integer tag, or a String holding a number (an XML android:tag).
	 * -1 for no tag or any other tag.
	 */
	public static int getViewTag(View view) {
		Object tag = view.getTag();
		if (tag instanceof Integer)
			return (Integer) tag;
		if (tag instanceof String) {
			try {
				return Integer.parseInt(((String) tag).trim());
			} catch (NumberFormatException e) {
				return -1;
			}
		}
		return -1;
	}

	public static void setClickable(View view, boolean value) {
		view.setClickable(value);
	}

	public static void setEnabled(View view, boolean value) {
		view.setEnabled(value);
	}

	public static void setSelected(View view, boolean value) {
		view.setSelected(value);
	}

	public static boolean isChecked(View view) {
		return ((Checkable) view).isChecked();
	}

	public static void setChecked(View view, boolean value) {
		((Checkable) view).setChecked(value);
	}

	/**
	 * VISIBLE when value has text, GONE when it is null or "".
	 */
	public static void hiddenByValue(View view, String value) {
		view.setVisibility(BaseCommon.isEmptyString(value) ? View.GONE : View.VISIBLE);
	}

	public static void setRotation(View view, float rotation) {
		view.setRotation(rotation);
	}

	public static void requestFocus(View view) {
		view.requestFocus();
	}

	public static void performClick(View view) {
		view.performClick();
	}

	public static void addOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
		view.getViewTreeObserver().addOnGlobalLayoutListener(listener);
	}

	public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
		view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
	}

	/*
	 * ====== Backgrounds ======
	 */

	public static void setBackground(View view, Drawable drawable) {
		view.setBackground(drawable);
	}

	public static void setBackground(View view, int drawableResId) {
		view.setBackground(view.getContext().getDrawable(drawableResId));
	}

	/**
	 * color is an ARGB value such as 0xFF336699.
	 */
	public static void setBackgroundColor(View view, int color) {
		view.setBackgroundColor(color);
	}

	public static void setBackgroundWithResourceColor(View view, int colorResId) {
		view.setBackgroundColor(getResourceColor(view.getContext(), colorResId));
	}

	public static void setBackgroundResource(View view, int drawableResId) {
		view.setBackgroundResource(drawableResId);
	}

	/*
	 * ====== Images ======
	 */

	public static void setImageBitmap(View view, Bitmap bitmap) {
		((ImageView) view).setImageBitmap(bitmap);
	}

	public static void setImageBitmap(View view, int drawableResId) {
		((ImageView) view).setImageResource(drawableResId);
	}

	/**
	 * Shows the drawables startId to endId (consecutive resource ids, such as digit_0 to digit_9)
	 * side by side as one image, each scaled to imageWidth px wide.
	 */
	public static void setImageBitmap(View view, int startId, int endId, int imageWidth) {
		Resources res = view.getResources();
		ArrayList<Bitmap> images = new ArrayList<>();
		int height = 0;
		for (int resId = startId; resId <= endId; resId++) {
			Bitmap image = BaseCommon.decodeBitmapFromResource(res, resId);
			int imageHeight = Math.max(1, image.getHeight() * imageWidth / image.getWidth());
			images.add(Bitmap.createScaledBitmap(image, imageWidth, imageHeight, true));
			height = Math.max(height, imageHeight);
		}

		Bitmap strip = Bitmap.createBitmap(imageWidth * images.size(), height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(strip);
		for (int i = 0; i < images.size(); i++)
			canvas.drawBitmap(images.get(i), i * imageWidth, 0, null);
		((ImageView) view).setImageBitmap(strip);
	}

	/**
	 * Shows fileInfo's local file (nothing when it is missing).
	 */
	public static void setImageBitmap(View view, FileInfo fileInfo) {
		setImageBitmap(view, fileInfo, 0, 0);
	}

	/**
	 * Same, decoded down to about width x height.
	 */
	public static void setImageBitmap(View view, FileInfo fileInfo, int width, int height) {
		((ImageView) view).setImageBitmap(decodeBitmapFromFile(fileInfo.filePath, width, height));
	}

	/**
	 * Shows urlInfo's image, decoded down to about width x height: from its local file when that
	 * exists, otherwise downloaded there first by an AsyncTask (off the main thread). The view is
	 * empty meanwhile. Safe with recycled views: the view is tagged with the url, and a finished
	 * download is shown only if the view still carries that url.
	 */
	public static void setImageBitmapFromUrl(View view, FileInfo urlInfo, int width, int height) {
		((ImageView) view).setImageDrawable(null);
		loadImage(view, urlInfo, urlInfo, width, height, 0, 0, null);
	}

	/**
	 * Same, showing the drawable until the image is there.
	 */
	public static void setImageBitmapFromUrl(View view, int drawableId, FileInfo urlInfo, int width, int height) {
		((ImageView) view).setImageResource(drawableId);
		loadImage(view, urlInfo, urlInfo, width, height, 0, 0, null);
	}

	/**
	 * Same, showing the bitmap until the image is there.
	 */
	public static void setImageBitmapFromUrl(View view, Bitmap bitmap, FileInfo urlInfo, int width, int height) {
		((ImageView) view).setImageBitmap(bitmap);
		loadImage(view, urlInfo, urlInfo, width, height, 0, 0, null);
	}

	/**
	 * Downloads urlInfo's url into cacheFileInfo's file (instead of urlInfo's), showing the
	 * drawable until the image is there.
	 */
	public static void setImageBitmapFromUrl(View view, int drawableId, FileInfo urlInfo, FileInfo cacheFileInfo,
			int width, int height) {
		((ImageView) view).setImageResource(drawableId);
		loadImage(view, urlInfo, cacheFileInfo, width, height, 0, 0, null);
	}

	public static void setImageBitmapFromUrl(View view, Bitmap bitmap, FileInfo urlInfo, FileInfo cacheFileInfo,
			int width, int height) {
		((ImageView) view).setImageBitmap(bitmap);
		loadImage(view, urlInfo, cacheFileInfo, width, height, 0, 0, null);
	}

	/**
	 * The drawable with corners of radius px, inside a transparent border of margin px.
	 */
	public static void setRoundedImageBitmap(View view, int drawableResId, int radius, int margin) {
		Bitmap bitmap = BaseCommon.decodeBitmapFromResource(view.getResources(), drawableResId);
		((ImageView) view).setImageBitmap(getRoundedBitmap(bitmap, radius, margin));
	}

	/**
	 * urlInfo's image (as setImageBitmapFromUrl, full size) with rounded corners.
	 */
	public static void setRoundedImageBitmapFromUrl(View view, FileInfo urlInfo, int radius, int margin) {
		((ImageView) view).setImageDrawable(null);
		loadImage(view, urlInfo, urlInfo, 0, 0, radius, margin, null);
	}

	public static void setRoundedImageBitmapFromUrl(View view, int drawableResId, FileInfo urlInfo, int radius, int margin) {
		setRoundedImageBitmap(view, drawableResId, radius, margin);
		loadImage(view, urlInfo, urlInfo, 0, 0, radius, margin, null);
	}

	/**
	 * Shows fileInfo's image full size, downloading it first when its file is missing. The view
	 * keeps what it shows until then.
	 */
	public static void downloadImageFile(View view, FileInfo fileInfo) {
		loadImage(view, fileInfo, fileInfo, 0, 0, 0, 0, null);
	}

	/**
	 * Same, with callback.setProgressBarVisible(true/false) around the download.
	 */
	public static void downloadImageFile(View view, FileInfo fileInfo, ProgressBarCallback callback) {
		loadImage(view, fileInfo, fileInfo, 0, 0, 0, 0, callback);
	}

	/**
	 * The listener hears about every later download started for this view (null removes it).
	 */
	public static void setFileDownloadListener(View view, FileDownloadListener listener) {
		FILE_DOWNLOAD_LISTENERS.put(view, listener);
	}

	/*
	 * ====== Text ======
	 */

	public static String getText(View view) {
		return ((TextView) view).getText().toString();
	}

	public static void setText(View view, int stringResId) {
		((TextView) view).setText(stringResId);
	}

	public static void setText(View view, int stringResId, Object... formatArgs) {
		((TextView) view).setText(view.getContext().getString(stringResId, formatArgs));
	}

	public static void setText(View view, CharSequence text) {
		((TextView) view).setText(text);
	}

	public static void setText(View view, String text) {
		((TextView) view).setText(text);
	}

	public static void setTextWithHexColor(View view, int stringResId, int color) {
		setText(view, stringResId);
		setTextHexColor(view, color);
	}

	public static void setTextWithHexColor(View view, String text, int color) {
		setText(view, text);
		setTextHexColor(view, color);
	}

	public static void setTextWithResourceColor(View view, int stringResId, int colorResId) {
		setText(view, stringResId);
		setTextResourceColor(view, colorResId);
	}

	public static void setTextWithResourceColor(View view, String text, int colorResId) {
		setText(view, text);
		setTextResourceColor(view, colorResId);
	}

	/**
	 * The string resource read as HTML. With isClickable its links open on tap.
	 */
	public static void setTextFromHtml(View view, boolean isClickable, int htmlResId) {
		setHtmlText((TextView) view, isClickable, view.getContext().getString(htmlResId));
	}

	public static void setTextFromHtml(View view, boolean isClickable, int htmlResId, Object... formatArgs) {
		setHtmlText((TextView) view, isClickable, view.getContext().getString(htmlResId, formatArgs));
	}

	/**
	 * A WebView renders the HTML as a page (UTF-8); a TextView shows it as styled text.
	 */
	public static void loadDataWithHtmlText(View view, String html) {
		if (view instanceof WebView)
			((WebView) view).loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		else
			((TextView) view).setText(fromHtml(html));
	}

	public static void setTextHexColor(View view, int color) {
		((TextView) view).setTextColor(color);
	}

	public static void setTextResourceColor(View view, int colorResId) {
		((TextView) view).setTextColor(getResourceColor(view.getContext(), colorResId));
	}

	/**
	 * The drawable on the left of the text, leftPaddingResId (a dimen) between them.
	 */
	public static void setCompoundDrawables(View view, int leftPaddingResId, int drawableResId) {
		TextView textView = (TextView) view;
		textView.setCompoundDrawablesWithIntrinsicBounds(drawableResId, 0, 0, 0);
		textView.setCompoundDrawablePadding(view.getResources().getDimensionPixelSize(leftPaddingResId));
	}

	/**
	 * The drawable on the left of the text.
	 */
	public static void setCompoundDrawables(View view, Drawable drawable) {
		((TextView) view).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
	}

	public static void moveCursorToEnd(View view) {
		EditText editText = (EditText) view;
		editText.setSelection(editText.getText().length());
	}

	public static void setMaxLines(View view, int num) {
		((TextView) view).setMaxLines(num);
	}

	public static void setInputType(View view, int type) {
		((TextView) view).setInputType(type);
	}

	public static void setMovementMethod(View view, MovementMethod movementMethod) {
		((TextView) view).setMovementMethod(movementMethod);
	}

	public static void addTextChangedListener(View view, TextWatcher watcher) {
		((TextView) view).addTextChangedListener(watcher);
	}

	/**
	 * Unlike addTextChangedListener, replaces the watcher set by the previous call.
	 */
	public static void setTextWatcher(View view, TextWatcher watcher) {
		TextView textView = (TextView) view;
		TextWatcher previous = TEXT_WATCHERS.put(view, watcher);
		if (previous != null)
			textView.removeTextChangedListener(previous);
		textView.addTextChangedListener(watcher);
	}

	public static void setOnEditorActionListener(View view, TextView.OnEditorActionListener listener) {
		((TextView) view).setOnEditorActionListener(listener);
	}

	/*
	 * ====== Lists, spinners, groups ======
	 */

	public static <T> void setAdapter(View view, ArrayAdapter<T> adapter) {
		if (view instanceof AbsListView)
			((AbsListView) view).setAdapter(adapter);
		else
			((AbsSpinner) view).setAdapter(adapter);
	}

	public static void setAdapter(View view, BaseExpandableListAdapter adapter) {
		((ExpandableListView) view).setAdapter(adapter);
	}

	/**
	 * Tells the view's adapter its data changed. An ExpandableListView's own adapter is reached
	 * through getExpandableListAdapter (its getAdapter is an internal wrapper).
	 */
	public static void notifyDataSetChanged(View view) {
		if (view instanceof ExpandableListView)
			((BaseExpandableListAdapter) ((ExpandableListView) view).getExpandableListAdapter()).notifyDataSetChanged();
		else
			((BaseAdapter) ((AdapterView<?>) view).getAdapter()).notifyDataSetChanged();
	}

	public static void expandGroup(View view, int groupPosition) {
		((ExpandableListView) view).expandGroup(groupPosition);
	}

	public static void collapseGroup(View view, int groupPosition) {
		((ExpandableListView) view).collapseGroup(groupPosition);
	}

	/**
	 * A ScrollView scrolls to its end once laid out; a list selects its last item.
	 */
	public static void scrollToBottom(View view) {
		if (view instanceof ScrollView) {
			final ScrollView scrollView = (ScrollView) view;
			scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
		} else {
			AdapterView<?> adapterView = (AdapterView<?>) view;
			adapterView.setSelection(adapterView.getCount() - 1);
		}
	}

	public static Object getSelectedItem(View view) {
		return ((AdapterView<?>) view).getSelectedItem();
	}

	public static void setSelection(View view, int position) {
		((AdapterView<?>) view).setSelection(position);
	}

	public static void setSelection(View view, int position, boolean animate) {
		((AbsSpinner) view).setSelection(position, animate);
	}

	/**
	 * The spinner's adapter must be an ArrayAdapter.
	 */
	public static void setDropDownViewResource(View view, int dropDownViewRes) {
		((ArrayAdapter<?>) ((AbsSpinner) view).getAdapter()).setDropDownViewResource(dropDownViewRes);
	}

	public static int getCheckedRadioButtonId(View view) {
		return ((RadioGroup) view).getCheckedRadioButtonId();
	}

	/**
	 * Position of the checked button among the group's children, -1 when none is checked.
	 */
	public static int getCheckedRadioButtonIndex(View view) {
		RadioGroup group = (RadioGroup) view;
		int checkedId = group.getCheckedRadioButtonId();
		return (checkedId == View.NO_ID) ? -1 : group.indexOfChild(group.findViewById(checkedId));
	}

	public static void setRadioButtonCheckedById(View view, int radioButtonId) {
		((RadioGroup) view).check(radioButtonId);
	}

	public static void setRadioButtonCheckedByIndex(View view, int index) {
		RadioGroup group = (RadioGroup) view;
		group.check(group.getChildAt(index).getId());
	}

	/*
	 * ====== Listeners ======
	 */

	public static void setOnClickListener(View view, View.OnClickListener listener) {
		view.setOnClickListener(listener);
	}

	/**
	 * A click opens a date picker; the picked date is written into the TextView formatted with
	 * pattern (a SimpleDateFormat pattern such as "yyyy/MM/dd").
	 */
	public static void setOnDatePickerClickListener(View view, String pattern) {
		setOnDatePickerClickListener(view, pattern, null);
	}

	public static void setOnDatePickerClickListener(View view, String pattern,
			DatePickerOnClickListener.DatePickerCallback callback) {
		view.setOnClickListener(new DatePickerOnClickListener(pattern, callback));
	}

	/**
	 * A click opens a time picker; the picked time is written into the TextView formatted with
	 * pattern (such as "HH:mm").
	 */
	public static void setOnTimePickerClickListener(View view, String pattern) {
		setOnTimePickerClickListener(view, pattern, null);
	}

	public static void setOnTimePickerClickListener(View view, String pattern,
			TimePickerOnClickListener.TimePickerCallback callback) {
		view.setOnClickListener(new TimePickerOnClickListener(pattern, callback));
	}

	public static void setOnItemClickListener(View view, AdapterView.OnItemClickListener listener) {
		((AdapterView<?>) view).setOnItemClickListener(listener);
	}

	public static void setOnItemLongClickListener(View view, AdapterView.OnItemLongClickListener listener) {
		((AdapterView<?>) view).setOnItemLongClickListener(listener);
	}

	public static void setOnItemSelectedListener(View view, AdapterView.OnItemSelectedListener listener) {
		((AdapterView<?>) view).setOnItemSelectedListener(listener);
	}

	public static void setOnCheckedChangeListener(View view, CompoundButton.OnCheckedChangeListener listener) {
		((CompoundButton) view).setOnCheckedChangeListener(listener);
	}

	public static void setOnCheckedChangeListener(View view, RadioGroup.OnCheckedChangeListener listener) {
		((RadioGroup) view).setOnCheckedChangeListener(listener);
	}

	public static void setOnChildClickListener(View view, ExpandableListView.OnChildClickListener listener) {
		((ExpandableListView) view).setOnChildClickListener(listener);
	}

	public static void setOnScrollListener(View view, AbsListView.OnScrollListener listener) {
		((AbsListView) view).setOnScrollListener(listener);
	}

	public static void setOnSearchClickListener(View view, View.OnClickListener listener) {
		((SearchView) view).setOnSearchClickListener(listener);
	}

	public static void setOnQueryTextListener(View view, SearchView.OnQueryTextListener listener) {
		((SearchView) view).setOnQueryTextListener(listener);
	}

	/*
	 * ====== PagedScrollView ======
	 */

	public static void setOnPageChangeListener(View view, PagedScrollView.OnPageChangeListener listener) {
		((PagedScrollView) view).setOnPageChangeListener(listener);
	}

	/**
	 * The views become the pages; the timer wraps around from the last page to the first.
	 */
	public static void setupViewList(View view, ArrayList<View> list) {
		((PagedScrollView) view).setViewList(list, true, 1, 0);
	}

	/**
	 * A negative pageTurningDirection makes the timer turn backwards; pageMargin (px) is the gap
	 * between pages.
	 */
	public static void setupViewList(View view, ArrayList<View> list, int pageTurningDirection, int pageMargin) {
		((PagedScrollView) view).setViewList(list, true, pageTurningDirection, pageMargin);
	}

	/**
	 * The timer stops at the last page instead of wrapping around.
	 */
	public static void setupViewListWithoutRotate(View view, ArrayList<View> list) {
		((PagedScrollView) view).setViewList(list, false, 1, 0);
	}

	public static void clearViewList(View view) {
		((PagedScrollView) view).clearViewList();
	}

	/**
	 * linearLayoutId names a horizontal LinearLayout in the same window that gets one title per
	 * page.
	 */
	public static void setupViewTitles(View view, int linearLayoutId, ArrayList<String> list) {
		LinearLayout titleLayout = view.getRootView().findViewById(linearLayoutId);
		((PagedScrollView) view).setupTitles(titleLayout, list);
	}

	/**
	 * indicatorId names a RadioGroup in the same window that gets one button (px size) per page.
	 * Call after setupViewList.
	 */
	public static void setupIndicator(View view, int indicatorId, int radioButtonWidth, int radioButtonHeight,
			boolean positionSmooth) {
		RadioGroup indicator = view.getRootView().findViewById(indicatorId);
		((PagedScrollView) view).setupIndicator(indicator, 0, radioButtonWidth, radioButtonHeight, 0, positionSmooth);
	}

	/**
	 * The pager makes its own indicator along its bottom edge, with drawableResId as the buttons'
	 * drawable (a selector on the checked state) and radioButtonMargin px on each side.
	 */
	public static void setupIndicator(View view, int drawableResId, int radioButtonWidth, int radioButtonHeight,
			int radioButtonMargin, boolean positionSmooth) {
		((PagedScrollView) view).setupIndicator(null, drawableResId, radioButtonWidth, radioButtonHeight,
				radioButtonMargin, positionSmooth);
	}

	public static void setTimerInterval(View view, int seconds) {
		((PagedScrollView) view).setTimerInterval(seconds);
	}

	public static void startTimer(View view) {
		((PagedScrollView) view).startTimer();
	}

	public static void stopTimer(View view) {
		((PagedScrollView) view).stopTimer();
	}

	public static void setIndicatorPosition(View view, int position) {
		((PagedScrollView) view).setIndicatorPosition(position);
	}

	public static void setPagePosition(View view, int position) {
		((PagedScrollView) view).setPagePosition(position);
	}

	/*
	 * ====== Internals ======
	 */

	/**
	 * Shows the image from fileInfo's local file (urlInfo's url, downloaded there when missing)
	 * in the ImageView, decoded to about width x height (full size when 0) and rounded when radius
	 * or margin is set.
	 */
	private static void loadImage(View view, FileInfo urlInfo, FileInfo fileInfo, final int width, final int height,
			final int radius, final int margin, final ProgressBarCallback progressBarCallback) {
		final ImageView imageView = (ImageView) view;
		final String url = urlInfo.url;
		// The latest request wins: a recycled view drops the result of an earlier request.
		imageView.setTag(url);

		final String filePath = fileInfo.filePath;
		// No url or no local path (data directory not made yet): nothing can be shown.
		if (url == null || filePath == null)
			return;

		if (new File(filePath).exists()) {
			imageView.setImageBitmap(decodeImage(filePath, width, height, radius, margin));
			return;
		}

		final FileInfo target = (fileInfo == urlInfo) ? urlInfo : FileInfo.createItem(url, filePath);
		final Context context = view.getContext().getApplicationContext();
		if (progressBarCallback != null)
			progressBarCallback.setProgressBarVisible(true);

		// An AsyncTask on the pool: download and decode on a worker thread, show on the main one.
		new AsyncTask<Void, Void, Bitmap>() {
			private boolean isSuccess;

			@Override
			protected Bitmap doInBackground(Void... params) {
				FileDownloadHandler.downloadImageFile(context, target);
				isSuccess = new File(filePath).exists();
				return isSuccess ? decodeImage(filePath, width, height, radius, margin) : null;
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (progressBarCallback != null)
					progressBarCallback.setProgressBarVisible(false);
				if (!url.equals(imageView.getTag()))
					return;
				if (bitmap != null)
					imageView.setImageBitmap(bitmap);
				FileDownloadListener listener = FILE_DOWNLOAD_LISTENERS.get(imageView);
				if (listener != null)
					listener.onFileDownloaded(target, isSuccess);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private static Bitmap decodeImage(String filePath, int width, int height, int radius, int margin) {
		Bitmap bitmap = decodeBitmapFromFile(filePath, width, height);
		if (bitmap != null && (radius > 0 || margin > 0))
			bitmap = getRoundedBitmap(bitmap, radius, margin);
		return bitmap;
	}

	/**
	 * Decodes subsampled by a power of two, keeping both sides at least the requested size (no
	 * subsampling when a side is 0 or less). Null when the file is missing or no image.
	 */
	private static Bitmap decodeBitmapFromFile(String filePath, int reqWidth, int reqHeight) {
		if (filePath == null)
			return null;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = BaseCommon.calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * The bitmap with corners of radius px, inside a transparent border of margin px.
	 */
	private static Bitmap getRoundedBitmap(Bitmap bitmap, int radius, int margin) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth() + 2 * margin, bitmap.getHeight() + 2 * margin,
				Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		Canvas canvas = new Canvas(output);
		// Moves the shader with the rectangle, so the whole bitmap lands inside the border.
		canvas.translate(margin, margin);
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
		return output;
	}

	private static void setHtmlText(TextView textView, boolean isClickable, String html) {
		textView.setText(fromHtml(html));
		if (isClickable)
			textView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@SuppressWarnings("deprecation")
	private static Spanned fromHtml(String html) {
		if (SystemApiLevel.isApiLevelLT24())
			return Html.fromHtml(html);
		return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
	}

	@SuppressWarnings("deprecation")
	private static int getResourceColor(Context context, int colorResId) {
		if (SystemApiLevel.isApiLevelLT23())
			return context.getResources().getColor(colorResId);
		return context.getColor(colorResId);
	}

}
