/*
 * Stand-in for Firebase Remote Config's FirebaseRemoteConfig (com.google.firebase:firebase-config),
 * because Firebase Remote Config is not served here and its server is not rebuilt. The values come
 * from a local JSON file (one object, key -> value) named by the Java system property
 * firebase.remoteconfig.file: fetch() reads it (no property, no file or no JSON object: the fetch
 * fails), and fetchAndActivate() reads it and, as the real one activates in the background, makes
 * its values the ones the getters give only when its task completes, on the main looper after the
 * call has returned. A value that is not a string is given as its JSON text. Missing keys give the
 * API's defaults ("" and false). Other tasks complete at once; listeners run on the main looper.
 */
package com.google.firebase.remoteconfig;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
    private JSONObject active = new JSONObject();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.configSettings = settings;
        return Tasks.forResult(null);
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo() {
            @Override
            public FirebaseRemoteConfigSettings getConfigSettings() {
                return configSettings;
            }
        };
    }

    /**
     * Reads the file, without making its values active. A local file needs no throttling, so every
     * fetch reads it whatever the interval.
     */
    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        try {
            // The values read are thrown away and there is no activate(), so a fetch never changes
            // what the getters give, while the real fetch keeps them for a later activate().
            readFile();
            return Tasks.forResult(null);
        } catch (IOException | JSONException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Boolean> fetchAndActivate() {
        try {
            final JSONObject fetched = readFile();
            final TaskCompletionSource<Boolean> activation = new TaskCompletionSource<>();
            new Handler(Looper.getMainLooper()).post(() -> {
                active = fetched;
                // Always true, where the real task gives false when the fetched values were
                // already active.
                activation.setResult(true);
            });
            return activation.getTask();
        } catch (IOException | JSONException e) {
            return Tasks.forException(e);
        }
    }

    public String getString(String key) {
        Object value = active.opt(key);
        return value == null || value == JSONObject.NULL ? "" : value.toString();
    }

    public boolean getBoolean(String key) {
        String value = getString(key).trim().toLowerCase();
        // "t" is missing here, though the real getBoolean also reads it as true, so "t" gives
        // false in this stub.
        return value.equals("true") || value.equals("1") || value.equals("yes") || value.equals("y") || value.equals("on");
    }

    private static JSONObject readFile() throws IOException, JSONException {
        String path = System.getProperty("firebase.remoteconfig.file");
        if (path == null || path.isEmpty()) {
            throw new FileNotFoundException("No remote config file: the system property firebase.remoteconfig.file is not set");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
        }
        return new JSONObject(bytes.toString("UTF-8"));
    }
}
