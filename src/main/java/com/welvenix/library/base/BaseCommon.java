package com.welvenix.library.base;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Static helpers shared by the library and the app (through TDCommon).
 */
public class BaseCommon {

	/**
	 * A click within this many milliseconds of the last accepted one is refused.
	 */
	private static final long CLICK_INTERVAL_MILLIS = 500;

	private static long lastClickTime;
	private static String dataTempRootDirectory;

	/**
	 * Click throttle on the uptime clock: false when called again within CLICK_INTERVAL_MILLIS
	 * of the last call that returned true.
	 */
	public static synchronized boolean isClickExecutable() {
		long now = SystemClock.uptimeMillis();
		// A clock behind the last click (a restarted uptime) is not throttled.
		if (lastClickTime != 0 && now >= lastClickTime && now - lastClickTime < CLICK_INTERVAL_MILLIS)
			return false;

		lastClickTime = now;
		return true;
	}

	public static boolean isEmptyString(String value) {
		return (value == null || value.isEmpty());
	}

	public static String getGUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Makes the folder for downloaded files (files dir + "/data") if it is missing.
	 */
	public static void createDataTempRootDirectory(Context context) {
		File directory = new File(context.getFilesDir(), "data");
		if (!directory.exists())
			directory.mkdirs();
		dataTempRootDirectory = directory.getAbsolutePath();
	}

	/**
	 * Absolute path, without a trailing slash, of the folder made by createDataTempRootDirectory;
	 * null before that has run.
	 */
	public static String getDataTempRootDirectory() {
		return dataTempRootDirectory;
	}

	public static long getSystemTimeSecondsSince1970() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * Now, formatted with a SimpleDateFormat pattern such as "yyyy-MM-dd".
	 */
	public static String getCurrentTime(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}

	/**
	 * True when the store version is newer than the current one. Dotted parts are compared as
	 * numbers ("1.10" is newer than "1.9"); a missing part counts as 0.
	 */
	public static boolean hasNewerAppVersion(String currentVersion, String storeVersion) {
		if (isEmptyString(storeVersion))
			return false;

		String[] current = currentVersion.split("\\.");
		String[] store = storeVersion.split("\\.");
		int length = Math.max(current.length, store.length);
		for (int i = 0; i < length; i++) {
			int currentPart = (i < current.length) ? versionPart(current[i]) : 0;
			int storePart = (i < store.length) ? versionPart(store[i]) : 0;
			if (storePart != currentPart)
				return (storePart > currentPart);
		}
		return false;
	}

	/**
	 * The leading digits of a version part as a number, 0 when there are none.
	 */
	private static int versionPart(String part) {
		int value = 0;
		for (int i = 0; i < part.length() && Character.isDigit(part.charAt(i)); i++)
			value = value * 10 + (part.charAt(i) - '0');
		return value;
	}

	public static Bitmap decodeBitmapFromResource(Resources res, int resId) {
		return BitmapFactory.decodeResource(res, resId);
	}

	/**
	 * Decodes subsampled by a power of two, keeping both sides at least the requested size
	 * (no subsampling when a requested side is 0 or less).
	 */
	public static Bitmap decodeBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * The power of two to subsample by for the bounds in options, keeping both sides at least the
	 * requested size (1 when a requested side is 0 or less).
	 */
	static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			while (options.outWidth / 2 / inSampleSize >= reqWidth && options.outHeight / 2 / inSampleSize >= reqHeight)
				inSampleSize *= 2;
		}
		return inSampleSize;
	}

}
