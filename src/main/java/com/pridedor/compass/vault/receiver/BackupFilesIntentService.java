/*
 * Copies the app's SQLite database file to a dot-prefixed folder on external storage, on a
 * background worker. Callers go through startBackup, which tags the intent with the backup action
 * and starts the service. On API 26 and later it is started as a foreground service, which is why
 * onCreate immediately promotes itself with a notification. onHandleIntent then runs the copy only
 * for that action, and the service stops when its queue is empty.
 */
package com.pridedor.compass.vault.receiver;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import androidx.core.app.NotificationCompat;

import com.pridedor.compass.vault.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;


public class BackupFilesIntentService extends IntentService {

    public BackupFilesIntentService() {
        super("BackupFilesIntentService");
    }

    /**
     * On API 26 and later a background start must use startForegroundService, and the service must
     * then call startForeground soon after; onCreate covers that requirement.
     */
    public static void startBackup(Context context) {
        Intent intent = new Intent(context, BackupFilesIntentService.class);
        intent.setAction("calculatorAppLock.action.BACKUP");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    private void backupDatabase(Context context) {
        //Open your local db as the input stream
        try {
            // If the external storage root is not writable, no backup is made and nothing is
            // reported.
            if (Environment.getExternalStorageDirectory().canWrite()) {
                String currentDBPath = context.getDatabasePath("calculatorAppLock.db").getAbsolutePath();
                String backupDBPath  = Environment.getExternalStorageDirectory()
                        + "/.CompassPridedorLock/" + "compassPridedorLockbackup.db";
                File currentDB = new File(currentDBPath);
                File backupDB  = new File(backupDBPath);

                // A missing database file, for example before first use, skips the copy entirely.
                if (currentDB.exists()){
                    // Creates the hidden backup folder if needed; an existing backup file at the
                    // target path is overwritten by the output stream.
                    backupDB.getParentFile().mkdirs();

                    // Try-with-resources closes both channels even when the transfer throws.
                    try (FileChannel src = new FileInputStream(currentDB).getChannel();
                         FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                        // Transfers src.size() bytes starting at position 0 of the destination, so
                        // the backup is a byte copy of the database file as it stands at that
                        // moment.
                        dst.transferFrom(src, 0, src.size());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Only API 26 and later need the channel and foreground promotion, matching the branch in
        // startBackup. Any failure here is printed and the service keeps running.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            try {
                String CHANNEL_ID = getString(com.pridedor.compass.vault.R.string.default_notification_channel_id);
                String CHANNEL_NAME = getString(R.string.default_notification_channel_name);
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(notificationChannel);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);

                builder.setCategory("service");
                builder.setSmallIcon(com.pridedor.compass.vault.R.drawable.ic_launcher_foreground);
                builder.setPriority(4);
                Notification notification = builder.build();
                startForeground(200, notification);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Intents with any other action, or a null intent, are ignored.
            if ("calculatorAppLock.action.BACKUP".equals(action)) {
                backupDatabase(this);
            }
        }
    }
}
