/*
 * Drives the vault's backup-and-restore cycle and its dial-code entry under Robolectric. The first
 * test closes a vault screen, runs the backup service that closing starts, and overwrites the live
 * database. It then starts the home, accepts the restore offer, and checks that the backup is
 * copied back, that the home restarts with a password match, and that the offer does not come
 * back. dial() resolves the receivers for a secret-code broadcast and addresses the broadcast to
 * each of them. The second test uses it to check that only the right code opens the home.
 */
package com.pridedor.compass.vault.receiver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Telephony;

import com.pridedor.compass.vault.MainActivity;
import com.pridedor.compass.vault.R;
import com.pridedor.compass.vault.VaultTestCase;
import com.pridedor.compass.vault.trash.TrashIntruderSelfieActivity;
import com.pridedor.compass.vault.utils.PreferenceUtils;
import com.pridedor.compass.vault.utils.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * After vault changes the database is backed up to external storage, and a later start with
 * that backup offers to restore it. The secret dial code opens the vault.
 */
public class BackupAndSecretCodeTest extends VaultTestCase {

    @Test
    public void vaultChangeBacksUpTheDatabaseAndALaterStartRestoresIt() throws Exception {
        Application app = app();
        File database = app.getDatabasePath("calculatorAppLock.db");
        // Opening the database writable creates its file at the path above, so there are bytes for
        // the backup copy to match.
        db().getWritableDatabase();
        // a vault screen done with its changes
        Robolectric.buildActivity(TrashIntruderSelfieActivity.class).setup().destroy();
        // Destroying the screen only queues the service start, and the test takes that intent from
        // the application's shadow.
        Intent backup = shadowOf(app).getNextStartedService();
        assertEquals(BackupFilesIntentService.class.getName(), backup.getComponent().getClassName());
        // Robolectric does not run started services by itself, so the service is created and its
        // onHandleIntent is called directly, on this thread, with the queued intent.
        Robolectric.buildService(BackupFilesIntentService.class, backup).create().get().onHandleIntent(backup);
        File copy = new File(root(), ".CompassPridedorLock/compassPridedorLockbackup.db");
        byte[] saved = Files.readAllBytes(copy.toPath());
        assertArrayEquals(Files.readAllBytes(database.toPath()), saved);

        // the database changes; a later start finds the backup and restores it
        Files.write(database.toPath(), new byte[]{1, 2, 3});
        // Read permission for external storage is granted before the start that looks for the
        // backup.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = openVault(new Intent()).get();
        confirm();
        // The restart comes after the restore rather than at once, so the test polls until an
        // activity start has been queued.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent restarted = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restarted.getComponent().getClassName());
        // A true Password_match lets the restarted home skip the PIN check, unlike the dial-code
        // start below.
        assertTrue(restarted.getBooleanExtra("Password_match", false));
        assertArrayEquals(saved, Files.readAllBytes(database.toPath()));

        // offered once only
        assertTrue(new PreferenceUtils(app).getBoolean(R.string.preference_restore_backup_dailog_shown, false));
        // Clearing the dialog record and the static first-run flag means any dialog seen next was
        // shown by this second start alone.
        ShadowDialog.reset();
        Utility.isFirstTime = false;
        openVault(new Intent());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** The dialer's broadcast for *#*#code#*#*, as the system delivers it to the receivers the manifest gives. */
    static List<ResolveInfo> dial(String code) {
        Application app = app();
        // The code is carried as the host of an android_secret_code URI.
        Intent secret = new Intent(Telephony.Sms.Intents.SECRET_CODE_ACTION, Uri.parse("android_secret_code://" + code));
        // The query matches the code, so a code no receiver declares gives an empty list and
        // nothing is sent.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(secret, 0);
        for (ResolveInfo receiver : receivers) {
            // Robolectric registers manifest filters without their data: the broadcast is addressed
            app.sendBroadcast(new Intent(secret).setClassName(app, receiver.activityInfo.name));
        }
        // Idling runs the queued broadcasts, so any activity start is already queued when the
        // caller checks.
        idle();
        return receivers;
    }

    @Test
    public void secretDialCodeOpensTheVault() {
        // Only the receiver declared for this code is expected, and it is checked by class name.
        assertEquals(CustomCallReceiver.class.getName(), dial("2667277").get(0).activityInfo.name);
        Intent vault = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), vault.getComponent().getClassName());
        // A receiver has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((vault.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // through the PIN check
        assertFalse(vault.hasExtra("Password_match"));

        // another code is not ours
        assertTrue(dial("1234").isEmpty());
    }
}
