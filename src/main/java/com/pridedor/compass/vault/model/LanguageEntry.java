/*
 * A mutable row for one language choice: two display strings and a language code. The constructor
 * and setters store values as given, with no checks, so any field may be null.
 */
package com.pridedor.compass.vault.model;

public class LanguageEntry {
    String primary_text;
    String secondary_text;
    String language_code;

    /**
     * The code is held as passed, in whatever format the caller supplies.
     */
    public LanguageEntry(String primary_text, String secondary_text, String language_code) {
        this.primary_text = primary_text;
        this.secondary_text = secondary_text;
        this.language_code = language_code;
    }

    public String getLanguage_code() {
        return language_code;
    }

    public String getPrimary_text() {
        return primary_text;
    }

    public String getSecondary_text() {
        return secondary_text;
    }

    public void setLanguage_code(String language_code) {
        this.language_code = language_code;
    }

    public void setPrimary_text(String primary_text) {
        this.primary_text = primary_text;
    }

    public void setSecondary_text(String secondary_text) {
        this.secondary_text = secondary_text;
    }
}
