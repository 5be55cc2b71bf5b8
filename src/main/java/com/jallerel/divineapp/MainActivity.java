/*
 * Drives app startup through FetchServerDataService and the callbacks its receiver delivers. When
 * the launch screen finishes, the service is started to check for an app update. A required or
 * optional update leads to a dialog, otherwise the service is started again to fetch server data.
 * A finished or tolerated fetch marks the app as entered and moves to HomeActivity. The receiver
 * is registered and the service bound in onStart and both are released in onStop, so callbacks
 * arrive only while the screen is started.
 */
package com.jallerel.divineapp;

import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.os.Bundle;

import com.welvenix.library.api.BaseApiData;
import com.welvenix.library.base.BaseMainActivity;
import com.welvenix.library.common.DialogHandler;
import com.welvenix.library.model.FetchServerDataReceiver;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jallerel.divineapp.model.FetchServerDataService;
import com.jallerel.divineapp.model.TDPreference;
import com.jallerel.divineapp.model.TDUICommon;

public class MainActivity extends BaseMainActivity implements FetchServerDataReceiver.FetchDataCallback {

    private ServiceConnection serviceConnection;
    private FetchServerDataReceiver receiver;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_main);
        TDUICommon.setMainBGImage(this);
        TDUICommon.setLogoImage(this);
        receiver = new FetchServerDataReceiver();
        serviceConnection = FetchServerDataService.getServiceConnection();

        // The topic subscription result is only logged and does not affect startup.
        FirebaseMessaging.getInstance().subscribeToTopic("divine")
                .addOnCompleteListener(task -> printLog("subscribeToTopic divine result: " + task.isSuccessful()));
    }

    @Override
    protected void onStart() {
        super.onStart();
        receiver.registerReceiver(this, this);
        TDUICommon.bindService(serviceConnection, this, FetchServerDataService.class);
    }

    @Override
    protected void onStop() {
        super.onStop();
        receiver.unregisterReceiver(this);
        TDUICommon.unbindService(serviceConnection, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both are already released in onStop, so this only drops the references.
        receiver = null;
        serviceConnection = null;
    }

    @Override
    public void onLoadLaunchScreenFinished() {
        showUpdatingDialog();
        TDUICommon.startService(this, FetchServerDataService.class, FetchServerDataService.getActionCheckAppUpdate(this));
    }

    @Override
    public void onAppNeedUpdate(boolean mandatoryUpdate) {
        // Choosing to update opens the store page and closes this screen, in both the mandatory
        // and optional dialogs.
        DialogInterface.OnClickListener listenerUpdate = (dialog, which) -> {
            TDUICommon.openGooglePlayStore(getContext());
            finish();
        };
        // Only the optional dialog has a second button, which continues into the data fetch
        // through onAppNoNeedUpdate.
        if (mandatoryUpdate)
            showDialog(DialogHandler.createDialog(this, R.string.main_mandatory_update, listenerUpdate));
        else
            showDialog(DialogHandler.createDialog(this, R.string.main_not_mandatory_update, listenerUpdate, (dialog, which) -> onAppNoNeedUpdate()));
    }

    @Override
    public void onAppNoNeedUpdate() {
        TDUICommon.startService(this, FetchServerDataService.class, FetchServerDataService.getActionFetchServerData(this));
    }

    @Override
    public void onAPIResultError(BaseApiData serverData) {
        showAPIErrorMessage(serverData);
    }

    @Override
    public void onFetchDataDone() {
        // The entered flag is saved before moving on to the home screen.
        TDPreference.setAppEntered(getContext());
        gotoNextActivity(HomeActivity.class);
    }

    @Override
    public void onFetchDataError() {
        hideUpdatingDialog();
        // On a first entry a fetch failure is fatal and the dialog closes the app. Otherwise
        // startup continues to the home screen as if the fetch had succeeded.
        if (TDPreference.isFirstEnterApp(this))
            showDialog(DialogHandler.createAlertDialog(this, R.string.update_failure, (dialog, which) -> finish()));
        else
            onFetchDataDone();
    }

    @Override
    public void onNetworkDisconnect() {
        // A lost network is handled exactly like a fetch error.
        onFetchDataError();
    }

    @Override
    public void onSessionInvalid() {
    }

}
