/*
 * Base for intent services: it builds package-scoped action strings and recognizes them, hands out
 * an empty binder and connection, and defines error codes and exceptions for server calls.
 */
package com.welvenix.library.base;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

import com.welvenix.library.api.BaseApiData;
import com.welvenix.library.debug.LogUtils;

public abstract class BaseIntentService extends IntentService {

	/**
	 * Carries the server response data alongside the failure.
	 */
	public static class ErrorResultCodeException extends Exception {

		private final BaseApiData serverData;

		public ErrorResultCodeException(BaseApiData serverData) {
			this.serverData = serverData;
		}

		public BaseApiData getServerData() {
			return serverData;
		}

	}

	protected static class SessionInvalidException extends Exception {

		public SessionInvalidException() {
		}

	}

	private static class LocalBinder extends Binder {
	}

	/**
	 * Zero means no error, and each failure has its own negative code.
	 */
	protected final int ERROR_NONE = 0;
	protected final int ERROR_JSON_EXCEPTION = -1;
	protected final int ERROR_IO_EXCEPTION = -2;
	protected final int ERROR_SESSION_INVALID = -3;
	protected final int ERROR_RESULT_CODE = -4;

	public BaseIntentService(String name) {
		super(name);
	}

	/**
	 * The package name is joined to the suffix with no separator, so a package "com.example.app"
	 * yields "com.example.appcheck_app_update".
	 */
	public static String getActionCheckAppUpdate(Context context) {
		return context.getPackageName() + "check_app_update";
	}

	public static String getActionFetchServerData(Context context) {
		return context.getPackageName() + "fetch_server_data";
	}

	/**
	 * Compares against the rebuilt string, so a null action simply yields false.
	 */
	protected boolean isActionCheckAppUpdate(String action) {
		return getActionCheckAppUpdate(this).equals(action);
	}

	protected boolean isActionFetchServerData(String action) {
		return getActionFetchServerData(this).equals(action);
	}

	/**
	 * Each bind gets a new, empty binder that exposes no methods.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * Returns a new connection whose callbacks do nothing, so callers can bind and unbind without
	 * reacting to connection events.
	 */
	public static ServiceConnection getServiceConnection() {
		return new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName className, IBinder service) {
			}

			@Override
			public void onServiceDisconnected(ComponentName className) {
			}
		};
	}

	protected void printLog(String message) {
		LogUtils.logPrint(getClass().getSimpleName(), message);
	}

}
