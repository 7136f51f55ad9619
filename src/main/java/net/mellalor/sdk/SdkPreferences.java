/*
 * Static helpers over one private SharedPreferences file. Each typed setter writes a single key
 * and commits it before returning, logging any exception instead of throwing. Each getter returns
 * the caller's default when the read throws. editor() exposes a raw editor for writing several
 * keys at once, which the caller must then commit or apply.
 */
package net.mellalor.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public final class SdkPreferences
{
    /**
     * Read by SdkActivity with a default of true, so the first-launch notice shows until this key
     * is stored as false.
     */
    public  static final String  FN_FIRST_TIP   = "sdk_first_tip";

    private static final String  NAME           = "mellalor_preferences";
    /**
     * Uses the full class name, unlike the SDK-based tags in SdkActivity.
     */
    private static final String  LOG_TAG        = SdkPreferences.class.getName();

    /**
     * Bound once at class load through SDK.mainActivity(), private to the app. The class must
     * not be used before that call can return an activity.
     */
    private static final SharedPreferences SP   = SDK.mainActivity().getSharedPreferences(NAME, Context.MODE_PRIVATE);

    /**
     * commit writes to storage before returning and blocks the calling thread. Only thrown
     * exceptions are logged.
     */
    public static void set(String key, String value) {

        try {
            SharedPreferences.Editor edt = SP.edit();
            edt.putString(key, value);
            edt.commit();

        } catch (Exception ex) {
            Log.e(LOG_TAG, "set failed \uff01", ex);
        }
    }

    public static void set(String key, int value) {

        try {
            SharedPreferences.Editor edt = SP.edit();
            edt.putInt(key, value);
            edt.commit();

        } catch (Exception ex) {
            Log.e(LOG_TAG, "set failed \uff01", ex);
        }
    }

    public static void set(String key, boolean value) {

        try {
            SharedPreferences.Editor edt = SP.edit();
            edt.putBoolean(key, value);
            edt.commit();

        } catch (Exception ex) {
            Log.e(LOG_TAG, "set failed \uff01", ex);
        }
    }

    public static void set(String key, float value) {

        try {
            SharedPreferences.Editor edt = SP.edit();
            edt.putFloat(key, value);
            edt.commit();

        } catch (Exception ex) {
            Log.e(LOG_TAG, "set failed \uff01", ex);
        }
    }

    public static void set(String key, long value) {

        try {
            SharedPreferences.Editor edt = SP.edit();
            edt.putLong(key, value);
            edt.commit();

        } catch (Exception ex) {
            Log.e(LOG_TAG, "set failed \uff01", ex);
        }
    }

    /**
     * Nothing is stored until the caller commits or applies this editor, which lets several keys
     * land in one write.
     */
    public static SharedPreferences.Editor editor() { return SP.edit(); }

    /**
     * Returns an empty string for a missing key.
     */
    public static String getString(String key) { return getString(key, ""); }

    public static String getString(String key, String defaultValue) {

        try {
            return SP.getString(key, defaultValue);

        } catch (Exception ex) {
            Log.e(LOG_TAG, "get string for " + key + " failed", ex);
            return defaultValue;
        }
    }

    public static int getInt(String key) { return getInt(key, 0); }

    /**
     * SharedPreferences throws ClassCastException when a key holds another type. That exception is
     * caught here, so after set(k, "5") the call getInt(k) returns the default 0 rather than 5.
     */
    public static int getInt(String key, int defaultValue) {

        try {
            return SP.getInt(key, defaultValue);

        } catch (Exception ex) {
            Log.e(LOG_TAG, "get int for " + key + " failed", ex);
            return defaultValue;
        }
    }

    /**
     * Defaults to false for a missing key, which is why SdkActivity passes true explicitly for the
     * first-tip flag.
     */
    public static boolean getBool(String key) { return getBool(key, false); }

    public static boolean getBool(String key, boolean defaultValue) {

        try {
            return SP.getBoolean(key, defaultValue);

        } catch (Exception ex) {
            Log.e(LOG_TAG, "get bool for " + key + " failed", ex);
            return defaultValue;
        }
    }

    public static float getFloat(String key) { return getFloat(key, 0.0f); }

    /**
     * A key stored through set(key, int) is not read as a float; the type mismatch is caught and
     * defaultValue is returned.
     */
    public static float getFloat(String key, float defaultValue) {

        try {
            return SP.getFloat(key, defaultValue);

        } catch (Exception ex) {
            Log.e(LOG_TAG, "get float for " + key + " failed", ex);
            return defaultValue;
        }
    }

    public static long getLong(String key) { return getLong(key, 0L); }

    /**
     * A key stored through set(key, int) falls back to defaultValue here too, because int and long
     * entries are different types.
     */
    public static long getLong(String key, long defaultValue) {

        try {
            return SP.getLong(key, defaultValue);

        } catch (Exception ex) {
            Log.e(LOG_TAG, "get long for " + key + " failed", ex);
            return defaultValue;
        }
    }
}
