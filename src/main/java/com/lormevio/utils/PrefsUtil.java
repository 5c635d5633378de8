/*
 * Wraps one private SharedPreferences file that holds every key. Writes go through apply, so a new
 * value is readable at once and reaches disk later. Login state is nothing more than a non-empty
 * accessToken, and the city falls back to the first entry of the app's city arrays.
 */
package com.lormevio.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lormevio.fundlz.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's kept strings: the token, the cached balance, the chosen city and the server's settings.
 */
public class PrefsUtil {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("fund", Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        // apply returns before the disk write, but a getString right afterwards already sees the
        // new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        // A missing key reads as the empty string, never null, which is what isLoggedIn relies on.
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static boolean isLoggedIn(Context context) {
        return !TextUtils.isEmpty(getString(context, "accessToken"));
    }

    public static String currentDate() {
        return currentDate("yyyy-MM-dd");
    }

    public static String currentDate(String format) {
        // A new formatter is built on each call, so callers on different threads never share one.
        // Locale.CHINA fixes the digits and names in the output.
        return new SimpleDateFormat(format, Locale.CHINA).format(new Date());
    }

    /** The chosen city, or the first of the list until one is chosen. */
    public static String getCityCode(Context context) {
        return getString(context, "cityCode", context.getResources().getStringArray(R.array.city_codes)[0]);
    }

    public static String getCityName(Context context) {
        // The code and the name fall back separately, so they stay paired only while both come
        // from index 0 or both have been stored.
        return getString(context, "cityName", context.getResources().getStringArray(R.array.city_names)[0]);
    }
}
