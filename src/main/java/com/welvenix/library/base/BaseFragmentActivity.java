/*
 * Hosts tabbed screens in a ViewPager2 whose pages are tab fragments, with the same dialog and
 * server task bookkeeping as the fragment base. setupTab wires the pager and the tab strip, and
 * addTab appends a tab view and its fragment at the same index. switchTabPage keeps the selection,
 * the current tag and index, the page, and the fragments' start and stop hooks in step. Back
 * presses descend into the current tab's child fragment stacks before the app is sent to the
 * background.
 */
package com.welvenix.library.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.welvenix.library.R;
import com.welvenix.library.api.BaseApiData;
import com.welvenix.library.api.ServerConnectAsyncTask;
import com.welvenix.library.api.ServerConnectCallback;
import com.welvenix.library.common.DialogHandler;
import com.welvenix.library.common.ViewHolder;
import com.welvenix.library.debug.LogUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public abstract class BaseFragmentActivity extends FragmentActivity
		implements ServerConnectAsyncTask.ServerConnectListener {

	protected ViewHolder viewHolder = new ViewHolder();
	private final ArrayList<ServerConnectAsyncTask> asyncTaskList = new ArrayList<>();
	private final ArrayList<AlertDialog> dialogList = new ArrayList<>();
	private ProgressDialog progressDialog;
	private boolean isLoadingDialogShowing;

	/**
	 * One per screen. addTab appends to it, nothing here removes entries, and the adapter reads it
	 * by position.
	 */
	private final ArrayList<Fragment> fragmentList = new ArrayList<>();
	private ViewPager2 viewPager;
	private LinearLayout tabLayout;
	/**
	 * The tag and the index name the selected tab. The index keeps its default of 0 until the
	 * first switch, which matches the first added tab.
	 */
	private String currentTabTag;
	private int currentTabIndex;
	private boolean isAdded;
	private OnTabChangeListener onTabChangeListener;

	public interface OnTabChangeListener {
		void onTabChanged(String tabTag);
	}

	/**
	 * Reads fragmentList live, so the page count and the fragment at each position follow the
	 * order built by addTab.
	 */
	private class SlidePagerAdapter extends FragmentStateAdapter {

		public SlidePagerAdapter(FragmentActivity fragmentActivity) {
			super(fragmentActivity);
		}

		@Override
		public Fragment createFragment(int position) {
			// Return the tab fragment at this position.
			return fragmentList.get(position);
		}

		@Override
		public int getItemCount() {
			return fragmentList.size();
		}
	}

	/**
	 * The temp root directory call runs on create and again on every restart.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseCommon.createDataTempRootDirectory(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		BaseCommon.createDataTempRootDirectory(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		clearAllServerAsyncTask();
		clearAllDialog();
		hideLoadingDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cleanup
		viewHolder.clearAllViews();
		progressDialog = null;
	}

	@Override
	public void onBackPressed() {
		// Requires at least one added tab, because currentTabIndex indexes fragmentList directly.
		// When the tab has no child back stack, BaseUICommon.appToBackground runs instead of the
		// default back handling.
		Fragment tabFragment = fragmentList.get(currentTabIndex);

		if (!popChildFragmentBackStack(tabFragment, false))
			BaseUICommon.appToBackground(this);
	}

	/**
	 * Must run before addTab, which inflates into tabLayout. Swiping is disabled so that pages
	 * change only through switchTabPage, which keeps the tag and index in step with the pager.
	 */
	protected void setupTab(int viewPagerId, int tabLayoutId) {
		viewPager = findViewById(viewPagerId);
		viewPager.setAdapter(new SlidePagerAdapter(this));
		viewPager.setUserInputEnabled(false);

		tabLayout = findViewById(tabLayoutId);
	}

	/**
	 * The tab view and its fragment go in at matching indices, so tabLayout must hold only tab
	 * views. The first tab added becomes the selected one.
	 */
	protected void addTab(int tabViewId, String tag, Fragment fragment) {
		View tabView = getLayoutInflater().inflate(tabViewId, tabLayout, false);
		tabView.setTag(tag);
		tabView.setOnClickListener(v -> switchTabPage(v.getTag().toString()));
		tabLayout.addView(tabView);

		fragmentList.add(fragment);

		if (!isAdded) {
			isAdded = true;
			currentTabTag = tag;
			tabView.setSelected(true);
		}
	}

	protected void setOnTabChangeListener(OnTabChangeListener listener) {
		onTabChangeListener = listener;
	}

	/**
	 * Does nothing if the tag is already current. Example: with tabs "home", "search" and "me",
	 * and "home" current, switching to "me" selects only child 2 and gives currentIndex 0 and
	 * newIndex 2. It then stops fragment 0, starts fragment 2 and jumps to page 2 without
	 * animation. A tag that matches no tab leaves newIndex at 0 and every tab unselected.
	 */
	protected void switchTabPage(String tabTag) {
		if (!currentTabTag.equals(tabTag)) {
			int currentIndex = 0, newIndex = 0;

			for (int index = 0; index < tabLayout.getChildCount(); ++index) {
				View tabView = tabLayout.getChildAt(index);
				String tag = tabView.getTag().toString();

				// Select new tab
				tabView.setSelected(tag.equals(tabTag));

				if (tag.equals(currentTabTag)) currentIndex = index;
				else if (tag.equals(tabTag)) newIndex = index;
			}

			// Execute current fragment tab stop event
			Fragment tabFragment = fragmentList.get(currentIndex);
			// The cast requires every tab fragment to extend BaseFragment. Fragments not yet
			// attached get no hook call.
			if (tabFragment.isAdded()) ((BaseFragment) tabFragment).onFragmentStop();

			// Execute new fragment tab start event
			tabFragment = fragmentList.get(newIndex);
			if (tabFragment.isAdded()) ((BaseFragment) tabFragment).onFragmentStart();

			// Page switching
			viewPager.setCurrentItem(newIndex, false);

			currentTabTag = tabTag;
			currentTabIndex = newIndex;

			// Trigger event
			if (null != onTabChangeListener) onTabChangeListener.onTabChanged(tabTag);
		}
	}

	/**
	 * Returns true when a back stack entry exists under tabFragment. It descends into the first
	 * fragment of the child manager, and the deepest fragment without its own stack runs
	 * BaseFragment.onBackPressed, which pops its parent manager. Because execEvent is false at the
	 * top, the tab fragment itself is never popped.
	 */
	private boolean popChildFragmentBackStack(Fragment tabFragment, boolean execEvent) {
		FragmentManager fragmentManager = tabFragment.getChildFragmentManager();

		if (fragmentManager.getBackStackEntryCount() > 0) {
			popChildFragmentBackStack(fragmentManager.getFragments().get(0), true);
			return true;
		}

		if (execEvent) ((BaseFragment) tabFragment).onBackPressed();
		return false;
	}

	protected boolean isLoadingDialogShowing() {
		return isLoadingDialogShowing;
	}

	/**
	 * A single reused, non-cancelable dialog whose message alone changes; skipped while finishing.
	 */
	private void showProgressDialog(int messageResId) {
		if (this.isFinishing())
			return;

		if (null == progressDialog) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
		}

		progressDialog.setMessage(getString(messageResId));
		if (!progressDialog.isShowing())
			progressDialog.show();
	}

	private void hideProgressDialog() {
		if (null != progressDialog) {
			if (progressDialog.isShowing())
				progressDialog.dismiss();
		}
	}

	protected void showLoadingDialog() {
		isLoadingDialogShowing = true;
		showProgressDialog(R.string.progress_loading);
	}

	protected void hideLoadingDialog() {
		isLoadingDialogShowing = false;
		hideProgressDialog();
	}

	protected void showUpdatingDialog() {
		showProgressDialog(R.string.progress_updating);
	}

	protected void hideUpdatingDialog() {
		hideProgressDialog();
	}

	/**
	 * Registered before execute so that onStop can cancel the task while it runs.
	 */
	protected void launchServerCommunication(ServerConnectCallback listener) {
		synchronized (asyncTaskList) {
			ServerConnectAsyncTask asyncTask = new ServerConnectAsyncTask(this, listener);
			asyncTaskList.add(asyncTask);
			asyncTask.execute();
		}
	}

	@Override
	public void doActionOnPreExecute(ServerConnectCallback listener) {
		listener.doActionOnPreExecute();
	}

	@Override
	public void doActionInBackground(ServerConnectCallback listener) throws IOException, JSONException {
		listener.doActionInBackground();
	}

	@Override
	public void doActionOnPostExecuted(ServerConnectAsyncTask asyncTask, ServerConnectCallback listener, int exception) {
		synchronized (asyncTaskList) {
			asyncTaskList.remove(asyncTask);
		}

		listener.doActionOnPostExecuted(exception);
	}

	@Override
	public void doActionOnCancelled(ServerConnectCallback listener) {
		listener.doActionOnCancelled();
	}

	private void clearAllServerAsyncTask() {
		synchronized (asyncTaskList) {
			for (ServerConnectAsyncTask asyncTask : asyncTaskList)
				if (asyncTask.getStatus() != AsyncTask.Status.FINISHED)
					asyncTask.cancel(true);

			asyncTaskList.clear();   // Only clear the array list elements
			asyncTaskList.trimToSize();   // Release the unused capacity
		}
	}

	// 1: connection exception, 2: malformed data
	protected void showExceptionDialog(int exception) {
		if (exception == ServerConnectAsyncTask.RESULT_CONNECTION_EXCEPTION) {
			showConnectionExceptionMessage();
		} else if (exception == ServerConnectAsyncTask.RESULT_MALFORMED_DATA) {
			showDataMalformedMessage();
		} else {
			showUnknownExceptionMessage();
		}
	}

	protected boolean hasConnectionException(int exception) {
		return (exception != ServerConnectAsyncTask.RESULT_OK);
	}

	protected void showConnectionExceptionMessage() {
		showDialog(DialogHandler.createAlertDialog(this, R.string.connection_failure, null));
	}

	protected void showDataMalformedMessage() {
		showDialog(DialogHandler.createAlertDialog(this, R.string.malformed_data, null));
	}

	protected void showUnknownExceptionMessage() {
		showDialog(DialogHandler.createAlertDialog(this, "Unknown Exception !!!", null));
	}

	protected void showAPIErrorMessage(BaseApiData apiData) {
		showDialog(DialogHandler.createAlertDialog(this, apiData.getApiMessage(), null));
	}

	/**
	 * Recorded so that onStop can dismiss it. While the activity is finishing, the dialog is
	 * neither recorded nor shown.
	 */
	protected void showDialog(AlertDialog dialog) {
		if (this.isFinishing())
			return;

		synchronized (dialogList) {
			dialogList.add(dialog);
		}
		dialog.show();
	}

	private void clearAllDialog() {
		synchronized (dialogList) {
			for (AlertDialog dialog : dialogList) {
				if (dialog.isShowing())
					dialog.dismiss();
			}

			dialogList.clear();
			dialogList.trimToSize();
		}
	}

	/**
	 * Takes a View so layouts can bind it through onClick. Calling super.onBackPressed bypasses
	 * the tab-aware override; the call is gated by BaseCommon.isClickExecutable.
	 */
	public void backAction(View view) {
		if (BaseCommon.isClickExecutable()) super.onBackPressed();
	}

	public void hideKeyboardAction() {
		BaseUICommon.hideKeyboard(getActivity());
	}

	public void hideKeyboardAction(View view) {
		BaseUICommon.hideKeyboard(getActivity());
	}

	protected void printLog(String message) {
		LogUtils.logPrint(getClass().getSimpleName(), message);
	}

	/**
	 * Both getters return the activity itself, so calls written for the fragment base work here
	 * unchanged.
	 */
	protected Activity getActivity() {
		return this;
	}

	protected Context getContext() {
		return this;
	}

}
