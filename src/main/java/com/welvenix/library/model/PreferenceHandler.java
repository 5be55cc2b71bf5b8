/*
 * Persists app and user settings in the private SharedPreferences file "pref" and keeps trade
 * status records under caller-given keys in a separate file, "trade". Every method opens its file
 * through the given Context and writes with apply(). That call updates the in-memory values at
 * once and saves to disk in the background, so a read right after a write sees the new value. Only
 * the token is also cached in a static field, which saveToken and removeToken keep in step with
 * the file. Saving or removing the FCM token clears its sent flag, and the first-entry and
 * ad-removed flags have setters here that move them in one direction only.
 */
package com.welvenix.library.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvenix.library.base.BaseCommon;

import java.util.Map;

/**
 * Abstract with only static members, so it is not instantiated; subclasses reach the shared "pref"
 * file through the protected FILE_PREF.
 */
public abstract class PreferenceHandler {
    // 交易狀態
    public static final int TRADE_TRADING = 0;
    public static final int TRADE_SUCCESS = 1;
    public static final int TRADE_FAILURE = 2;

    // Preference files
    protected static final String FILE_PREF = "pref";
    /**
     * Trade records sit in their own file so that getAllTradeRecord returns them alone, without
     * the settings kept in "pref".
     */
    private static final String FILE_TRADE = "trade";

    // Preference keys [app]
    private static final String KEY_NOTIFY_ID = "notify_id";
    private static final String KEY_GUID = "guid";
    private static final String KEY_FCM_TOKEN = "fcm_token";
    private static final String KEY_FCM_TOKEN_SENT = "send_fcm_token";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_ENTERED = "app_entered";

    // Preference keys [user]
    private static final String KEY_ACCOUNT_ID = "account_id";
    private static final String KEY_ACCOUNT_TYPE = "account_type";
    private static final String KEY_LOGIN_ID = "login_id";
    private static final String KEY_LOGIN_PW = "login_pw";
    private static final String KEY_FB_ID = "fb_id";
    private static final String KEY_UI_LANG = "ui_lang";
    private static final String KEY_ALARM = "alarm";
    private static final String KEY_AD_REMOVED = "app_ad_removed";
    /**
     * A key inside the "pref" file for the trade number, separate from the "trade" file name even
     * though the two strings are equal.
     */
    private static final String KEY_TRADE = "trade";


    // /////////////////////////
    // [app] Settings
    // /////////////////////////

