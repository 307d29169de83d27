/*
 * Gathers the vault's intent keys, vault names and static helpers: moving files between their old
 * paths and vault folders while keeping their database rows in step, finding a removable card,
 * MIME lookup, and formatting sizes, durations and playback progress. Two static fields carry
 * state between screens. launchingExternalApp is set before a screen is started and consumed by
 * shouldStayOpen on the next pause. The helper kept by getDatabaseHelper is the one saveToTrash
 * writes through, so a screen fetches it first.
 */
package com.pridedor.compass.vault.utils;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.pridedor.compass.vault.R;
import com.pridedor.compass.vault.data.DatabaseHelper;
import com.pridedor.compass.vault.data.HideOthers;
import com.pridedor.compass.vault.data.HidePhotos;
import com.pridedor.compass.vault.data.Trash;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * The app's constants and static helpers. Paths given as "/.CompassPridedorLock/..." are relative
 * to external storage, where the vault keeps its folders.
 */
public class Utility {

    // Values of the "ACTION" extra. After the right recovery answer MainActivity is started with
    // ACTION_CHANGE_PASSWORD and lets the user set a new PIN.
    public static final String ACTION_CHANGE_PASSWORD = "action_change_password";
    public static final String ACTION_CHANGE_SECURITY_QUESTION = "action_change_security_question";
    public static final String ACTION_SET_PASSWORD = "action_set_password";
    public static final String ACTION_ENTER_PASSWORD = "action_enter_password";
    public static final String ACTION_INITIAL_SETUP = "action_initial_setup";
    public static final String ACTION_RESET_PASSWORD = "action_reset_password";
    public static final String ACTION_SKIP_BACKUP_CHECK = "action_skip_backup_check";
    public static final String relaunchAction = "action_relaunch";

    // Extra keys.
    public static final String EXTRA_MEDIA_TYPE = "media_type";
    public static final String EXTRA_PARENT_DIR = "parent_dir";
    public static final String KEY_RESULT_PARENT_DIR = "result_parent_dir";
    public static final String EXTRA_PHOTO_LIST = "photo_list";
    public static final String EXTRA_POSITION = "position";

    // The vault a trashed item came from (Trash.whichVault).
    public static final String PHOTO_VAULT = "photos";
    public static final String MOVIE_VAULT = "movies";
    public static final String OTHER_VAULT = "others";
    public static final String INTRUDER_VAULT = "intruder_selfie";

    /**
     * False at start, so MainActivity's first resume asks for the PIN; MainActivity sets it once
     * the vault is open and clears it when it is destroyed.
     */
    public static boolean isFirstTime = false;

    /**
     * Set to TRUE right before the app starts one of its own screens, a picker or a viewer, so
     * that the screen being paused stays open (see shouldStayOpen). Read and cleared there.
     */
    public static Boolean launchingExternalApp = Boolean.FALSE;

    /**
     * The helper last fetched by getDatabaseHelper; saveToTrash reads it instead of taking a
     * context.
     */
    private static DatabaseHelper databaseHelper;

    /**
     * Asks OpenHelperManager for the shared helper on every call and remembers it for saveToTrash.
     */
    public static DatabaseHelper getDatabaseHelper(Context context) {
        databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        return databaseHelper;
    }

    /**
     * True when the screen being paused is left for another part of the app (or a picker or viewer
     * it started: launchingExternalApp was set), or is closing back to the screen below it. False
     * when the user leaves the app: the caller then closes the vault's screens.
     */
    public static boolean shouldStayOpen(Context context) {
        // The flag is read before it is reset, and it is reset whatever the outcome, so one
        // setting covers exactly one pause; isFinishing is true when the screen closes back to the
        // one beneath it.
        boolean stay = Boolean.TRUE.equals(launchingExternalApp)
                || (context instanceof Activity && ((Activity) context).isFinishing());
        launchingExternalApp = Boolean.FALSE;
        return stay;
    }

    /**
     * Creates the app's default notification channel, without which Android 8+ drops a
     * notification, and returns its id. Creating it again changes nothing.
     */
    public static String createDefaultNotificationChannel(Context context) {
        String channelId = context.getString(R.string.default_notification_channel_id);
        // Channels exist from Android 8 on; earlier versions get the id back with nothing created,
        // and their notifications need no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(channelId, context.getString(R.string.default_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        return channelId;
    }

    public static boolean isNetworkAvailable(Context context) {
        // Delegates to com.fenlavia.adsload.Utility, so the vault and that package agree on
        // connectivity.
        return com.fenlavia.adsload.Utility.isNetworkConnected(context);
    }

    /**
     * Today as the wallet shows it, e.g. "04-Jul-2023".
     */
    public static String getCurrentDate() {
        return com.fenlavia.adsload.Utility.getCurrentDate();
    }

