/*
 * Lets a signed-in member edit the account id, nickname, sex, birthday and location stored in
 * preferences, and send the changes to the server. onCreate fills the form from preferences. The
 * sex field opens a list dialog through onClick, and submitAction reads and validates the form
 * before starting userModifyCallback. If the account id differs from the stored login id, a
 * confirmation comes first and isNeedLogout is set. A successful update then logs the member out
 * instead of showing the success dialog. After the server accepts the update, the submitted values
 * are written back to preferences.
 */
package com.jallerel.divineapp;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class MemberEditActivity extends TDBaseActivity implements View.OnClickListener {

    /**
     * A snapshot of the form taken in submitAction, sent in the background step and saved on
     * success. userSexual also changes as soon as an entry is picked in the selection dialog.
     */
    private String userName;
    private String userId;
    private int userSexual;
    private String userBirthday;
    private String userLocation;

    /**
     * The labels are indexed directly by userSexual, so the stored value must be a valid index
     * into this array.
     */
    private String[] sexualArray;
    /**
     * Assigned just before each launch of userModifyCallback, so the post-execute step always sees
     * the value for the current submit.
     */
    private boolean isNeedLogout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_edit);

        userSexual = TDPreference.getSexual(this);
        sexualArray = TDUICommon.getStringArray(this, R.array.sexual_menu);

        TDUICommon.setMainBGImage(this);
        TDUICommon.setBannerTitle8Image(this);

        viewHolder.fetchView(this, R.id.member_status);
        viewHolder.fetchView(this, R.id.member_account);
        viewHolder.fetchView(this, R.id.member_nickname);
        viewHolder.fetchView(this, R.id.member_sexual);
        viewHolder.fetchView(this, R.id.member_birthday);
        viewHolder.fetchView(this, R.id.member_location);
        viewHolder.setText(R.id.member_status, TDPreference.getUserVIP(this));
        viewHolder.setText(R.id.member_account, TDPreference.getLoginId(this));
        viewHolder.setText(R.id.member_nickname, TDPreference.getNickname(this));
        viewHolder.setText(R.id.member_sexual, sexualArray[userSexual]);
        viewHolder.setText(R.id.member_birthday, TDPreference.getBirthday(this));
        // The birthday field opens a date picker, and the chosen date is written in yyyy/MM/dd
        // form. That text is what submitAction later sends.
        viewHolder.setOnDatePickerClickListener(R.id.member_birthday, "yyyy/MM/dd");
        viewHolder.setText(R.id.member_location, TDPreference.getLocation(this));
    }

    // ++++++++++++++++++++++++++++++
    // +   ServerConnectCallback
    // ++++++++++++++++++++++++++++++

    private final ServerConnectCallback userModifyCallback = new ServerConnectCallback() {
        @Override
        public void doActionOnPreExecute()
        {
            showLoadingDialog();
        }

        @Override
        public void doActionInBackground() throws IOException, JSONException
        {
            serverData = TDApiHandler.userInfoUpdate(getContext(), userName, userId, userSexual, userBirthday, userLocation);
        }

        @Override
        public void doActionOnPostExecuted(int exceptionType)
        {
            hideLoadingDialog();

            if (hasConnectionException(exceptionType)) {
                showExceptionDialog(exceptionType);
            } else {
                // An invalid session is checked before other result-code errors and leads to the
                // logout dialog.
                if (serverData.isSessionInvalid()) {
                    showLogoutDialog();
                } else if (serverData.isResultCodeError()) {
                    showAPIErrorMessage(serverData);
                } else {
                    Context context = getContext();
                    // The values saved are exactly the ones sent, so the preferences match what
                    // the server accepted.
                    TDPreference.saveLoginId(context, userId);
                    TDPreference.saveNickname(context, userName);
                    TDPreference.saveSexual(context, userSexual);
                    TDPreference.saveBirthday(context, userBirthday);
                    TDPreference.saveLocation(context, userLocation);
                    // A changed account id logs the member out; otherwise only the success dialog
                    // is shown.
                    if (isNeedLogout) {
                        TDUICommon.memberLogout(getActivity());
                    } else {
                        Dialog dialog = DialogHandler.createDialog(context, R.string.member_modify_success, null);
                        showDialog(dialog);
                    }
                }
            }
        }

        @Override
        public void doActionOnCancelled()
        {    }
    };

    // +++++++++++++++++++++++
    // +  onClick For Sexual
    // +++++++++++++++++++++++

    @Override
    public void onClick(View view)
    {
        if (TDCommon.isClickExecutable()) {
            DialogInterface.OnClickListener listener = (dialog, which) -> {
                // which is the index of the chosen entry, and it becomes the new userSexual. The
                // server is updated only on the next submit.
                userSexual = which;
                viewHolder.setText(R.id.member_sexual, sexualArray[userSexual]);
            };
            Dialog dialog = DialogHandler.createSelectableDialog(this, sexualArray, listener);
            showDialog(dialog);
        }
    }

    // ++++++++++++++++++++++++++++++++
    // +   Action Methods
    // ++++++++++++++++++++++++++++++++

    public void submitAction(View view)
    {
        if (TDCommon.isClickExecutable()) {
            userId = viewHolder.getText(R.id.member_account);
            userName = viewHolder.getText(R.id.member_nickname);
            userBirthday = viewHolder.getText(R.id.member_birthday);
            userLocation = viewHolder.getText(R.id.member_location);
            // Only the account and nickname are required. Birthday and location may be blank.
            if (TDCommon.isEmptyString(userId)) {
                Dialog dialog = DialogHandler.createAlertDialog(this, R.string.member_account_empty, null);
                showDialog(dialog);
            } else if (TDCommon.isEmptyString(userName)) {
                Dialog dialog = DialogHandler.createAlertDialog(this, R.string.member_nickname_empty, null);
                showDialog(dialog);
            } else {
                // Blank optional values are replaced with "" so that both the request and the
                // saved preferences get an empty string.
                if (TDCommon.isEmptyString(userBirthday)) {
                    userBirthday = "";
                }
                if (TDCommon.isEmptyString(userLocation)) {
                    userLocation = "";
                }
                // For example, with a stored id of "a" and a typed "a", the update starts at once.
                // A typed "b" shows a confirmation dialog, and the update starts only from that
                // dialog's listener, with isNeedLogout true.
                if (userId.equals(TDPreference.getLoginId(this))) {
                    isNeedLogout = false;
                    launchServerCommunication(userModifyCallback);
                } else {
                    Dialog.OnClickListener listener = (DialogInterface dialog, int which) -> {
                        isNeedLogout = true;
                        launchServerCommunication(userModifyCallback);
                    };
                    Dialog dialog = DialogHandler.createAlertDialog(this, R.string.member_account_modify, listener, null);
                    showDialog(dialog);
                }
            }
        }
    }
}
