/*
 * getLanguage and setLocale share one preference key. setLocale also changes the JVM default
 * locale and the given context's Resources, so strings loaded through those resources afterwards
 * come in the chosen language.
 */
package com.pridedor.compass.vault.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The language the user chose (a code such as "en"), kept in the preferences and applied to the
 * resources of the context it is set on.
 */
public class LocaleHelper {
    private static final String SELECTED_LANGUAGE = "Locale.Helper.Selected.Language";

    /**
     * The chosen language, or null while none was chosen.
     */
    public static String getLanguage(Context context) {
        return new PreferenceUtils(context).getString(SELECTED_LANGUAGE);
    }

    /**
     * Stores the language and switches the context's resources to it. With null nothing is stored
     * and the resources keep their locale.
     */
    public static void setLocale(Context context, String language) {
        if (language == null) {
            return;
        }
        // commit writes synchronously, so the choice is on disk before the resources change.
        new PreferenceUtils(context).putString(SELECTED_LANGUAGE, language).commit();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // The current configuration is copied, so only the locale differs from it.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