    /**
     * The query parameters of a push message's deep link, e.g. "compass://open?type=tab&page=hidephoto"
     * gives {type=tab, page=hidephoto}: the map DeepLinkFunction acts on.
     */
    public static HashMap<String, String> parseDeepLink(Uri uri) {
        // Names come as a set, so a repeated parameter gives one key holding its first value, e.g.
        // "?page=a&page=b" gives {page=a}.
        HashMap<String, String> data = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            data.put(name, uri.getQueryParameter(name));
        }
        return data;
    }

    /**
     * The themes offered before the user has chosen one: each pic names a drawable.
     */
    public static String getDefaultThemesJson(Context context) {
        return "[{\"pic\":\"theme_bg_1\",\"selected\":false},"
                + "{\"pic\":\"theme_bg_2\",\"selected\":false},"
                + "{\"pic\":\"theme_bg_3\",\"selected\":false},"
                + "{\"pic\":\"theme_bg_4\",\"selected\":false},"
                + "{\"pic\":\"theme_bg_5\",\"selected\":false},"
                + "{\"pic\":\"theme_bg_6\",\"selected\":false}]";
    }

    /**
     * The MD5 of the text as hex digits.
     */
    public static String hash(String text) {
        try {
            // String.valueOf turns a null text into "null", so null hashes like that four-letter
            // word; getBytes uses the platform's default charset.
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x prints a negative byte as its unsigned value, so each of the 16 bytes gives
                // exactly two digits and the result is always 32 characters, e.g. -1 becomes "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected; it is rethrown
            // unchecked so callers need no try.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The folder at this path under external storage; it is not created.
     */
    public static File getFolder(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /**
     * The folder at this path under external storage, created when missing.
     */
    public static File getOrCreateDir(String path) {
        File dir = getFolder(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Creates the folder when missing before returning its path string, so callers can write there
     * at once.
     */
    public static String getFullPath(String path) {
        return getOrCreateDir(path).getPath();
    }

    /**
     * Copies src to dst (creating dst's folder); src stays.
     */
    public static void copyFile(File src, File dst, Context context) throws IOException {
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            // Creates the whole chain of missing folders, because FileOutputStream does not create
            // them and would fail to open dst.
            parent.mkdirs();
        }
        InputStream in = new FileInputStream(src);
        try {
            // An existing dst is truncated and overwritten. The nested try blocks close the output
            // before the input, and they close the input even when opening the output fails.
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buffer = new byte[8192];
                int length;
                // read returns -1 at end of file, and the last chunk can be shorter than 8 KB,
                // hence writing only length bytes.
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Moves src to dst: a rename, or across volumes a copy and a delete. If src can't be
     * deleted the copy is removed again and the move fails.
     */
    public static void moveFile(File src, File dst, Context context) throws IOException {
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // renameTo fails across file systems, e.g. from internal storage to a removable card, and
        // the move then takes the copy-and-delete path. Neither path checks whether dst exists;
        // moveOthers does that before calling.
        if (src.renameTo(dst)) {
            return;
        }
        copyFile(src, dst, context);
        // Deleting the copy when src can't be removed keeps the file in one place only, so a
        // failed move leaves just the original.
        if (!src.delete()) {
            dst.delete();
            throw new IOException("Can't move " + src.getPath());
        }
    }

    /**
     * Hides each file (old path to its vault path, and its row is created) or, with unhide, puts
     * each back (vault path to old path, and its row is deleted). A file is never moved onto
     * another one: a taken target (two names that differ only in their extension share a vault
     * name) or a missing source throws, and that file and its row stay as they were.
     */
    public static void moveOthers(ArrayList<HideOthers> others, Context context, boolean unhide)
            throws IOException, SQLException {
        DatabaseHelper helper = getDatabaseHelper(context);
        for (HideOthers item : others) {
            // Swapping from and to on unhide lets one loop serve both directions: hiding goes old
            // to new, unhiding new to old.
            File from = new File(unhide ? item.getNewPathUrl() : item.getOldPathUrl());
            File to = new File(unhide ? item.getOldPathUrl() : item.getNewPathUrl());
            // Checked here because moveFile does not look at the target.
            if (to.exists()) {
                throw new IOException(to.getPath() + " is taken");
            }
            moveFile(from, to, context);
            // The row is touched only after the file has moved. If an item throws, the items
            // before it stay moved with their rows written, and the ones after it are not tried.
            if (unhide) {
                helper.getHideOthersDao().deleteById(item.otherId);
            } else {
                helper.getHideOthersDao().create(item);
            }
        }
    }

    /**
     * Records a trashed item. Its vault's screen has opened the database (getDatabaseHelper).
     */
    public static void saveToTrash(Trash trash) {
        try {
            // Goes through the static helper, so getDatabaseHelper must have run first in this
            // process. A database error is printed and swallowed, and the caller is not told the
            // row is missing.
            databaseHelper.getTrashDao().create(trash);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void addTrash(Trash trash) {
        // Another name for saveToTrash, with the same precondition and error handling.
        saveToTrash(trash);
    }

    /**
     * Lets the gallery see a photo that is back at its old path.
     */
    public static void notifyPhotoRestored(HidePhotos photo, Context context) {
        // The scan is given the row's stored MIME type and no completion callback, so the call
        // returns before the gallery has seen the file.
        MediaScannerConnection.scanFile(context, new String[]{photo.getOldPathUrl()},
                new String[]{photo.getMimeType()}, null);
    }

    /**
     * True for a file on a removable card the app can't write to directly: the user must grant
     * the card's root folder first.
     */
    public static boolean needsWriteAccess(File file, Context context) {
        String sdCard = getExternalSdCardPath();
        File dir = file.isDirectory() ? file : file.getParentFile();
        // All four conditions must hold. A photo under the card's root whose folder isn't
        // writable, on Lollipop or later, gives true. The same file on the device's own storage,
        // or any file below Lollipop, gives false. A path with no parent counts as not writable.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && sdCard != null
                && file.getAbsolutePath().startsWith(sdCard) && (dir == null || !dir.canWrite());
    }

    /**
     * The root of a removable card, or null when there is none.
     */
    public static String getExternalSdCardPath() {
        // listFiles gives null when /storage can't be read, and the method then returns null.
        File[] volumes = new File("/storage").listFiles();
        if (volumes != null) {
            String primary = Environment.getExternalStorageDirectory().getAbsolutePath();
            for (File volume : volumes) {
                // Skips the emulated and self entries and any volume holding primary storage, so
                // what remains is a readable removable volume; with several cards, the first one
                // listed is returned.
                if (volume.isDirectory() && volume.canRead() && !volume.getName().equals("emulated")
                        && !volume.getName().equals("self") && !primary.startsWith(volume.getAbsolutePath())) {
                    return volume.getAbsolutePath();
                }
            }
        }
        return null;
    }

    /**
     * The storage whose root folder the user is asked to grant: the card, else the device's storage.
     */
    public static String getExternalVolumeName() {
        String sdCard = getExternalSdCardPath();
        return sdCard != null ? sdCard : Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * The MIME type for the file's extension, or null when it is not known.
     */
    public static String getMimeType(String path) {
        String name = new File(path).getName();
        // Only the text after the last dot counts, so "a.tar.gz" gives "gz", and a name without a
        // dot gives null at once.
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        // Lower-casing with Locale.US makes "PHOTO.JPG" look up "jpg" whatever the device locale;
        // when Android's table has no entry, java.net's name-based guess is tried.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.US));
        return type != null ? type : URLConnection.guessContentTypeFromName(name);
    }

    /**
     * A size such as "1.5 GB".
     */
    public static String formatFileSize(long size) {
        if (size <= 0) {
            return "0 B";
        }
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        // The unit is the whole power of 1024 that fits, capped at TB. 1,610,612,736 bytes gives
        // log1024 ≈ 3.07, so unit 3 (GB) and 1.5, printed "1.5 GB"; 1,023 bytes stays "1,023 B" in
        // an English locale. Zero and negative sizes returned early, since log10 is undefined
        // there.
        int unit = Math.min((int) (Math.log10(size) / Math.log10(1024)), units.length - 1);
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, unit)) + " " + units[unit];
    }

    /**
     * Milliseconds as "m:ss", or "h:mm:ss" from an hour on.
     */
    public static String formatDuration(long milliseconds) {
        // Leftover milliseconds are dropped. 3,725,000 ms is 3,725 s, which is 1 hour, 2 minutes
        // and 5 seconds, printed "1:02:05"; 65,000 ms prints "1:05".
        long totalSeconds = milliseconds / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /**
     * How far into the track, 0 to 100.
     */
    public static int getProgressPercentage(long currentDuration, long totalDuration) {
        if (totalDuration <= 0) {
            return 0;
        }
        // Integer arithmetic truncates: 30,000 of 120,000 ms gives 25, and 119,999 of 120,000
        // gives 99. A zero or negative total returned 0 above instead of dividing by zero.
        return (int) (currentDuration * 100 / totalDuration);
    }

    /**
     * The position in milliseconds that a progress of 0 to 100 stands for.
     */
    public static int progressToPosition(int progress, int totalDuration) {
        // Widened to long before multiplying, since 100 × 30,000,000 ms overflows int; 50 of
        // 200,000 ms gives 100,000.
        return (int) ((long) progress * totalDuration / 100);
    }
}
