package com.welvenix.library.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;

/**
 * Dialog factories. Each button runs its listener and closes the dialog; a null listener only
 * closes it. One-button alerts and the info dialogs of createDialog (success, push and update
 * messages) can only be closed by their buttons, so their listeners always run; a confirmation or
 * a list can also be dismissed with back.
 */
public class DialogHandler {

	public static AlertDialog createAlertDialog(Context context, int messageResId, OnClickListener okListener) {
		return createAlertDialog(context, context.getString(messageResId), okListener);
	}

	public static AlertDialog createAlertDialog(Context context, String message, OnClickListener okListener) {
		return new AlertDialog.Builder(context)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, okListener)
				.create();
	}

	/**
	 * Confirmation: OK runs okListener, Cancel runs cancelListener.
	 */
	public static AlertDialog createAlertDialog(Context context, int messageResId, OnClickListener okListener, OnClickListener cancelListener) {
		return new AlertDialog.Builder(context)
				.setMessage(messageResId)
				.setPositiveButton(android.R.string.ok, okListener)
				.setNegativeButton(android.R.string.cancel, cancelListener)
				.create();
	}

	public static AlertDialog createDialog(Context context, int messageResId, OnClickListener okListener) {
		return createDialog(context, context.getString(messageResId), okListener);
	}

	public static AlertDialog createDialog(Context context, String message, OnClickListener okListener) {
		return new AlertDialog.Builder(context)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, okListener)
				.create();
	}

	/**
	 * Two choices: OK runs okListener, Cancel runs otherListener.
	 */
	public static AlertDialog createDialog(Context context, int messageResId, OnClickListener okListener, OnClickListener otherListener) {
		return new AlertDialog.Builder(context)
				.setMessage(messageResId)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, okListener)
				.setNegativeButton(android.R.string.cancel, otherListener)
				.create();
	}

	/**
	 * A list to pick from; the listener gets the chosen index as which, then the dialog closes.
	 */
	public static AlertDialog createSelectableDialog(Context context, String[] items, OnClickListener listener) {
		return new AlertDialog.Builder(context)
				.setItems(items, listener)
				.create();
	}

}
