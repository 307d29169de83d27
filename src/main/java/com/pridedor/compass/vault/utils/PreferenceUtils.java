/*
 * Getters read straight from SharedPreferences, so values staged by put stay invisible to them
 * until apply or commit writes them. Int keys are resolved through the context's strings on every
 * call.
 */
package com.pridedor.compass.vault.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.pridedor.compass.vault.R;

/**
 * The app's preferences: the default SharedPreferences file, which the ads module's
 * PreferenceUtils uses too. A key given as an int is a string resource whose text is the key.
 * The put methods stage their value in one editor and return this object; apply(), commit() or
 * save() writes what is staged.
 */
public class PreferenceUtils {
    private final Context context;
    private final SharedPreferences preferences;
    /**
     * Null while nothing is staged. editor() creates it on the first put, and apply and commit
     * reset it, so the next put starts a fresh editor.
     */
    private SharedPreferences.Editor editor;

    public PreferenceUtils(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private String key(int keyRes) {
        return context.getString(keyRes);
    }

    private SharedPreferences.Editor editor() {
        if (editor == null) {
            editor = preferences.edit();
        }
        return editor;
    }

    public String getString(int keyRes) {
        return getString(key(keyRes));
    }

    public String getString(String key) {
        // A missing key gives null.
        return preferences.getString(key, null);
    }

    public boolean getBoolean(int keyRes, boolean defValue) {
        return preferences.getBoolean(key(keyRes), defValue);
    }

    public int getInt(int keyRes, int defValue) {
        return preferences.getInt(key(keyRes), defValue);
    }

    public PreferenceUtils putString(String key, String value) {
        editor().putString(key, value);
        return this;
    }

    public PreferenceUtils putString(int keyRes, String value) {
        return putString(key(keyRes), value);
    }

    public PreferenceUtils putBoolean(int keyRes, boolean value) {
        editor().putBoolean(key(keyRes), value);
        return this;
    }

    public PreferenceUtils putInt(int keyRes, int value) {
        editor().putInt(key(keyRes), value);
        return this;
    }

    public PreferenceUtils putLong(int keyRes, long value) {
        editor().putLong(key(keyRes), value);
        return this;
    }

    public PreferenceUtils put(int keyRes, String value) {
        return putString(keyRes, value);
    }

    public PreferenceUtils put(int keyRes, boolean value) {
        return putBoolean(keyRes, value);
    }

    public PreferenceUtils put(int keyRes, int value) {
        return putInt(keyRes, value);
    }

    public PreferenceUtils put(int keyRes, long value) {
        return putLong(keyRes, value);
    }

    public void apply() {
        // With nothing staged this does nothing; otherwise the write happens in the background and
        // reports no result.
        if (editor != null) {
            editor.apply();
            editor = null;
        }
    }

    public boolean commit() {
        // With nothing staged this reports success without writing; otherwise it returns whether
        // the write to disk succeeded.
        boolean written = editor == null || editor.commit();
        editor = null;
        return written;
    }

    public void save() {
        // The same background write as apply.
        apply();
    }

    /**
     * True while no PIN is stored.
     */
    public boolean isCurrentPasswordEmpty() {
        // Null and an empty string both count as no PIN.
        return TextUtils.isEmpty(getString(R.string.user_pass));
    }
}
