/*
 * Lets the logged-in user set a new password. The account id saved in preferences is shown,
 * submitAction checks both entries on the device, and only then is the server request sent, with
 * its result shown as a dialog.
 */
package com.jallerel.divineapp;

import android.os.Bundle;
import android.view.View;

import com.welvenix.library.api.ServerConnectCallback;
import com.welvenix.library.common.DialogHandler;
import com.jallerel.divineapp.api.TDApiHandler;
import com.jallerel.divineapp.common.TDBaseActivity;
import com.jallerel.divineapp.model.TDCommon;
import com.jallerel.divineapp.model.TDPreference;
import com.jallerel.divineapp.model.TDUICommon;

import java.io.IOException;

import org.json.JSONException;

public class ChangePWActivity extends TDBaseActivity {
  /**
   * Set by submitAction before the request starts, because the background step reads it from this
   * field.
   */
  private String userPass;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_change_pw);
    TDUICommon.setMainBGImage(this);
    TDUICommon.setBannerTitle9Image(this);

    viewHolder.fetchView(this, R.id.member_account);
    viewHolder.fetchView(this, R.id.member_new_password);
    viewHolder.fetchView(this, R.id.member_again_password);

    viewHolder.setText(R.id.member_account, TDPreference.getLoginId(this));
  }

  /**
   * Checks run in order: new password empty, repeat empty, then mismatch. The first failure shows
   * its alert and sends nothing. equals compares exactly, so "abc" and "Abc" count as different.
   */
  public void submitAction(View v) {
    if( TDCommon.isClickExecutable() ) {
      userPass = viewHolder.getText(R.id.member_new_password);
      String userPassRepeat = viewHolder.getText(R.id.member_again_password);

      if( TDCommon.isEmptyString(userPass) ) {
        showDialog(DialogHandler.createAlertDialog(this, R.string.member_password_empty, null));
      } else if( TDCommon.isEmptyString(userPassRepeat) ) {
        showDialog(DialogHandler.createAlertDialog(this, R.string.member_password_again_empty, null));
      } else if( !userPass.equals(userPassRepeat) ) {
        showDialog(DialogHandler.createAlertDialog(this, R.string.member_password_nomatch, null));
      } else {
        launchServerCommunication(userChangePWCallback);
      }
    }
  }

  /**
   * Sends the new password for the current session. Success shows a confirmation dialog; otherwise
   * the shared connection, logout or API error dialog appears.
   */
  private final ServerConnectCallback userChangePWCallback = new ServerConnectCallback() {
    @Override
    public void doActionOnPreExecute() {
      showLoadingDialog();
    }

    @Override
    public void doActionInBackground() throws IOException, JSONException {
      serverData = TDApiHandler.userChangePassword(getContext(), userPass);
    }

    @Override
    public void doActionOnPostExecuted(int errorCode) {
      hideLoadingDialog();

      if( hasConnectionException(errorCode) ) {
        showExceptionDialog(errorCode);
      } else if( serverData.isSessionInvalid() ) {
        showLogoutDialog();
      } else if( serverData.isResultCodeError() ) {
        showAPIErrorMessage(serverData);
      } else {
        showDialog(DialogHandler.createDialog(getContext(), R.string.change_password_success, null));
      }
    }

    @Override
    public void doActionOnCancelled() {
    }
  };
}
