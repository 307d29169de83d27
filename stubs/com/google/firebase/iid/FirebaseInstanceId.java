/*
 * Stand-in for Firebase Instance ID's FirebaseInstanceId (com.google.firebase:firebase-iid),
 * because its Firebase core is not served here and its server is not rebuilt. The token is made on
 * the device: a random UUID, made once and kept in the app's SharedPreferences
 * ("firebase_instance_id"), so every later call gives the same one. The task completes at once and
 * its listeners run on the main looper.
 */
package com.google.firebase.iid;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * The token is never rotated and onNewToken is never called, unlike the real service, and no
     * messaging server knows this token.
     */
    public Task<InstanceIdResult> getInstanceId() {
        Application application = currentApplication();
        if (application == null) {
            return Tasks.forException(new IllegalStateException("No application to keep the token in"));
        }
        SharedPreferences preferences = application.getSharedPreferences("firebase_instance_id", Application.MODE_PRIVATE);
        String token;
        synchronized (this) {
            token = preferences.getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                preferences.edit().putString("token", token).apply();
            }
        }
        final String result = token;
        return Tasks.forResult((InstanceIdResult) new InstanceIdResult() {
            @Override
            public String getToken() {
                return result;
            }
        });
    }

    /**
     * getInstance() takes no context (Firebase finds its app by itself), so the running
     * application is asked of the framework.
     */
    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
