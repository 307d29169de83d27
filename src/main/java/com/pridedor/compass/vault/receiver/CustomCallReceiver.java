/*
 * Responds to a dialer secret-code broadcast by opening MainActivity in a new task. Any other
 * action is ignored.
 */
package com.pridedor.compass.vault.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;

import com.pridedor.compass.vault.MainActivity;
import com.pridedor.compass.vault.R;
import com.pridedor.compass.vault.utils.PreferenceUtils;

public class CustomCallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Telephony.Sms.Intents.SECRET_CODE_ACTION.equals(action)) {
            PreferenceUtils preferenceUtils = new PreferenceUtils(context);
            // The boolean and int preference reads here do not feed into anything later in the
            // method.
            preferenceUtils.getBoolean(R.string.show_secret_menu_button,
                    false);
            String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            preferenceUtils.getInt(R.string.secret_menu_visible, R.string.yes);
            // Clears the ordered broadcast's result data before the app is launched.
            setResultData(null);
            Intent in = new Intent(context, MainActivity.class);
            // NEW_TASK is required because a receiver's context has no activity task to start
            // into.
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(in);
        }
    }
}
