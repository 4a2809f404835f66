/*
 * Every getComplexPreferences call opens a new instance with its own editor. Objects put through
 * one instance are therefore lost unless commit() is called on that same instance. Reads go
 * directly to the preferences and see only what has been committed. commit() writes synchronously
 * on the calling thread.
 */
package com.galdarex.home.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Stores whole objects as Gson JSON in a named SharedPreferences file. putObject writes to an
 * editor; commit() saves it.
 */
public class ComplexPreferences {

    private static final Gson GSON = new Gson();
    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    private ComplexPreferences(Context context, String name, int mode) {
        preferences = context.getSharedPreferences(name, mode);
        editor = preferences.edit();
    }

    public static ComplexPreferences getComplexPreferences(Context context, String name, int mode) {
        return new ComplexPreferences(context, name, mode);
    }

    public void putObject(String key, Object object) {
        editor.putString(key, GSON.toJson(object));
    }

    public void commit() {
        editor.commit();
    }

    /**
     * Null when nothing is stored under the key.
     */
    public <T> T getObject(String key, Class<T> type) {
        String json = preferences.getString(key, null);
        // Gson fills fields by name from the stored JSON; fields absent from the JSON keep their
        // default values.
        return json == null ? null : GSON.fromJson(json, type);
    }
}
