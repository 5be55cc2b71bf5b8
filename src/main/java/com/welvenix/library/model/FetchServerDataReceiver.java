/*
 * Carries the fetch service's results to a waiting screen as app-internal broadcasts. Each static
 * send method builds an Intent whose action is the package name plus a suffix, limits it to this
 * package and sends it. registerReceiver listens for all six suffixed actions. onReceive strips
 * the package-name prefix and switches on the suffix to call the matching callback method. The
 * callback field is the only state: registerReceiver sets it, unregisterReceiver clears it, and a
 * broadcast that arrives while it is null is dropped.
 */
package com.welvenix.library.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.welvenix.library.api.BaseApiData;

/**
 * Carries the results of the fetch service to the screen that waits for them. The service sends
 * app-internal broadcasts with the static send methods; the screen registers an instance at run
 * time and gets each broadcast as the matching FetchDataCallback call on the main thread.
 * Actions are the app's package name plus a fixed suffix.
 */
public class FetchServerDataReceiver extends BroadcastReceiver {

	/**
	 * Implemented by the waiting screen. Each method called from onReceive matches one action
	 * below.
	 */
	public interface FetchDataCallback {

		/**
		 * The value is the EXTRA_MANDATORY_UPDATE extra, which reads as false when absent.
		 */
		void onAppNeedUpdate(boolean mandatoryUpdate);

		void onAppNoNeedUpdate();

		/**
		 * serverData holds only resultCode and resultMessage, copied in
		 * sendApiResultErrorBroadcast.
		 */
		void onAPIResultError(BaseApiData serverData);

		void onFetchDataDone();

		void onFetchDataError();

		void onNetworkDisconnect();

		void onSessionInvalid();

	}

	/**
	 * These are suffixes only. For a package p, the full action is p + ".action.APP_NEED_UPDATE",
	 * and the same rule applies to the others.
	 */
	private static final String ACTION_APP_NEED_UPDATE = ".action.APP_NEED_UPDATE";
	private static final String ACTION_APP_NO_NEED_UPDATE = ".action.APP_NO_NEED_UPDATE";
	private static final String ACTION_API_RESULT_ERROR = ".action.API_RESULT_ERROR";
	private static final String ACTION_FETCH_DATA_DONE = ".action.FETCH_DATA_DONE";
	private static final String ACTION_FETCH_DATA_ERROR = ".action.FETCH_DATA_ERROR";
	private static final String ACTION_NETWORK_DISCONNECT = ".action.NETWORK_DISCONNECT";
	/**
	 * The set registerReceiver listens for. A new action must be added both here and as a case in
	 * onReceive, or it is never delivered.
	 */
	private static final String[] ACTIONS = {ACTION_APP_NEED_UPDATE, ACTION_APP_NO_NEED_UPDATE,
			ACTION_API_RESULT_ERROR, ACTION_FETCH_DATA_DONE, ACTION_FETCH_DATA_ERROR,
			ACTION_NETWORK_DISCONNECT};

	/**
	 * Extra keys shared by the send methods and onReceive, so both sides must use these constants.
	 */
	private static final String EXTRA_MANDATORY_UPDATE = "mandatory_update";
	private static final String EXTRA_SERVER_DATA = "server_data";

	/**
	 * Non-null only between registerReceiver and unregisterReceiver.
	 */
	private FetchDataCallback callback;

	/**
	 * On API 33 and later, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out. Older
	 * platforms lack that flag, and there the package set by createIntent is what limits delivery.
	 */
	public void registerReceiver(Context context, FetchDataCallback callback) {
		this.callback = callback;
		IntentFilter filter = new IntentFilter();
		for (String action : ACTIONS)
			filter.addAction(context.getPackageName() + action);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			context.registerReceiver(this, filter);
	}

	/**
	 * Android throws if this receiver is not registered on the given context. Clearing the
	 * callback afterwards also silences any broadcast already queued.
	 */
	public void unregisterReceiver(Context context) {
		context.unregisterReceiver(this);
		callback = null;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Covers a broadcast that arrives after unregisterReceiver has run.
		if (callback == null || action == null)
			return;

		// The filter only matches actions that start with the package name, so removing that
		// prefix leaves a suffix such as ".action.FETCH_DATA_DONE" for the switch.
		String suffix = action.substring(context.getPackageName().length());
		switch (suffix) {
		case ACTION_APP_NEED_UPDATE:
			callback.onAppNeedUpdate(intent.getBooleanExtra(EXTRA_MANDATORY_UPDATE, false));
			break;
		case ACTION_APP_NO_NEED_UPDATE:
			callback.onAppNoNeedUpdate();
			break;
		case ACTION_API_RESULT_ERROR:
			// The extra is always the plain BaseApiData built in sendApiResultErrorBroadcast, so
			// the cast holds.
			callback.onAPIResultError((BaseApiData) intent.getSerializableExtra(EXTRA_SERVER_DATA));
			break;
		case ACTION_FETCH_DATA_DONE:
			callback.onFetchDataDone();
			break;
		case ACTION_FETCH_DATA_ERROR:
			callback.onFetchDataError();
			break;
		case ACTION_NETWORK_DISCONNECT:
			callback.onNetworkDisconnect();
			break;
		}
	}

	private static Intent createIntent(Context context, String action) {
		// Same action format that registerReceiver builds, so the filter matches it.
		Intent intent = new Intent(context.getPackageName() + action);
		// app-internal: only this package receives it
		intent.setPackage(context.getPackageName());
		return intent;
	}

	public static void sendAppNeedUpdateBroadcast(Context context, boolean mandatoryUpdate) {
		Intent intent = createIntent(context, ACTION_APP_NEED_UPDATE);
		intent.putExtra(EXTRA_MANDATORY_UPDATE, mandatoryUpdate);
		context.sendBroadcast(intent);
	}

	public static void sendAppNoNeedUpdateBroadcast(Context context) {
		context.sendBroadcast(createIntent(context, ACTION_APP_NO_NEED_UPDATE));
	}

	/**
	 * Carries a plain BaseApiData copy of the reply's code and message, so that reply types with
	 * fields that are not Serializable still cross the Intent.
	 */
	public static void sendApiResultErrorBroadcast(Context context, BaseApiData serverData) {
		// A fresh copy holding only the two result fields. The caller's object and its other
		// fields never enter the Intent.
		BaseApiData data = new BaseApiData();
		data.resultCode = serverData.resultCode;
		data.resultMessage = serverData.resultMessage;
		Intent intent = createIntent(context, ACTION_API_RESULT_ERROR);
		intent.putExtra(EXTRA_SERVER_DATA, data);
		context.sendBroadcast(intent);
	}

	public static void sendNetworkDisconnectBroadcast(Context context) {
		context.sendBroadcast(createIntent(context, ACTION_NETWORK_DISCONNECT));
	}

	public static void sendFetchDataErrorBroadcast(Context context) {
		context.sendBroadcast(createIntent(context, ACTION_FETCH_DATA_ERROR));
	}

	public static void sendFetchDataDoneBroadcast(Context context) {
		context.sendBroadcast(createIntent(context, ACTION_FETCH_DATA_DONE));
	}

}
