/*
 * Reads go straight to the default SharedPreferences, while the chained put and putString calls
 * all land in one editor that is made on the first put and kept until apply() writes it and drops
 * it. Until apply() runs, the getters still return the old values, since staged changes are not
 * visible to reads. setValue() takes its own editor and writes at once, so it neither writes nor
 * throws away what the chain has staged.
 */
package com.fenlavia.adsload;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The ads module's view of the app's preferences: the same default SharedPreferences file as
 * the app's own PreferenceUtils. A key given as an int is a string resource whose text is the
 * key. put(...) and putString(...) stage their value in one editor; apply() on this object (or
 * on the object they return) writes what is staged.
 */
public class PreferenceUtils {
    private final Context context;
    private final SharedPreferences preferences;
    /**
     * Null whenever nothing is staged; editor() creates it and apply() clears it, so each batch of
     * puts gets a fresh editor.
     */
    private SharedPreferences.Editor editor;

    public PreferenceUtils(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Turns a string resource id into its text through the context; every int-keyed method goes
     * through here.
     */
    private String key(int keyRes) {
        return context.getString(keyRes);
    }

    private SharedPreferences.Editor editor() {
        if (editor == null) {
            editor = preferences.edit();
        }
        return editor;
    }

    public boolean getBoolean(int keyRes, boolean defValue) {
        return preferences.getBoolean(key(keyRes), defValue);
    }

    public int getInt(int keyRes, int defValue) {
        return preferences.getInt(key(keyRes), defValue);
    }

    public String getString(int keyRes) {
        return preferences.getString(key(keyRes), null);
    }

    public String getString(int keyRes, String defValue) {
        return preferences.getString(key(keyRes), defValue);
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    /**
     * The stored value, or the text of defaultRes when nothing is stored.
     */
    public String getStringWithDefaultRes(int keyRes, int defaultRes) {
        // The default's text is looked up on every call, even when a value is stored.
        return preferences.getString(key(keyRes), context.getString(defaultRes));
    }

    public PreferenceUtils putString(String key, String value) {
        editor().putString(key, value);
        return this;
    }

    public PreferenceUtils putString(int keyRes, String value) {
        return putString(key(keyRes), value);
    }

    public PreferenceUtils put(int keyRes, String value) {
        return putString(keyRes, value);
    }

    public PreferenceUtils put(int keyRes, boolean value) {
        editor().putBoolean(key(keyRes), value);
        return this;
    }

    public PreferenceUtils put(int keyRes, int value) {
        editor().putInt(key(keyRes), value);
        return this;
    }

    /**
     * Writes at once; a null value removes the key.
     */
    public void setValue(int keyRes, Object value) {
        // Each type picks its own put method; any other type is stored as its toString(), so a
        // Double 1.5 becomes the string "1.5".
        SharedPreferences.Editor e = preferences.edit();
        if (value == null) {
            e.remove(key(keyRes));
        } else if (value instanceof Boolean) {
            e.putBoolean(key(keyRes), (Boolean) value);
        } else if (value instanceof Integer) {
            e.putInt(key(keyRes), (Integer) value);
        } else if (value instanceof Long) {
            e.putLong(key(keyRes), (Long) value);
        } else {
            e.putString(key(keyRes), value.toString());
        }
        e.apply();
    }

    public void apply() {
        if (editor != null) {
            editor.apply();
            editor = null;
        }
    }
}
