package com.welvenix.library.model;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Sharing through the LINE app. On API 30+ the app manifest must list the LINE package in
 * &lt;queries&gt;.
 */
public class LineHandler {

	private static final String LINE_PACKAGE = "jp.naver.line.android";

	public static boolean isLineInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo(LINE_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Opens LINE's message composer with the text.
	 *
	 * @throws ActivityNotFoundException when LINE is not installed
	 */
	public static void shareMessage(Context context, String text) {
		if (!isLineInstalled(context))
			throw new ActivityNotFoundException("LINE is not installed");

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("line://msg/text/" + Uri.encode(text)));
		intent.setPackage(LINE_PACKAGE);
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

}
