/*
 * Drives push messages end to end under Robolectric. A data map goes into the messaging service,
 * and the posted notification is read back from the shadow NotificationManager. Its saved content
 * intent, or a hand-built deepLink extra, then launches MainActivity, whose next started intent is
 * the page being checked. One service is reused within a test, so a later message replaces the
 * earlier notification. PictureService stands in for the image download, so pictures work without
 * a network.
 */
package com.pridedor.compass.vault.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.firebase.messaging.RemoteMessage;
import com.pridedor.compass.vault.IntruderSelfieActivity;
import com.pridedor.compass.vault.MainActivity;
import com.pridedor.compass.vault.R;
import com.pridedor.compass.vault.SettingsActivity;
import com.pridedor.compass.vault.VaultTestCase;
import com.pridedor.compass.vault.otherVault.OtherActivity;
import com.pridedor.compass.vault.photovideomanager.PhotoMovieActivity;
import com.pridedor.compass.vault.pinlock.LockscreenActivity;
import com.pridedor.compass.vault.reward.EarnTaskActivity;
import com.pridedor.compass.vault.utils.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * A push message shows a notification; opening it hands its deep link to MainActivity, and
 * DeepLinkFunction opens the page.
 */
public class PushMessageTest extends VaultTestCase {

    /** The picture a message's image address gives (the test host has no network to fetch it). */
    static class PictureService extends MyFirebaseMessagingService {
        @Override
        public Bitmap downloadBitmap(String url) {
            // Any non-null bitmap will do, because the tests only check that a picture lands in
            // the notification extras; the 4x4 size and the config are arbitrary.
            return Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * Reads the arguments as key, value pairs, so data("title", "News", "message", "Look") gives
     * {title=News, message=Look}. An odd count throws ArrayIndexOutOfBoundsException on the last
     * key, and a repeated key keeps its later value.
     */
    static Map<String, String> data(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return data;
    }

    static Notification receive(MyFirebaseMessagingService service, Map<String, String> data) {
        // The RemoteMessage is built locally and handed straight to onMessageReceived, so no
        // messaging backend is involved.
        service.onMessageReceived(new RemoteMessage.Builder("app").setData(data).build());
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted with id 0, so every message is expected under that id.
        // After a second message this returns the newer one, which the first test relies on.
        return shadowOf(manager).getNotification(0);
    }

    /** The vault opened with a deep link; what it started (the page), or null. */
    static Intent open(String deepLink) {
        // Reset before every open, so each call starts MainActivity with the same value whatever
        // an earlier test left in this static field.
        Utility.isFirstTime = false;
        MainActivity main = openVault(new Intent().putExtra("deepLink", deepLink)).get();
        // Gives null when MainActivity started nothing; the unknown-link test asserts on that
        // null.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void messageShowsANotificationThatOpensItsPage() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The title carries HTML bold tags, and the assertion below expects them stripped to plain
        // "Hide photos".
        Notification shown = receive(service, data("title", "<b>Hide</b> photos", "message", "Keep them safe",
                "url", "https://example.com", "deeplink", "compass://open?type=tab&page=hidephoto"));
        assertEquals("Hide photos", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Keep them safe", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The pending intent is not fired. Its saved intent is fed to a new MainActivity, which is
        // how a tap would deliver it.
        Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
        savePin("1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tapped).setup().get();
        // the PIN check comes over the page (the latest started first)
        assertEquals(LockscreenActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoMovieActivity.class.getName(), page.getComponent().getClassName());
        // The default here is true, so this passes only if the hidephoto page sets isPhotoGrid to
        // false explicitly; hidemovie below expects true.
        assertFalse(page.getBooleanExtra(main.getString(R.string.isPhotoGrid), true));

        // a newer message before that tap: its notification opens its own link
        Notification newer = receive(service, data("title", "Break-in", "deeplink", "compass://open?type=tab&page=breakin"));
        assertEquals("compass://open?type=tab&page=breakin", shadowOf(newer.contentIntent).getSavedIntent().getStringExtra("deepLink"));
    }

    @Test
    public void eachDeepLinkPageOpens() {
        String[] pages = {"hidemovie", "hidefile", "appsetting", "breakin"};
        Class<?>[] screens = {PhotoMovieActivity.class, OtherActivity.class, SettingsActivity.class, IntruderSelfieActivity.class};
        for (int i = 0; i < pages.length; i++) {
            Intent page = open("compass://open?type=tab&page=" + pages[i]);
            assertEquals(screens[i].getName(), page.getComponent().getClassName());
            assertTrue((page.getFlags() & Intent.FLAG_ACTIVITY_NO_USER_ACTION) != 0);
        }
        assertTrue(open("compass://open?type=tab&page=hidemovie").getBooleanExtra(
                app().getString(R.string.isPhotoGrid), false));
        // The url parameter is percent-encoded, and the view intent is expected to carry it
        // decoded, with %3A%2F%2F becoming "://".
        Intent view = open("compass://open?type=tab&page=exteral_view&url=https%3A%2F%2Fexample.com%2Fnews");
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/news", view.getDataString());

        MainActivity main = openVault(new Intent().putExtra("deepLink", "compass://open?type=tab&page=earnmoney")).get();
        assertTrue(shown(main) instanceof EarnTaskActivity);

        // Cleared first, so getLatestDialog returns the dialog the rateus link opens and not one
        // left by an earlier open.
        ShadowDialog.reset();
        open("compass://open?type=tab&page=rateus");
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.button_positive));
    }

    @Test
    public void deepLinkOpensOnlyTabLinksToKnownPagesWhateverTheirCase() {
        // Page names match without regard to case, so HideFile opens the same screen as hidefile.
        // Each null below means nothing was started: a type other than tab, an unknown page, or no
        // type at all.
        assertEquals(OtherActivity.class.getName(), open("compass://open?type=tab&page=HideFile").getComponent().getClassName());
        assertNull(open("compass://open?type=popup&page=hidefile"));
        assertNull(open("compass://open?type=tab&page=nowhere"));
        assertNull(open("compass://open?page=hidefile"));
    }

    @Test
    public void messageWithoutTitleOrTextOrPictureStillShows() {
        // Built from an instance so that PictureService replaces the download; the null is the
        // service's start intent.
        MyFirebaseMessagingService service = ServiceController.of(new PictureService(), null).create().get();
        Notification first = receive(service, data("title", "News", "message", "Look", "image", "https://example.com/a.png"));
        assertNotNull(first.extras.get(Notification.EXTRA_PICTURE));

        Notification bare = receive(service, data("deeplink", "compass://open?type=tab&page=hidefile"));
        // A message with no title is expected to fall back to the app name, and a message with no
        // image gets no picture extra.
        assertEquals(app().getString(R.string.app_name),
                bare.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNull(bare.extras.get(Notification.EXTRA_PICTURE));
    }
}