    public static int getNotifyId(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE);
        // Each call increments and stores the counter, so successive calls give 1, 2, 3 and so on,
        // starting from 0 when none is saved; past Integer.MAX_VALUE the addition wraps to
        // Integer.MIN_VALUE.
        int value = sp.getInt(KEY_NOTIFY_ID, 0) + 1;
        sp.edit().putInt(KEY_NOTIFY_ID, value).apply();
        return value;
    }

    public static String getAppGUID(Context context)
    {
        String value = context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE).getString(KEY_GUID, "");
        // Generated once and then stored, so later calls return the stored value rather than a new
        // one.
        if (BaseCommon.isEmptyString(value))
        {
            value = BaseCommon.getGUID();
            context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE).edit().putString(KEY_GUID, value).apply();
        }
        return value;
    }

    public static boolean hasFCMToken(Context context)
    {
        // True only when a non-empty token is saved, since getFCMToken yields "" when the key is
        // absent.
        return !BaseCommon.isEmptyString(getFCMToken(context));
    }

    public static String getFCMToken(Context context)
    {
        return context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE).getString(KEY_FCM_TOKEN, "");
    }

    public static void saveFCMToken(Context context, String token)
    {
        context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE).edit().putString(KEY_FCM_TOKEN, token).apply();
        // Clearing the sent flag after a token change makes isFCMTokenSent return false until
        // setFCMTokenSent is called again.
        resetFCMTokenSent(context);
    }

    public static void removeFCMToken(Context context)
    {
        context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE).edit().remove(KEY_FCM_TOKEN).apply();
        // Removing the token also drops the sent flag, so a token saved later starts out unsent.
        resetFCMTokenSent(context);
    }

    public static boolean isFCMTokenSent(Context context)
    {
        return context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE).getBoolean(KEY_FCM_TOKEN_SENT, false);
    }

    public static void setFCMTokenSent(Context context)
    {
        context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE).edit().putBoolean(KEY_FCM_TOKEN_SENT, true).apply();
    }

    private static void resetFCMTokenSent(Context context)
    {
        // Removes the key rather than storing false; isFCMTokenSent reads a missing key as false,
        // so both give the same result.
        context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE).edit().remove(KEY_FCM_TOKEN_SENT).apply();
    }

    public static boolean hasToken(Context context)
    {
        // Checks the file, not the cached _token, so a key saved with an empty string still counts
        // as present.
        return context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE).contains(KEY_TOKEN);
    }

    /**
     * In-memory copy of the token; null means not yet loaded, so getToken reads the file on first
     * use and again after removeToken.
     */
    private static String _token;

    public static String getToken(Context context)
    {
        if (_token == null)
        {
            SharedPreferences sp = context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE);
            // A missing key caches "", which is not null, so later calls return "" without
            // rereading until saveToken or removeToken runs.
            _token = sp.getString(KEY_TOKEN, "");
        }
        return _token;
    }

    public static void saveToken(Context context, String value)
    {
        // The cache is updated before the file so that getToken returns the new value immediately
        // in this process.
        _token = value;

        context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE).edit().putString(KEY_TOKEN, value).apply();
    }

    public static void removeToken(Context context)
    {
        // Reset to null so the next getToken reloads and, with the key gone, caches "".
        _token = null;

        context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE).edit().remove(KEY_TOKEN).apply();
    }

    public static boolean isFirstEnterApp(Context context)
    {
        // Defaults to true when the key was never written, which marks a first launch;
        // setAppEntered stores false, inverting the flag.
        return context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE).getBoolean(KEY_ENTERED, true);
    }

    public static void setAppEntered(Context context)
    {
        context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE).edit().putBoolean(KEY_ENTERED, false).apply();
    }

    // /////////////////////////
    // [appuser] Settings
    // /////////////////////////

    public static String getAccountId(Context context)
    {
        return context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE).getString(KEY_ACCOUNT_ID, "");
    }

    public static void saveAccountId(Context context, String value)
    {
        context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE).edit().putString(KEY_ACCOUNT_ID, value).apply();
    }

    public static void removeAccountId(Context context)
    {
        context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE).edit().remove(KEY_ACCOUNT_ID).apply();
    }

    public static String getAccountType(Context context)
    {
        return context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE).getString(KEY_ACCOUNT_TYPE, "");
    }

    public static void saveAccountType(Context context, String value)
    {
        context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE).edit().putString(KEY_ACCOUNT_TYPE, value).apply();
    }

    public static void removeAccountType(Context context)
    {
        context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE).edit().remove(KEY_ACCOUNT_TYPE).apply();
    }

    public static boolean hasLoginId(Context context)
    {
        // Presence is tested with contains, so a saved empty string counts as present even though
        // getLoginId returns "" either way; the password and Facebook id checks work the same way.
        return context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE).contains(KEY_LOGIN_ID);
    }

    public static String getLoginId(Context context)
    {
        return context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE).getString(KEY_LOGIN_ID, "");
    }

    public static void saveLoginId(Context context, String value)
    {
        context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE).edit().putString(KEY_LOGIN_ID, value).apply();
    }

    public static void removeLoginId(Context context)
    {
        context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE).edit().remove(KEY_LOGIN_ID).apply();
    }

    public static boolean hasLoginPw(Context context)
    {
        return context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE).contains(KEY_LOGIN_PW);
    }

    public static String getLoginPw(Context context)
    {
        return context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE).getString(KEY_LOGIN_PW, "");
    }

    public static void saveLoginPw(Context context, String value)
    {
        context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE).edit().putString(KEY_LOGIN_PW, value).apply();
    }

    public static void removeLoginPw(Context context)
    {
        context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE).edit().remove(KEY_LOGIN_PW).apply();
    }

    public static boolean hasFacebookId(Context context)
    {
        return context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE).contains(KEY_FB_ID);
    }

    public static String getFacebookId(Context context)
    {
        return context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE).getString(KEY_FB_ID, "");
    }

    public static void saveFacebookId(Context context, String value)
    {
        context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE).edit().putString(KEY_FB_ID, value).apply();
    }

    public static void removeFacebookId(Context context)
    {
        context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE).edit().remove(KEY_FB_ID).apply();
    }

    public static int getUILanguage(Context context)
    {
        // Returns -1 when no language was ever saved, letting callers tell an unset choice from a
        // saved one.
        return context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE).getInt(KEY_UI_LANG, -1);
    }

    public static void saveUILanguage(Context context, int value)
    {
        context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE).edit().putInt(KEY_UI_LANG, value).apply();
    }

    public static boolean getAlarmValue(Context context, int index)
    {
        // Stores one boolean per index under keys such as "alarm3" for index 3; a negative index
        // such as -1 gives "alarm-1", and unsaved indexes read as false.
        String key = KEY_ALARM + index;
        return context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void saveAlarmValue(Context context, int index, boolean value)
    {
        String key = KEY_ALARM + index;
        context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    // /////////////////////////
    // [pro] Settings
    // /////////////////////////

    public static boolean isAppAdRemoved(Context context)
    {
        return context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE).getBoolean(KEY_AD_REMOVED, false);
    }

    public static void setAppAdRemoved(Context context)
    {
        context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE).edit().putBoolean(KEY_AD_REMOVED, true).apply();
    }

    public static boolean hasTradeNumber(Context context)
    {
        return context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE).contains(KEY_TRADE);
    }

    public static String getTradeNumber(Context context)
    {
        // Unlike the other string getters this defaults to null, so callers must handle null when
        // no trade number is saved; hasTradeNumber tests presence directly.
        return context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE).getString(KEY_TRADE, null);
    }

    public static void saveTradeNumber(Context context, String value)
    {
        context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE).edit().putString(KEY_TRADE, value).apply();
    }

    public static void removeTradeNumber(Context context)
    {
        context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE).edit().remove(KEY_TRADE).apply();
    }

    // /////////////////////////
    // [trade] records
    // /////////////////////////

    public static Map<String, ?> getAllTradeRecord(Context context)
    {
        // Returns every key and value in the trade file; no other method here writes that file, so
        // the values are the Integers that saveTradeRecord stores.
        return context.getSharedPreferences(FILE_TRADE, Context.MODE_PRIVATE).getAll();
    }

    public static int getTradeRecordStatus(Context context, String key)
    {
        // A key never saved reads as -1, so a stored TRADE_TRADING (0) stays distinguishable from
        // absence.
        return context.getSharedPreferences(FILE_TRADE, Context.MODE_PRIVATE).getInt(key, -1);
    }

    public static void saveTradeRecord(Context context, String key, int status)
    {
        // Any int is accepted, with nothing limiting status to the TRADE_* values, and saving
        // again under the same key overwrites its status.
        context.getSharedPreferences(FILE_TRADE, Context.MODE_PRIVATE).edit().putInt(key, status).apply();
    }
}
