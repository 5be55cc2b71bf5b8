/*
 * Typed accessors over the shared preference file named by FILE_PREF, opened in private mode on
 * every call. Each key has a getter and a save method, and some also have a remove; reads fall
 * back to an empty string or 0. Writes go through apply, which updates the in-memory values at
 * once and saves to disk in the background. FetchServerDataService stores the free point limit and
 * member count here. TDMessagingService stores the latest push body, which hasPushMessage,
 * getPushMessage and removePushMessage then hand on to the screen that shows it.
 */
package com.jallerel.divineapp.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvenix.library.model.PreferenceHandler;

public class TDPreference extends PreferenceHandler {
    /**
     * The key strings are the stored names; changing one makes values saved under the old name
     * unreachable.
     */
    private static final String KEY_USER_VIP = "user_vip";
    private static final String KEY_ACCOUNT_ID = "account_id";
    private static final String KEY_NICKNAME = "nickname";
    private static final String KEY_SEXUAL = "sexual";
    private static final String KEY_BIRTHDAY = "birthday";
    private static final String KEY_LOCATION = "location";
    private static final String KEY_UPDATE_DATE = "update_date";
    /**
     * The user point is kept as a string, unlike the free point values and member count, which are
     * ints.
     */
    private static final String KEY_USER_POINT = "user_point";
    private static final String KEY_FREE_DATE = "free_date";
    private static final String KEY_FREE_REST_POINT = "free_rest_point";
    private static final String KEY_FREE_MAX_POINT = "free_max_point";
    private static final String KEY_MEMBER_COUNT = "member_count";


    /**
     * Holds the body of the latest push message until removePushMessage clears it.
     */
    private static final String KEY_PUSH_MESSAGE = "push_message";
    private static final String KEY_SYSTEM_LANGUAGE = "language";

    /**
     * Returns the empty default both when nothing was saved and when an empty string was saved.
     */
    public static String getUserVIP(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_USER_VIP, "");
    }

    public static void saveUserVIP(Context context, String userVIP) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(KEY_USER_VIP, userVIP).apply();
    }

    /**
     * After removal, getUserVIP returns its empty default again.
     */
    public static void removeUserVIP(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE);
        sharedPreferences.edit().remove(KEY_USER_VIP).apply();
    }

    public static String getAccountId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_ACCOUNT_ID, "");
    }

    public static void saveAccountId(Context context, String accountId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(KEY_ACCOUNT_ID, accountId).apply();
    }

    public static void removeAccountId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE);
        sharedPreferences.edit().remove(KEY_ACCOUNT_ID).apply();
    }

    public static String getNickname(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_NICKNAME, "");
    }

    public static void saveNickname(Context context, String nickname) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(KEY_NICKNAME, nickname).apply();
    }

    /**
     * A missing value reads as 0, so a saved 0 cannot be told apart from an unsaved one.
     */
    public static int getSexual(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(KEY_SEXUAL, 0);
    }

    /**
     * Each key must always be written with the same type; SharedPreferences.getInt on a key stored
     * as a string throws ClassCastException.
     */
    public static void saveSexual(Context context, int sexual) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt(KEY_SEXUAL, sexual).apply();
    }

    public static String getBirthday(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_BIRTHDAY, "");
    }

    public static void saveBirthday(Context context, String birthday) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(KEY_BIRTHDAY, birthday).apply();
    }

    public static String getLocation(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_LOCATION, "");
    }

    public static void saveLocation(Context context, String location) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(KEY_LOCATION, location).apply();
    }

    public static String getUpdateDate(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_UPDATE_DATE, "");
    }

    public static void saveUpdateDate(Context context, String updateDate) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(KEY_UPDATE_DATE, updateDate).apply();
    }

    /**
     * Read back with getString, so saveUserPoint is the matching writer and callers convert any
     * number themselves.
     */
    public static String getUserPoint(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_USER_POINT, "");
    }

    public static void saveUserPoint(Context context, String userPoint) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(KEY_USER_POINT, userPoint).apply();
    }

    /**
     * freeDate and the point readers below have no get prefix but behave like the other getters.
     */
    public static String freeDate(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_FREE_DATE, "");
    }

    public static void saveFreeDate(Context context, String freeDate) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(KEY_FREE_DATE, freeDate).apply();
    }

    public static int freeRestPoint(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(KEY_FREE_REST_POINT, 0);
    }

    public static void saveFreeRestPoint(Context context, int freeRestPoint) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt(KEY_FREE_REST_POINT, freeRestPoint).apply();
    }

    public static int freeMaxPoint(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(KEY_FREE_MAX_POINT, 0);
    }

    /**
     * FetchServerDataService.checkUpdateData overwrites this with the server's value on every
     * fetch action.
     */
    public static void saveFreeMaxPoint(Context context, int freeMaxPoint) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt(KEY_FREE_MAX_POINT, freeMaxPoint).apply();
    }

    public static int memberCount(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(KEY_MEMBER_COUNT, 0);
    }

    /**
     * Also written on every fetch action, before any data version check.
     */
    public static void saveMemberCount(Context context, int memberCount) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt(KEY_MEMBER_COUNT, memberCount).apply();
    }

    /**
     * Checks only for a non-empty value, so a push with an empty body counts as no message.
     */
    public static boolean hasPushMessage(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE);
        String message = sharedPreferences.getString(KEY_PUSH_MESSAGE, "");
        return !message.isEmpty();
    }

    public static String getPushMessage(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_PUSH_MESSAGE, "");
    }

    /**
     * A null message, as from a data-only push without "message", goes to putString, which
     * SharedPreferences treats like remove for that key.
     */
    public static void savePushMessage(Context context, String message) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(KEY_PUSH_MESSAGE, message).apply();
    }

    /**
     * After removal, hasPushMessage returns false until the next push arrives.
     */
    public static void removePushMessage(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE);
        sharedPreferences.edit().remove(KEY_PUSH_MESSAGE).apply();
    }

    /**
     * Reads the stored language with an empty default; setLanguage is its only writer, and the key
     * has no remove method.
     */
    public static String getLanguage(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_SYSTEM_LANGUAGE, "");
    }

    /**
     * Named set rather than save, unlike the other writers; it stores the value under the key
     * "language".
     */
    public static void setLanguage(Context context, String language) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(KEY_SYSTEM_LANGUAGE, language).apply();
    }


}
