package com.captainjacksparrow.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Typed values in the app's default preferences file, objects as Gson JSON. Needs {@link UiUtil#init}.
 */
public class PreferencesUtil {

    private static final String FILE_NAME = "preferences";
    private static final Gson GSON = new Gson();

    private static SharedPreferences sp() {
        return UiUtil.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String get(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public static boolean get(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public static void put(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static void put(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    /** The object stored under the key, or null when there is none. */
    public static <T> T getObject(String key, Class<T> clazz) {
        String json = sp().getString(key, null);
        return json == null ? null : GSON.fromJson(json, clazz);
    }

    public static void putObject(String key, Object value) {
        sp().edit().putString(key, GSON.toJson(value)).apply();
    }
}
