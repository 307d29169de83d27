/*
 * Base class of the app's Robolectric tests. Every test starts and ends by clearing the statics
 * that Robolectric would otherwise carry over. Helpers then set the app up as a user would leave
 * it: savePin stores a PIN and a question, openVault builds MainActivity past the PIN check, and
 * next() follows the activity that another one started. Looper helpers run posted work on the
 * paused main looper, either only what is due or a span of its clock, and waitFor polls for
 * background threads. UI helpers press views, type PINs, read text, reach list rows and press the
 * last dialog's positive button.
 */
package com.pridedor.compass.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.pridedor.compass.vault.data.DatabaseHelper;
import com.pridedor.compass.vault.pinlock.FayazSP;
import com.pridedor.compass.vault.utils.PreferenceUtils;
import com.pridedor.compass.vault.utils.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Base of the app's tests: Robolectric keeps static state between tests, so the app's statics
 * (the open database helper, the stay-open and first-time flags) start fresh in each one. It also
 * holds the helpers the tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class VaultTestCase {

    /** The answer to the security question that savePin stores. */
    protected static final String ANSWER = "Rex";

    @Before
    public void resetAppStatics() {
        // Drops any database helper left from a previous test, so db() builds one for this test's
        // application.
        OpenHelperManager.setHelper(null);
        // Flags the app keeps across activities start false in every test.
        Utility.isFirstTime = false;
        Utility.launchingExternalApp = Boolean.FALSE;
    }

    @After
    public void closeDatabase() {
        // Cleared again after the test so no helper survives into the next.
        OpenHelperManager.setHelper(null);
    }

    /** The app under test. */
    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** External storage: a writable temp folder under Robolectric. */
    protected static File root() {
        return Environment.getExternalStorageDirectory();
    }

    /** A file of this many zero bytes, its folders made. */
    protected static File write(File file, int size) throws IOException {
        file.getParentFile().mkdirs();
        // mkdirs runs first because Files.write won't create folders; the write creates or
        // truncates the file and fills it with size zero bytes.
        return Files.write(file.toPath(), new byte[size]).toFile();
    }

    /** The app's database. */
    protected static DatabaseHelper db() {
        return Utility.getDatabaseHelper(app());
    }

    /** Runs the main looper's tasks that are due. */
    protected static void idle() {
        // Runs only the tasks due now; delayed ones wait for idle(millis).
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and its frames) for this many milliseconds of its clock. */
    protected static void idle(long millis) {
        // Advances the looper clock, running tasks as they come due on the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the background work (AsyncTasks on real threads) shows, or fails. */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        // Ten seconds of wall clock before failing.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round gives background threads 20 ms of real time, then advances the looper 20
            // ms so the results they posted run.
            Thread.sleep(20);
            idle(20);
        }
    }

    /** A question of the security question list. */
    protected static String question(int index) {
        return app().getResources().getStringArray(R.array.arr_security_questions)[index];
    }

    /** The PIN stored as the PIN screen stores it, with the first security question and ANSWER. */
    protected static void savePin(String pin) {
        // Stored under user_pass in the form FayazSP.encrypt produces, so the lock screen accepts
        // the PIN as if it had been set there.
        new PreferenceUtils(app()).putString(R.string.user_pass, FayazSP.encrypt("password", pin))
                .putString(R.string.first_question, question(0)).putString(R.string.first_answer, ANSWER).apply();
    }

    /** MainActivity as the PIN check leaves it (PIN 1234 and question stored), the main looper idled. */
    protected static ActivityController<MainActivity> openVault(Intent intent) {
        savePin("1234");
        // The PIN-match extra is added to the caller's own intent, and MainActivity treats it as a
        // passed check.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                intent.putExtra("Password_match", true)).setup();
        // Idles so the work posted during setup has run before the test inspects the home.
        idle();
        return main;
    }

    /** The fragment in the vault's container: the home or the earn tab. */
    protected static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The activity started last from this one, of this type, built from its intent. */
    protected static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // Reading the started intent consumes it from the shadow's queue.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so the returned activity is
        // on screen.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** A PIN typed on the PIN screen and OK pressed. */
    protected static void enterPin(Activity lock, String pin) {
        ((EditText) lock.findViewById(R.id.lock_pin_input)).setText(pin);
        lock.findViewById(R.id.lock_ok).performClick();
    }

    /** A finger's tap: the view is pressed while it handles the click. */
    protected static void tap(View view) {
        // Pressed is set only around the click, so code run by the click sees isPressed() true and
        // later code sees false.
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
    }

    /** The text a TextView of the activity shows. */
    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The list's item view at the position, once its frames are laid out. */
    protected static View row(RecyclerView list, int position) {
        idle(100);
        // Idles first so the list lays out; before a layout pass the holder lookup returns null
        // and this throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger's tap, down and up with no drag, in the middle of the list's row. */
    protected static void touch(RecyclerView list, int position) {
        View row = row(list, position);
        // The middle of the row in the list's coordinates: a row at top 200 with height 100 gives
        // y 250.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up comes 50 ms after down at the same point, with no movement in between.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }

    /** The positive button of the dialog shown last pressed (the app's dialog layout or an AlertDialog). */
    protected static void confirm() {
        idle(100);
        // The latest dialog shown anywhere; the next line throws if none was shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The app's own dialog layout has button_positive, and an AlertDialog has
        // android.R.id.button1 instead.
        View ok = dialog.findViewById(R.id.button_positive);
        (ok != null ? ok : dialog.findViewById(android.R.id.button1)).performClick();
        idle(100);
    }
}
