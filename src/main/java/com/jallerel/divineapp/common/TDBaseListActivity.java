/*
 * List-screen counterpart of the same start-up logic. On each start it compares the stored
 * language with the system locale and records it when none is stored; on a mismatch it clears
 * stored data versions and returns to MainActivity. Only when the language is unchanged is a
 * pending push message shown and then removed. It also offers the session-expired logout dialog
 * and member button helpers.
 */
package com.jallerel.divineapp.common;

import android.content.DialogInterface;
import android.view.View;

import com.welvenix.library.base.BaseListActivity;
import com.welvenix.library.common.DialogHandler;
import com.welvenix.library.database.CommonDBHelper;
import com.welvenix.library.model.LanguageHandler;
import com.jallerel.divineapp.MainActivity;
import com.jallerel.divineapp.MemberFunctionActivity;
import com.jallerel.divineapp.R;
import com.jallerel.divineapp.model.TDCommon;
import com.jallerel.divineapp.model.TDPreference;
import com.jallerel.divineapp.model.TDUICommon;

public class TDBaseListActivity extends BaseListActivity {
    @Override
    protected void onStart() {
        super.onStart();
        String languageSettings = TDPreference.getLanguage(this);
        String languageSystem = LanguageHandler.getSystemLocale();
        // Empty means no language has been saved yet; nothing else happens on that start, even if
        // a push message is pending.
        if (languageSettings.isEmpty()) {
            TDPreference.setLanguage(this, languageSystem);
        } else if (!languageSettings.equals(languageSystem)) {
            TDPreference.setLanguage(this, languageSystem);
            CommonDBHelper.clearAllDataVersionItems(this);
            TDUICommon.backToActivity(this, MainActivity.class);
        } else if (TDPreference.hasPushMessage(this)) {
            showDialog(DialogHandler.createDialog(this, TDPreference.getPushMessage(this), null));
            // Deleting after showing keeps the message from reappearing on the next start.
            TDPreference.removePushMessage(this);
        }
    }

    protected void showLogoutDialog() {
        showDialog(DialogHandler.createAlertDialog(this, R.string.invalid_session, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Logout runs only when the dialog button is pressed, not when the dialog is
                // shown.
                TDUICommon.memberLogout(getContext());
            }
        }));
    }

    protected void showMemberButton() {
        findViewById(R.id.member_button).setVisibility(View.VISIBLE);
    }

    public void memberAction(View view) {
        // Guarded by TDCommon.isClickExecutable, so the member screen opens only when it returns
        // true.
        if (TDCommon.isClickExecutable()) {
            TDUICommon.startActivity(this, MemberFunctionActivity.class);
        }
    }

}
