/*
 * Runs the sign-in screen, which offers account login, registration, a password-reset request and
 * Facebook login, with a cross-fade between a login panel and a register panel. Each action copies
 * user input into fields and passes a ServerConnectCallback to launchServerCommunication. Each
 * callback shows a loading dialog, calls the API in its background step, and then reports
 * connection or API errors. Successful login, registration and Facebook auth all go through
 * saveTokenAndContinue, which stores the member profile and token in preferences and then requests
 * the user's points. The activity sets RESULT_OK and finishes only when that points request also
 * succeeds, so a caller sees success only after both calls.
 */
package com.jallerel.divineapp;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.welvenix.library.api.ServerConnectCallback;
import com.welvenix.library.common.DialogHandler;
import com.welvenix.library.fb.FacebookHandler;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.jallerel.divineapp.api.MemberInfo;
import com.jallerel.divineapp.api.TDApiHandler;
import com.jallerel.divineapp.api.UserPoint;
import com.jallerel.divineapp.common.TDBaseActivity;
import com.jallerel.divineapp.database.Member;
import com.jallerel.divineapp.model.TDCommon;
import com.jallerel.divineapp.model.TDPreference;
import com.jallerel.divineapp.model.TDUICommon;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for both fade animations and as the Facebook login callback. This lets
 * panel hiding and the Facebook result handling live in this class.
 */
public class MemberActivity extends TDBaseActivity implements Animation.AnimationListener, FacebookCallback<LoginResult> {


    /**
     * Both animations are shared by the two switch actions, and this activity listens to both. As
     * a result, onAnimationEnd runs once for the fade-out and once for the fade-in on every
     * switch.
     */
    private Animation animFadeIn;
    private Animation animFadeOut;

    private static final int LAYOUT_REGISTER = 0;
    private static final int LAYOUT_LOGIN = 1;
    /**
     * Holds 0 (LAYOUT_REGISTER) until a switch action sets it. That is harmless because animations
     * start only from those actions, and each action sets this value first.
     */
    private int layoutType;    // This is for switch between login and register layout

    /**
     * Filled by loginAction, registerAction or forgotPWAction, or with the email in the Facebook
     * path, and read later by the callbacks' background steps. loginId is also what
     * saveTokenAndContinue stores as the login id.
     */
    private String loginId;
    private String loginPass;

