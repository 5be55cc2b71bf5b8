package com.welvenix.library.base;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Launch screen: its layout shows for LAUNCH_SCREEN_MILLIS, then onLoadLaunchScreenFinished is
 * called once. The wait runs only while the screen is started; a stop before it ends postpones it
 * to the next start.
 */
public abstract class BaseMainActivity extends BaseActivity {

	private static final long LAUNCH_SCREEN_MILLIS = 1000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean isLaunchScreenFinished;
	private final Runnable launchScreenRunnable = () -> {
		isLaunchScreenFinished = true;
		onLoadLaunchScreenFinished();
	};

	public abstract void onLoadLaunchScreenFinished();

	@Override
	protected void onStart() {
		super.onStart();
		if (!isLaunchScreenFinished)
			handler.postDelayed(launchScreenRunnable, LAUNCH_SCREEN_MILLIS);
	}

	@Override
	protected void onStop() {
		super.onStop();
		handler.removeCallbacks(launchScreenRunnable);
	}

	/**
	 * Opens the next screen and closes the launch screen.
	 */
	protected void gotoNextActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
		finish();
	}

}
