/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (com.google.firebase:
 * firebase-messaging), because Firebase Messaging is not served here and its server is not rebuilt.
 * A plain Service with the two hooks the app overrides; a message (RemoteMessage.Builder) or a
 * token is handed to the app's service by calling them.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.NonNull;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
    }

    public void onNewToken(@NonNull String token) {
    }
}
