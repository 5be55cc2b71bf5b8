// Stand-in for the Facebook SDK's LoginManager: login starts the Facebook app's login screen
// (action ACTION_LOGIN, package FACEBOOK_PACKAGE, the permissions in EXTRA_PERMISSIONS) for a
// result with REQUEST_CODE, and the result decides: RESULT_OK carrying EXTRA_ACCESS_TOKEN and
// EXTRA_USER_ID gives onSuccess, RESULT_CANCELED gives onCancel, anything else gives onError.
// With no Facebook app installed, the login fails at once with onError.
package com.facebook.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    public static final String ACTION_LOGIN = "com.facebook.katana.login";
    public static final int REQUEST_CODE = 0xFB10;
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";

    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** The callback gets the outcome of the next login, through callbackManager. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
        callbackManager.registerCallback(REQUEST_CODE, this::onLoginResult);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN)
                .setPackage(FACEBOOK_PACKAGE)
                .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            callback.onError(new FacebookException("Facebook app not installed"));
        }
    }

    private void onLoginResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return;
        }
        String token = data != null ? data.getStringExtra(EXTRA_ACCESS_TOKEN) : null;
        String userId = data != null ? data.getStringExtra(EXTRA_USER_ID) : null;
        if (resultCode == Activity.RESULT_OK && token != null && userId != null) {
            callback.onSuccess(new LoginResult(new AccessToken(token, userId)));
        } else {
            callback.onError(new FacebookException("Facebook login failed, result code " + resultCode));
        }
    }
}
