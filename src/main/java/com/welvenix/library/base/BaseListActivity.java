/*
 * Gives list screens the same lifecycle bookkeeping as the other bases: a reused progress dialog
 * with a loading flag, a registry of shown dialogs and a registry of server tasks. All of them are
 * cleared in onStop. Each server task is recorded before it executes and removed by its
 * post-execute callback, and showDialog records dialogs so they can be dismissed together.
 * onDestroy clears the view holder and drops the progress dialog.
 */
package com.welvenix.library.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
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

public abstract class BaseListActivity extends ListActivity
        implements ServerConnectAsyncTask.ServerConnectListener {

    private final ArrayList<ServerConnectAsyncTask> asyncTaskList = new ArrayList<>();
    /**
     * Holds any Dialog, not only AlertDialog, so subclasses can pass their own dialog types to
     * showDialog.
     */
    private final ArrayList<Dialog> dialogList = new ArrayList<>();
    protected ViewHolder viewHolder = new ViewHolder();
    private ProgressDialog progressDialog;
    private boolean isLoadingDialogShowing;

    /**
     * The temp root directory call runs on create and again on each restart.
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

    /**
     * Every stop cancels pending server tasks, dismisses recorded dialogs and resets the loading
     * state.
     */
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
        // Nulling it means any later showProgressDialog builds a new dialog instead of reusing one
        // from before destruction.
        progressDialog = null;
    }

    protected boolean isLoadingDialogShowing() {
        return isLoadingDialogShowing;
    }

    /**
     * Built lazily once and non-cancelable; only its message changes between loading and updating.
     * Nothing is shown while finishing.
     */
    private void showProgressDialog(int messageResId) {
        if (this.isFinishing())
            return;

        if (null == progressDialog) {
            progressDialog = new ProgressDialog(BaseListActivity.this);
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
     * The flag tracks only the loading variant, so hideUpdatingDialog dismisses the same dialog
     * without resetting the flag.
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

    /**
     * Recording happens before execute so that a stop during the request can still cancel it.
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

    /**
     * Removes the task under the same lock before the caller's callback sees the result code.
     */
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

            asyncTaskList.clear();  // Only clear the array list elements
            asyncTaskList.trimToSize(); // Release the unused capacity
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
     * Any result except RESULT_OK counts as a failure, malformed data included.
     */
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
     * Skipped entirely while finishing; otherwise the dialog is recorded first so that
     * clearAllDialog can dismiss it on stop.
     */
    protected void showDialog(Dialog dialog) {
        if (this.isFinishing())
            return;

        synchronized (dialogList) {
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

    /**
     * Bound from layouts through onClick. super.onBackPressed runs only when
     * BaseCommon.isClickExecutable allows it.
     */
    public void backAction(View view) {
        if (BaseCommon.isClickExecutable())
            super.onBackPressed();
    }

    public void hideKeyboardAction() {
        BaseUICommon.hideKeyboard(getActivity());
    }

    /**
     * Layout onClick binding needs the View parameter, which is otherwise ignored.
     */
    public void hideKeyboardAction(View view) {
        BaseUICommon.hideKeyboard(getActivity());
    }

    protected void printLog(String message) {
        LogUtils.logPrint(getClass().getSimpleName(), message);
    }

    /**
     * Returning the activity itself lets code shared with fragment subclasses call getActivity and
     * getContext the same way.
     */
    protected Activity getActivity() {
        return this;
    }

    protected Context getContext() {
        return this;
    }

}
