package com.welvenix.library.fb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;

/**
 * Static wrapper over the Facebook SDK: login, the "me" request and link sharing. The login
 * outcome arrives only if the activity forwards its onActivityResult here.
 */
public class FacebookHandler {

	private static CallbackManager callbackManager;

	/**
	 * Starts a read-permission login; the callback gets onSuccess, onCancel or onError.
	 */
	public static void logInWithReadPermissions(Activity activity, FacebookCallback<LoginResult> callback, String... permissions) {
		callbackManager = new CallbackManager();
		LoginManager.getInstance().registerCallback(callbackManager, callback);
		LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(permissions));
	}

	/**
	 * Hands an activity result to the pending login; results of other requests are ignored.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (callbackManager != null && callbackManager.onActivityResult(requestCode, resultCode, data)) {
			callbackManager = null;
		}
	}

	/**
	 * Asks for the token's user; params carries the "fields" to return. The callback runs on the
	 * main thread.
	 */
	public static void newMeRequest(AccessToken accessToken, Bundle params, GraphRequest.GraphJSONObjectCallback callback) {
		GraphRequest request = GraphRequest.newMeRequest(accessToken, callback);
		request.setParameters(params);
		request.executeAsync();
	}

	/**
	 * Whether a link can be shared to Facebook from here.
	 */
	public static boolean isFacebookCanShare(Activity activity) {
		return new ShareDialog(activity).canShow();
	}

	public static void shareLinkContent(Activity activity, String url) {
		new ShareDialog(activity).show(url);
	}
}