    /**
     * Set only in onSuccess after the Facebook profile request, and consumed by
     * facebookAuthCallback.
     */
    private String fbId;
    private String userName;
    private int userSexual;
    private String userBirthday;
    private String userLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);
        TDUICommon.setMainBGImage(this);
        TDUICommon.setBannerTitle6Image(this);

        // Views are fetched into viewHolder here, before any by-id setText, getText or
        // setVisibility call on them.
        viewHolder.fetchView(this, R.id.member_login_button);
        // The register button is the control that switches to the register panel, so it is shown
        // while the login panel is active.
        viewHolder.fetchView(this, R.id.member_register_button).setVisibility(View.VISIBLE);
        viewHolder.fetchView(this, R.id.member_login_layout);
        viewHolder.fetchView(this, R.id.member_login_account);
        viewHolder.fetchView(this, R.id.member_login_password);
        viewHolder.fetchView(this, R.id.member_register_layout);
        viewHolder.fetchView(this, R.id.member_register_account);
        viewHolder.fetchView(this, R.id.member_register_again_account);
        viewHolder.fetchView(this, R.id.member_register_password);
        viewHolder.fetchView(this, R.id.member_register_again_password);
        // Prefills the account field with the login id stored by saveTokenAndContinue on an
        // earlier successful sign-in.
        viewHolder.setText(R.id.member_login_account, TDPreference.getLoginId(this));

        animFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        // The listener is needed so that the outgoing panel can be set to GONE after its fade-out
        // ends.
        animFadeIn.setAnimationListener(this);
        animFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        animFadeOut.setAnimationListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding is required for the Facebook SDK's login result to reach onSuccess, onCancel
        // or onError, because fbLoginAction registered this activity as the callback.
        FacebookHandler.onActivityResult(requestCode, resultCode, data);
    }

    // +++++++++++++++++++++++++++++++
    // +  Animation.AnimationListener
    // +++++++++++++++++++++++++++++++

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
        // Hides the panel that faded out. The incoming panel was already made VISIBLE before its
        // fade-in began. Because both animations end here, the same panel is set to GONE twice,
        // which has no further effect.
        switch (layoutType) {
            case LAYOUT_REGISTER:
                viewHolder.setVisibility(R.id.member_login_layout, View.GONE);
                break;
            case LAYOUT_LOGIN:
                viewHolder.setVisibility(R.id.member_register_layout, View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}

    // +++++++++++++++++++++++++++++
    // + FacebookCallback<LoginResult>
    // +++++++++++++++++++++++++++++

    @Override
    public void onSuccess(LoginResult loginResult) {
        Bundle params = new Bundle();
        // Limits the profile request to these fields; anything else read below falls back through
        // the opt* getters.
        params.putString("fields", "id,name,email,gender");
        FacebookHandler.newMeRequest(loginResult.getAccessToken(), params, (me, response) -> {
            // optString returns an empty string for a missing key, so a profile without an email
            // leaves loginId as "" rather than null.
            fbId = me.optString("id");
            loginId = me.optString("email");
            userName = me.optString("name");
            String gender = me.optString("gender");
            // Only the exact value "male" maps to 1. Any other value, including "" for a missing
            // gender, maps to 0. For example, "female" gives 0.
            userSexual = gender.equals("male") ? 1 : 0;
            userBirthday = "";
            // optJSONObject returns null when there is no "location" object, and the location then
            // becomes "".
            JSONObject loc = me.optJSONObject("location");
            userLocation = loc != null ? loc.optString("name") : "";
            // Started inside the response handler, so every field above is set before
            // facebookAuthCallback reads it.
            launchServerCommunication(facebookAuthCallback);
        });
    }

    @Override
    public void onCancel() {
        printLog("onCancel");
    }

    @Override
    public void onError(FacebookException e) {
        printLog("onError exception: " + e);
        Dialog dialog = DialogHandler.createAlertDialog(this, R.string.member_facebook_login_failed, null);
        showDialog(dialog);
    }

    // +++++++++++++++++++++++++++++++++++++++++++++++++++
    // +    ServerConnectCallback for user/xxx
    // +++++++++++++++++++++++++++++++++++++++++++++++++++

    private final ServerConnectCallback userLoginCallback = new ServerConnectCallback() {
        @Override
        public void doActionOnPreExecute()
        {
            showLoadingDialog();
        }

        @Override
        public void doActionInBackground() throws IOException, JSONException
        {
            // serverData set here is the object doActionOnPostExecuted inspects once the
            // background step is done.
            serverData = TDApiHandler.userLogin(getContext(), loginId, loginPass);
        }

        @Override
        public void doActionOnPostExecuted(int exceptionType)
        {
            hideLoadingDialog();

            // Errors are checked in a fixed order: first a connection exception, then an API
            // result-code error, and only then success. This pattern repeats in every callback in
            // this class.
            if (hasConnectionException(exceptionType)) {
                showExceptionDialog(exceptionType);
            } else {
                if (serverData.isResultCodeError()) {
                    showAPIErrorMessage(serverData);
                } else {
                    // Relies on the login API returning a MemberInfo whenever the result code is
                    // not an error.
                    MemberInfo memberInfo = (MemberInfo) serverData;
                    saveTokenAndContinue(memberInfo.member);
                }
            }
        }

        @Override
        public void doActionOnCancelled()
        {    }
    };

    private final ServerConnectCallback userRegisterCallback = new ServerConnectCallback() {
        @Override
        public void doActionOnPreExecute()
        {
            showLoadingDialog();
        }

        @Override
        public void doActionInBackground() throws IOException, JSONException
        {
            // Handled exactly like login on success, so a newly registered account is signed in
            // and its points are fetched at once.
            serverData = TDApiHandler.userRegister(getContext(), loginId, loginPass);
        }

        @Override
        public void doActionOnPostExecuted(int exceptionType)
        {
            hideLoadingDialog();

            if (hasConnectionException(exceptionType)) {
                showExceptionDialog(exceptionType);
            } else {
                if (serverData.isResultCodeError()) {
                    showAPIErrorMessage(serverData);
                } else {
                    MemberInfo memberInfo = (MemberInfo) serverData;
                    saveTokenAndContinue(memberInfo.member);
                }
            }
        }

        @Override
        public void doActionOnCancelled()
        {    }
    };

    private final ServerConnectCallback facebookAuthCallback = new ServerConnectCallback() {
        @Override
        public void doActionOnPreExecute()
        {
            showLoadingDialog();
        }

        @Override
        public void doActionInBackground() throws IOException, JSONException
        {
            serverData = TDApiHandler.facebookAuth(getContext(), fbId, userName, loginId,
                                                   userSexual, userBirthday, userLocation);
        }

        @Override
        public void doActionOnPostExecuted(int exceptionType)
        {
            hideLoadingDialog();

            if (hasConnectionException(exceptionType)) {
                showExceptionDialog(exceptionType);
            } else {
                if (serverData.isResultCodeError()) {
                    showAPIErrorMessage(serverData);
                } else {
                    MemberInfo memberInfo = (MemberInfo) serverData;
                    // The Facebook id is stored only after the server accepts the auth, and before
                    // the shared profile and token saving.
                    TDPreference.saveFacebookId(getContext(), fbId);
                    saveTokenAndContinue(memberInfo.member);
                }
            }
        }

        @Override
        public void doActionOnCancelled()
        {    }
    };

    private final ServerConnectCallback userForgotPWCallback = new ServerConnectCallback() {
        @Override
        public void doActionOnPreExecute()
        {
            showLoadingDialog();
        }

        @Override
        public void doActionInBackground() throws IOException, JSONException
        {
            // Needs only the account id; on success the user stays on this screen and sees a
            // confirmation dialog.
            serverData = TDApiHandler.userForgetPassword(loginId);
        }

        @Override
        public void doActionOnPostExecuted(int exceptionType)
        {
            hideLoadingDialog();

            if (hasConnectionException(exceptionType)) {
                showExceptionDialog(exceptionType);
            } else {
                if (serverData.isResultCodeError()) {
                    showAPIErrorMessage(serverData);
                } else {
                    Dialog dialog = DialogHandler.createDialog(getContext(), R.string.reset_password_success, null);
                    showDialog(dialog);
                }
            }
        }

        @Override
        public void doActionOnCancelled()
        {    }
    };

    private final ServerConnectCallback getUserPointCallback = new ServerConnectCallback() {

        @Override
        public void doActionOnPreExecute()
        {
            showLoadingDialog();
        }

        @Override
        public void doActionInBackground() throws IOException, JSONException
        {
            serverData = TDApiHandler.getUserPoint(getContext());
        }

        @Override
        public void doActionOnPostExecuted(int exceptionType)
        {
            hideLoadingDialog();

            if (hasConnectionException(exceptionType)) {
                showExceptionDialog(exceptionType);
            } else {
                // An invalid session is checked before the generic result-code error, so an
                // expired or rejected token shows the logout dialog instead of an API message.
                if (serverData.isSessionInvalid()) {
                    showLogoutDialog();
                } else if (serverData.isResultCodeError()) {
                    showAPIErrorMessage(serverData);
                } else {
                    UserPoint userPoint = (UserPoint) serverData;
                    // Points are stored before finishing, so the caller can read them from
                    // preferences once it gets the result.
                    TDPreference.saveUserPoint(getContext(), userPoint.point);
                    // MemberFunctionActivity starts this screen for a result and reloads its menu
                    // on RESULT_OK.
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }

        @Override
        public void doActionOnCancelled()
        {    }
    };

    // ++++++++++++++++++++++
    // +   Action Methods
    // ++++++++++++++++++++++

    public void switchToRegisterLayoutAction(View view)
    {
        // The register panel is made VISIBLE before its fade-in so the fade is seen. The login
        // panel stays on screen until onAnimationEnd hides it, using layoutType set here.
        layoutType = LAYOUT_REGISTER;
        TDUICommon.setBannerTitle7Image(this);
        viewHolder.setVisibility(R.id.member_login_button, View.VISIBLE);
        viewHolder.setVisibility(R.id.member_register_button, View.GONE);
        viewHolder.setVisibility(R.id.member_register_layout, View.VISIBLE);
        viewHolder.startAnimation(R.id.member_login_layout, animFadeOut);
        viewHolder.startAnimation(R.id.member_register_layout, animFadeIn);
    }

    public void switchToLoginLayoutAction(View view)
    {
        // Mirror of switchToRegisterLayoutAction: the login panel fades in and the register panel
        // fades out, then is hidden in onAnimationEnd.
        layoutType = LAYOUT_LOGIN;
        TDUICommon.setBannerTitle6Image(this);
        viewHolder.setVisibility(R.id.member_login_button, View.GONE);
        viewHolder.setVisibility(R.id.member_register_button, View.VISIBLE);
        viewHolder.setVisibility(R.id.member_login_layout, View.VISIBLE);
        viewHolder.startAnimation(R.id.member_register_layout, animFadeOut);
        viewHolder.startAnimation(R.id.member_login_layout, animFadeIn);
    }

    public void loginAction(View view)
    {
        // When TDCommon.isClickExecutable returns false the tap is ignored; every action in this
        // class checks this gate first.
        if (TDCommon.isClickExecutable()) {
            loginId = viewHolder.getText(R.id.member_login_account);
            loginPass = viewHolder.getText(R.id.member_login_password);
            // Only the first failing check shows a dialog. An empty account is reported before an
            // empty password.
            if (TDCommon.isEmptyString(loginId)) {
                Dialog dialog = DialogHandler.createAlertDialog(this, R.string.member_account_empty, null);
                showDialog(dialog);
            } else if (TDCommon.isEmptyString(loginPass)) {
                Dialog dialog = DialogHandler.createAlertDialog(this, R.string.member_password_empty, null);
                showDialog(dialog);
            } else {
                // The keyboard is hidden only after validation passes, just before the request
                // starts.
                hideKeyboardAction();
                launchServerCommunication(userLoginCallback);
            }
        }
    }

    public void forgotPWAction(View view)
    {
        if (TDCommon.isClickExecutable()) {
            // A reset request reads only the login panel's account field; the password is not
            // needed.
            loginId = viewHolder.getText(R.id.member_login_account);
            if (TDCommon.isEmptyString(loginId)) {
                Dialog dialog = DialogHandler.createAlertDialog(this, R.string.member_account_empty, null);
                showDialog(dialog);
            } else {
                hideKeyboardAction();
                launchServerCommunication(userForgotPWCallback);
            }
        }
    }

    public void registerAction(View view)
    {
        if (TDCommon.isClickExecutable()) {
            loginId = viewHolder.getText(R.id.member_register_account);
            loginPass = viewHolder.getText(R.id.member_register_password);
            String againAccount = viewHolder.getText(R.id.member_register_again_account);
            String againPassword = viewHolder.getText(R.id.member_register_again_password);
            // Six checks run in order and stop at the first failure. For example, account "a",
            // confirmation "b" and both passwords filled give the account-mismatch dialog. The
            // comparisons use equals, so they are exact and case-sensitive.
            if (TDCommon.isEmptyString(loginId)) {
                Dialog dialog = DialogHandler.createAlertDialog(this, R.string.member_account_empty, null);
                showDialog(dialog);
            } else if (TDCommon.isEmptyString(loginPass)) {
                Dialog dialog = DialogHandler.createAlertDialog(this, R.string.member_password_empty, null);
                showDialog(dialog);
            } else if (TDCommon.isEmptyString(againAccount)) {
                Dialog dialog = DialogHandler.createAlertDialog(this, R.string.member_account_again_empty, null);
                showDialog(dialog);
            } else if (TDCommon.isEmptyString(againPassword)) {
                Dialog dialog = DialogHandler.createAlertDialog(this, R.string.member_password_again_empty, null);
                showDialog(dialog);
            } else if (!loginId.equals(againAccount)) {
                Dialog dialog = DialogHandler.createAlertDialog(this, R.string.member_account_nomatch, null);
                showDialog(dialog);
            } else if (!loginPass.equals(againPassword)) {
                Dialog dialog = DialogHandler.createAlertDialog(this, R.string.member_password_nomatch, null);
                showDialog(dialog);
            } else {
                hideKeyboardAction();
                launchServerCommunication(userRegisterCallback);
            }
        }
    }

    public void fbLoginAction(View view)
    {
        if (TDCommon.isClickExecutable()) {
            // Requests the public_profile and email permissions; the outcome returns through
            // onActivityResult to this activity's FacebookCallback methods.
            FacebookHandler.logInWithReadPermissions(this, this, "public_profile", "email");
        }
    }

    // ++++++++++++++++++++++++++++++++
    // +   Private Methods
    // ++++++++++++++++++++++++++++++++

    private void saveTokenAndContinue(Member member)
    {
        // Stores the locally known loginId (the typed account or the Facebook email), not a value
        // from the member record, and then stores the server's token and profile fields.
        TDPreference.saveLoginId(MemberActivity.this, loginId);
        TDPreference.saveToken(MemberActivity.this, member.token);
        TDPreference.saveUserVIP(MemberActivity.this, member.userVIP);
        TDPreference.saveAccountId(MemberActivity.this, member.accountId);
        TDPreference.saveNickname(MemberActivity.this, member.userName);
        TDPreference.saveSexual(MemberActivity.this, member.userSexual);
        TDPreference.saveBirthday(MemberActivity.this, member.userBirthday);
        TDPreference.saveLocation(MemberActivity.this, member.userLocation);
        TDPreference.saveUpdateDate(MemberActivity.this, member.userUpdateDate);
        // The points request is chained last; this screen closes only if it succeeds.
        launchServerCommunication(getUserPointCallback);
    }
}
