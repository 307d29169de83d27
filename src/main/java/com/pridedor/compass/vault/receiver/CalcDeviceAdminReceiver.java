/*
 * Device-admin receiver for the app. It shows a toast when admin rights are granted or removed,
 * and supplies the warning text shown when the user asks to disable them. Broadcasts asking to
 * disable admin are marked aborted before the base class handles them.
 */
package com.pridedor.compass.vault.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.pridedor.compass.vault.R;

public class CalcDeviceAdminReceiver extends DeviceAdminReceiver {

    /**
     * Wraps msg in the admin_receiver_status format string, so the resource must accept one string
     * argument.
     */
    void showMessage(Context context, String msg) {
        String status = context.getString(R.string.admin_receiver_status,
            msg);
        Toast.makeText(context, status, Toast.LENGTH_SHORT).show();
    }

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        // The text returned here is shown to the user in the system prompt before admin is
        // disabled.
        return context.getString(R.string.admin_receiver_status_pre_disable_warning);
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        showMessage(context, context.getString(R.string.admin_receiver_status_disabled));
    }

    @Override
    public void onEnabled(Context context, Intent intent) {
        showMessage(context, context.getString(R.string.admin_receiver_status_enabled));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // abortBroadcast marks the ordered broadcast as aborted. super.onReceive is still called
        // afterwards, so onDisableRequested still runs and supplies its warning.
        if (ACTION_DEVICE_ADMIN_DISABLE_REQUESTED.equals(intent.getAction())) {
            abortBroadcast();
        }
        // Continue processing
        super.onReceive(context, intent);
    }
}
