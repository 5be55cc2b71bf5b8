package com.welvenix.library.api;

import java.io.IOException;

import org.json.JSONException;

/**
 * One server request run by ServerConnectAsyncTask. doActionInBackground runs on the worker
 * thread and stores the reply in serverData; the other methods run on the UI thread.
 */
public abstract class ServerConnectCallback {

	protected BaseApiData serverData;

	public abstract void doActionOnPreExecute();

	public abstract void doActionInBackground() throws IOException, JSONException;

	/**
	 * @param exception 0: success, 1: connection exception, 2: malformed data
	 */
	public abstract void doActionOnPostExecuted(int exception);

	public abstract void doActionOnCancelled();

}
