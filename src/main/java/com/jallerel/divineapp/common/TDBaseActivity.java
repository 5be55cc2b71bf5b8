/*
 * Base screen that, each time it starts, reconciles the stored language with the system locale and
 * shows a stored push message once. Subclasses get helpers for a session-expired dialog that logs
 * the member out, and for showing and handling a member button.
 */
package com.jallerel.divineapp.common;

import android.view.View;

import com.welvenix.library.base.BaseActivity;
import com.welvenix.library.common.DialogHandler;
import com.welvenix.library.database.CommonDBHelper;
import com.welvenix.library.model.LanguageHandler;
import com.jallerel.divineapp.MainActivity;
import com.jallerel.divineapp.MemberFunctionActivity;
import com.jallerel.divineapp.R;
import com.jallerel.divineapp.model.TDCommon;
import com.jallerel.divineapp.model.TDPreference;
import com.jallerel.divineapp.model.TDUICommon;

public class TDBaseActivity extends BaseActivity {
    @Override
    protected void onStart() {
        super.onStart();
        String languageSettings = TDPreference.getLanguage(this);
        String languageSystem = LanguageHandler.getSystemLocale();
        // An empty stored value means no language has been saved yet, so the system locale is
        // simply recorded.
        if (languageSettings.isEmpty()) {
            TDPreference.setLanguage(this, languageSystem);
        } else if (!languageSettings.equals(languageSystem)) {
            // On a locale change, stored data versions are cleared and the app returns to
            // MainActivity, and the push message is skipped on this start.
            TDPreference.setLanguage(this, languageSystem);
            CommonDBHelper.clearAllDataVersionItems(this);
            TDUICommon.backToActivity(this, MainActivity.class);
        } else if (TDPreference.hasPushMessage(this)) {
            showDialog(DialogHandler.createDialog(this, TDPreference.getPushMessage(this), null));
            // Removed after showing so the message appears only once.
            TDPreference.removePushMessage(this);
        }
    }

    protected void showLogoutDialog() {
        showDialog(DialogHandler.createAlertDialog(this, R.string.invalid_session, (dialog, which) -> TDUICommon.memberLogout(this)));
    }

    protected void showMemberButton() {
        // The layout must contain member_button, or findViewById returns null.
        findViewById(R.id.member_button).setVisibility(View.VISIBLE);
    }

    public void memberAction(View view) {
        // Opens the member screen only when TDCommon.isClickExecutable returns true; the public
        // View-argument signature fits an android:onClick attribute.
        if (TDCommon.isClickExecutable()) {
            TDUICommon.startActivity(this, MemberFunctionActivity.class);
        }
    }
}
