/*
 * The static methods build an Intent for LockscreenActivity that carries the mode and, for set and
 * change, the class to start afterwards. The lock screen also reads the two static fields,
 * backgroundColor and onForgotPasswordListener, directly. Because those fields are static, a value
 * holds for every later lock screen until it is set again.
 */
package com.pridedor.compass.vault.pinlock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

/**
 * The PIN screen, driven through static calls: each call starts LockscreenActivity over the
 * caller in one of its modes. The PIN is stored as FayazSP.encrypt("password", pin) under the
 * key user_pass (pref_user_app_password, password and name_pin are the same key).
 */
public class EasyLock {

    /**
     * Values for EXTRA_MODE; LockscreenActivity treats a missing mode as MODE_CHECK.
     */
    static final String EXTRA_MODE = "easy_lock_mode";
    static final String EXTRA_NEXT = "easy_lock_next";
    static final int MODE_SET = 1;
    static final int MODE_CHANGE = 2;
    static final int MODE_CHECK = 3;

    static int backgroundColor = Color.parseColor("#1A1830");
    /**
     * checkPassword clears this, so the listener must be set after checkPassword to take effect.
     * While it is null, "forgot" returns IS_RESET to the caller instead.
     */
    static View.OnClickListener onForgotPasswordListener;

    public static void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    /**
     * A new PIN, entered twice, is stored; then next starts with an "ACTION" extra and
     * "Password_match"=true.
     */
    public static void setPassword(Context context, Class<?> next) {
        start(context, MODE_SET, next);
    }

    /**
     * A new PIN, entered twice, is stored; then next is brought back with "Password_match"=true.
     */
    public static void changePassword(Context context, Class<?> next) {
        start(context, MODE_CHANGE, next);
    }

    /**
     * The PIN check over the activity: the right PIN returns to it, back leaves the app.
     */
    public static void checkPassword(Activity activity) {
        onForgotPasswordListener = null;
        Intent intent = new Intent(activity, LockscreenActivity.class);
        intent.putExtra(EXTRA_MODE, MODE_CHECK);
        // Keeps the caller's onUserLeaveHint from running when the lock screen opens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        // The result sent back under request code 100 carries Password_match on success, or
        // IS_RESET from "forgot" when no listener is set.
        activity.startActivityForResult(intent, 100);
    }

    /**
     * What the check screen's "forgot" runs.
     */
    public static void setOnForgotPasswordListener(View.OnClickListener listener) {
        onForgotPasswordListener = listener;
    }

    private static void start(Context context, int mode, Class<?> next) {
        Intent intent = new Intent(context, LockscreenActivity.class);
        intent.putExtra(EXTRA_MODE, mode);
        intent.putExtra(EXTRA_NEXT, next);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        // A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start one.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
