/*
 * Wraps one server request so each AsyncTask lifecycle step is forwarded to an owner along with
 * the request's callback. onPreExecute, onPostExecute and onCancelled run on the UI thread, and
 * doInBackground runs on a worker thread. The task only turns the two checked exceptions into an
 * int result. It passes itself to the owner's post-execute step so the owner can drop it from any
 * task list it keeps.
 */
package com.welvenix.library.api;

import android.os.AsyncTask;

import java.io.IOException;

import org.json.JSONException;

/**
 * Runs one ServerConnectCallback through its owner. The background result is 0 on success,
 * 1 for a connection failure (IOException) and 2 for malformed data (JSONException; the handler
 * turns Jackson's decoding errors into one).
 */
public class ServerConnectAsyncTask extends AsyncTask<Void, Void, Integer> {

	public static final int RESULT_OK = 0;
	public static final int RESULT_CONNECTION_EXCEPTION = 1;
	public static final int RESULT_MALFORMED_DATA = 2;

	/**
	 * Every method receives the callback this task was built with, so one owner can serve many
	 * concurrent tasks.
	 */
	public interface ServerConnectListener {

		void doActionOnPreExecute(ServerConnectCallback listener);

		void doActionInBackground(ServerConnectCallback listener) throws IOException, JSONException;

		void doActionOnPostExecuted(ServerConnectAsyncTask asyncTask, ServerConnectCallback listener, int exception);

		void doActionOnCancelled(ServerConnectCallback listener);

	}

	private final ServerConnectListener owner;
	private final ServerConnectCallback callback;

	public ServerConnectAsyncTask(ServerConnectListener owner, ServerConnectCallback callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		owner.doActionOnPreExecute(callback);
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {
			owner.doActionInBackground(callback);
			return RESULT_OK;
		} catch (JSONException e) {
			e.printStackTrace();
			return RESULT_MALFORMED_DATA;
		} catch (IOException e) {
			e.printStackTrace();
			// Any unchecked exception is not caught here and leaves the worker thread.
			return RESULT_CONNECTION_EXCEPTION;
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		owner.doActionOnPostExecuted(this, callback, result);
	}

	/**
	 * After cancel, AsyncTask calls this instead of onPostExecute, so the owner's post-execute
	 * step never runs for a cancelled task.
	 */
	@Override
	protected void onCancelled() {
		owner.doActionOnCancelled(callback);
	}

}
