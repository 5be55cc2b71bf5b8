/*
 * Gives fragments a shared base that inflates their layout once, routes clicks by view id, and
 * tracks the progress dialog, alert dialogs and server tasks so they can be torn down together.
 * Subclasses supply the layout id, the initialization step and the click handling. onStart and
 * onStop forward to onFragmentStart and onFragmentStop, and a hosting tab activity also calls
 * these hooks directly when it switches tabs. Each server task is registered before it runs and
 * removed when its post-execute callback arrives; onFragmentStop cancels any that remain.
 */
package com.welvenix.library.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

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

public abstract class BaseFragment extends Fragment
		implements ServerConnectAsyncTask.ServerConnectListener, View.OnClickListener {

	private final ArrayList<ServerConnectAsyncTask> asyncTaskList = new ArrayList<>();
	private final ArrayList<AlertDialog> dialogList = new ArrayList<>();
	protected View rootView;
	protected ViewHolder viewHolder = new ViewHolder();
	private ProgressDialog progressDialog;
	private boolean isLoadingDialogShowing;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is cached across onCreateView calls, so onViewInitialization runs once per
		// inflation. It runs again only after onBackPressed resets rootView to null.
		if (null == rootView) {
			rootView = inflater.inflate(getViewLayoutId(), container, false);
			onViewInitialization();
		}
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		onFragmentStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		onFragmentStop();
	}

	public void onFragmentStart() {
	}

	/**
	 * Cancels unfinished server tasks, dismisses every dialog shown through showDialog, and resets
	 * the loading flag along with the progress dialog.
	 */
	public void onFragmentStop() {
		clearAllServerAsyncTask();
		clearAllDialog();
		hideLoadingDialog();
	}

	/**
	 * Drops the cached view and holder entries so the next onCreateView inflates afresh. It then
	 * pops the parent manager's back stack, which is how the tab activity's back handling removes
	 * a child screen.
	 */
	public void onBackPressed() {
		// Cleanup
		rootView = null;
		viewHolder.clearAllViews();
		progressDialog = null;

		getParentFragmentManager().popBackStack();
	}

	public void finishActivity() {
		requireActivity().finish();
	}

	protected abstract int getViewLayoutId();

	protected abstract void onViewInitialization();

	protected abstract void onClick(View view, int viewId);

	protected boolean isLoadingDialogShowing() {
		return isLoadingDialogShowing;
	}

	/**
	 * One non-cancelable ProgressDialog is created lazily and reused, and each call only swaps its
	 * message, so loading and updating share it. Nothing is shown while the fragment is hidden or
	 * being removed.
	 */
	private void showProgressDialog(int messageResId) {
		if (isHidden() || isRemoving())
			return;

		if (null == progressDialog) {
			progressDialog = new ProgressDialog(this.getContext());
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

	/**
	 * Only the loading variants touch the flag, so hideUpdatingDialog dismisses the shared dialog
	 * but leaves the flag set.
	 */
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

	protected void setButtonOnClickListener(View view, int buttonId, View.OnClickListener listener) {
		view.findViewById(buttonId).setVisibility(View.VISIBLE);
		view.findViewById(buttonId).setOnClickListener(listener);
	}

	/**
	 * The task is recorded before execute so that a stop arriving while it runs can still cancel
	 * it.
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
			// cancel(true) allows a running background step to be interrupted. Finished tasks are
			// skipped, then the list is emptied and its capacity released.
			for (ServerConnectAsyncTask asyncTask : asyncTaskList)
				if (asyncTask.getStatus() != AsyncTask.Status.FINISHED)
					asyncTask.cancel(true);

			asyncTaskList.clear();
			asyncTaskList.trimToSize();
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

	/**
	 * True for every result other than RESULT_OK, so malformed data counts as well as connection
	 * failures.
	 */
	protected boolean hasConnectionException(int exception) {
		return (exception != ServerConnectAsyncTask.RESULT_OK);
	}

	protected void showConnectionExceptionMessage() {
		showDialog(DialogHandler.createAlertDialog(getContext(), R.string.connection_failure, null));
	}

	protected void showDataMalformedMessage() {
		showDialog(DialogHandler.createAlertDialog(getContext(), R.string.malformed_data, null));
	}

	protected void showUnknownExceptionMessage() {
		showDialog(DialogHandler.createAlertDialog(getContext(), "Unknown Exception !!!", null));
	}

	protected void showAPIErrorMessage(BaseApiData apiData) {
		showDialog(DialogHandler.createAlertDialog(getContext(), apiData.getApiMessage(), null));
	}

	/**
	 * Only dialogs shown through here are recorded and later dismissed on stop. While the fragment
	 * is hidden or being removed, the dialog is neither recorded nor shown.
	 */
	protected void showDialog(AlertDialog dialog) {
		if (isHidden() || isRemoving())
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
	 * Passes each click on with the view's id so subclasses can switch on it.
	 */
	@Override
	public void onClick(View view) {
		onClick(view, view.getId());
	}

	/**
	 * Relies on rootView, so it only has an effect while the layout is inflated.
	 */
	protected void hideKeyboardAction() {
		BaseUICommon.hideKeyboard(rootView);
	}

	protected void printLog(String message) {
		LogUtils.logPrint(getClass().getSimpleName(), message);
	}

}
