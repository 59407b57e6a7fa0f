/*
 * Reads and writes the app's settings as typed values in the default SharedPreferences of the
 * given context, each setting under its own fixed key. Every setter uses commit, so the write has
 * finished before the setter returns, and every getter falls back to a default when the key was
 * never stored. The class keeps no state of its own; each call looks the preferences up again from
 * the context it is given.
 */
package com.norroro.egorealestate.workers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.GoogleMap;

/**
 * <p>
 * Class designed to keep the application settings (saved login, sync and image options, map type)
 * in the default SharedPreferences
 * </p>
 */

public class SettingsWorker {

    /**
     * These key strings are what is stored on the device; renaming one leaves earlier values
     * behind under the old name, and the getter then returns its default.
     */
    private static final String KEY_LOGIN_USER          = "DefaultLoginUser";
    private static final String KEY_LOGIN_PASS          = "DefaultLoginPass";
    private static final String KEY_LOGIN_APPLICATION   = "DefaultLoginApplicationId";
    private static final String KEY_SYNC_ONLY_WIFI      = "IsSyncOnlyWifi";
    private static final String KEY_SAVE_IN_GALLERY     = "IsSaveImagesToGallery";
    private static final String KEY_MIGRATED_TO_25      = "DidMigrateTo25";
    private static final String KEY_MAP_TYPE            = "DefaultMapType";

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Without a stored login, user and password read as an empty string and the application id as
     * 0.
     */
    public static String getDefaultLoginUser(Context context) { return getPreferences(context).getString(KEY_LOGIN_USER, ""); }

    public static void setDefaultLoginUser(String user, Context context) { getPreferences(context).edit().putString(KEY_LOGIN_USER, user).commit(); }

    public static String getDefaultLoginPass(Context context) { return getPreferences(context).getString(KEY_LOGIN_PASS, ""); }

    public static void setDefaultLoginPass(String pass, Context context) { getPreferences(context).edit().putString(KEY_LOGIN_PASS, pass).commit(); }

    public static int getDefaultLoginApplicationId(Context context) { return getPreferences(context).getInt(KEY_LOGIN_APPLICATION, 0); }

    public static void setDefaultLoginApplicationId(int applicationId, Context context) { getPreferences(context).edit().putInt(KEY_LOGIN_APPLICATION, applicationId).commit(); }

    /**
     * Both flags read false until a setter stores a value.
     */
    public static boolean getIsSyncOnlyWifi(Context context) { return getPreferences(context).getBoolean(KEY_SYNC_ONLY_WIFI, false); }

    public static void setIsSyncOnlyWifi(boolean isSyncOnlyWifi, Context context) { getPreferences(context).edit().putBoolean(KEY_SYNC_ONLY_WIFI, isSyncOnlyWifi).commit(); }

    public static boolean getIsSaveImagesToGallery(Context context) { return getPreferences(context).getBoolean(KEY_SAVE_IN_GALLERY, false); }

    public static void setIsSaveImagesToGallery(boolean isSaveImagesToGallery, Context context) { getPreferences(context).edit().putBoolean(KEY_SAVE_IN_GALLERY, isSaveImagesToGallery).commit(); }

    /**
     * Reads false on a fresh install or after the preferences are cleared, until true is stored.
     */
    public static boolean getDidMigrateTo25(Context context) { return getPreferences(context).getBoolean(KEY_MIGRATED_TO_25, false); }

    public static void setDidMigrateTo25(boolean didMigrate, Context context) { getPreferences(context).edit().putBoolean(KEY_MIGRATED_TO_25, didMigrate).commit(); }

    /**
     * The stored int is a GoogleMap map type constant; the normal map type is returned until one
     * is saved.
     */
    public static int getDefaultMapType(Context context) { return getPreferences(context).getInt(KEY_MAP_TYPE, GoogleMap.MAP_TYPE_NORMAL); }

    public static void setDefaultMapType(int mapType, Context context) { getPreferences(context).edit().putInt(KEY_MAP_TYPE, mapType).commit(); }
}
