/*
 * Base activity that runs server requests through ServerConnectAsyncTask, acts as its owner and
 * forwards each step to the request's callback. Started tasks go into asyncTaskList and leave it
 * in doActionOnPostExecuted. Shown dialogs go into dialogList. onStop cancels every unfinished
 * task, dismisses tracked dialogs and hides the one reused ProgressDialog. Both lists are guarded
 * by synchronizing on the list itself.
 */
package com.welvenix.library.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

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

/**
 * Plain-Activity twin of BaseListActivity: the same task, dialog and progress tracking. Keep the
 * two in step.
 */
public abstract class BaseActivity extends Activity
		implements ServerConnectAsyncTask.ServerConnectListener {

	/**
	 * Tasks started and not yet post-executed. A cancelled task stays here until
	 * clearAllServerAsyncTask empties the list.
	 */
	private final ArrayList<ServerConnectAsyncTask> asyncTaskList = new ArrayList<>();
	/**
	 * Never pruned when a dialog is dismissed elsewhere; it is only emptied in onStop.
	 */
	private final ArrayList<Dialog> dialogList = new ArrayList<>();
	protected ViewHolder viewHolder = new ViewHolder();
	/**
	 * Made on first show and then reused; not cancelable, so the back key does not close it.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Ensured again on every restart, as in BaseListActivity.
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
		// No task, tracked dialog or progress dialog outlives a stopped activity.
		clearAllServerAsyncTask();
		clearAllDialog();
		hideLoadingDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cleanup
		viewHolder.clearAllViews();
		// Already dismissed in onStop; this only drops the reference.
		progressDialog = null;
	}

	private void showProgressDialog(int messageResId) {
		// Nothing is shown once the activity is finishing.
		if (this.isFinishing())
			return;

		if (null == progressDialog) {
			progressDialog = new ProgressDialog(BaseActivity.this);
			progressDialog.setCancelable(false);
		}

		// Loading and updating share this dialog; a second call only replaces the message.
		progressDialog.setMessage(getString(messageResId));

		if (!progressDialog.isShowing())
			progressDialog.show();
	}

	private void hideProgressDialog() {
		// The null check lets onStop call this before any dialog was ever made.
		if (null != progressDialog && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	protected void showLoadingDialog() {
		showProgressDialog(R.string.progress_loading);
	}

	protected void hideLoadingDialog() {
		hideProgressDialog();
	}

	protected void showUpdatingDialog() {
		showProgressDialog(R.string.progress_updating);
	}

	/**
	 * Both hide methods dismiss the same dialog, so hiding the updating dialog also hides a
	 * loading one.
	 */
	protected void hideUpdatingDialog() {
		hideProgressDialog();
	}

	protected void launchServerCommunication(ServerConnectCallback listener) {
		synchronized (asyncTaskList) {
			// Listed before execute, so the post-execute removal and the cancel in onStop find it.
			ServerConnectAsyncTask asyncTask = new ServerConnectAsyncTask(this, listener);
			asyncTaskList.add(asyncTask);
			// execute must be called on the UI thread; onPreExecute runs there before the worker
			// starts.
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
			// Removed before the callback runs, so a request the callback starts is simply added
			// alongside it.
			asyncTaskList.remove(asyncTask);
		}

		listener.doActionOnPostExecuted(exception);
	}

	@Override
	public void doActionOnCancelled(ServerConnectCallback listener) {
		// The cancelled task is not removed here; the clear in onStop does that.
		listener.doActionOnCancelled();
	}

	private void clearAllServerAsyncTask() {
		synchronized (asyncTaskList) {
			for (ServerConnectAsyncTask asyncTask : asyncTaskList)
				if (asyncTask.getStatus() != AsyncTask.Status.FINISHED)
					asyncTask.cancel(true);

			asyncTaskList.clear();
			// Releases the backing array after the list is emptied.
			asyncTaskList.trimToSize();
		}
	}

	// 1: connection exception, 2: malformed data (messages as in BaseListActivity)
	protected void showExceptionDialog(int exception) {
		// Any other value, 0 included, gets the generic message, so call this only when
		// hasConnectionException is true.
		if (exception == ServerConnectAsyncTask.RESULT_CONNECTION_EXCEPTION)
			showDialog(DialogHandler.createAlertDialog(this, R.string.connection_failure, null));
		else if (exception == ServerConnectAsyncTask.RESULT_MALFORMED_DATA)
			showDialog(DialogHandler.createAlertDialog(this, R.string.malformed_data, null));
		else
			showDialog(DialogHandler.createAlertDialog(this, "Unknown Exception !!!", null));
	}

	protected boolean hasConnectionException(int exception) {
		// True for both failure codes and for any unexpected value.
		return (exception != ServerConnectAsyncTask.RESULT_OK);
	}

	protected void showAPIErrorMessage(BaseApiData apiData) {
		// Shows the reply's result_message unchanged.
		showDialog(DialogHandler.createAlertDialog(this, apiData.getApiMessage(), null));
	}

	protected void showDialog(Dialog dialog) {
		if (this.isFinishing())
			return;

		synchronized (dialogList) {
			// Tracked so onStop can dismiss it.
			dialogList.add(dialog);
		}
		dialog.show();
	}

	private void clearAllDialog() {
		synchronized (dialogList) {
			for (Dialog dialog : dialogList) {
				if (dialog.isShowing())
					dialog.dismiss();
			}

			dialogList.clear();
			dialogList.trimToSize();
		}
	}

	public void backAction(View view) {
		// Throttled by isClickExecutable, then the platform back behaviour.
		if (BaseCommon.isClickExecutable())
			super.onBackPressed();
	}

	public void hideKeyboardAction() {
		// With no focused view, the keyboard is hidden through the window's decor view.
		BaseUICommon.hideKeyboard(getActivity());
	}

	/**
	 * Same as the no-argument form, with the signature that android:onClick in XML requires.
	 */
	public void hideKeyboardAction(View view) {
		BaseUICommon.hideKeyboard(getActivity());
	}

	protected void printLog(String message) {
		LogUtils.logPrint(getClass().getSimpleName(), message);
	}

	protected Activity getActivity() {
		// Returns this, so anonymous callbacks in subclasses can reach the activity.
		return this;
	}

	protected Context getContext() {
		return this;
	}

}
