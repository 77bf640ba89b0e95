/*
 * Stores and reads the API key in the app's private settings preferences file.
 */
package ru.brisavex.uontravel.util;

import android.content.Context;

public class SettingsHelper {
    public static final String NAME = "settings";

    public static final String VALUE_API_KEY = "api_key";

    public static void setAPIKey(Context context, String key) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(VALUE_API_KEY, key).apply();
    }

    public static String getAPIKey(Context context) {
        // Returns an empty string if no key was saved; apply in setAPIKey updates memory at once,
        // so an immediate read sees the new key.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(VALUE_API_KEY, "");
    }
}
