/*
 * Looks up the device policy service and the admin component once. On every resume it asks whether
 * that component is an active admin, shows the result, and hides the enable button when it is. The
 * button opens the system's add-admin screen; its outcome is not read directly but picked up by
 * the next onResume. Pausing or leaving closes the task unless Utility.shouldStayOpen says
 * otherwise.
 */
package com.pridedor.compass.vault;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pridedor.compass.vault.receiver.CalcDeviceAdminReceiver;
import com.pridedor.compass.vault.utils.Utility;

/**
 * Uninstall protection: the app as a device admin (CalcDeviceAdminReceiver) can't be uninstalled
 * until the user turns it off. Shows whether it is on and asks the system to turn it on.
 */
public class UninstallProtectionActivity extends BaseActivity {
    DevicePolicyManager devicePolicyManager;
    ComponentName adminComponent;
    TextView statusText;
    Button enableButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uninstall_protection);
        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(this, CalcDeviceAdminReceiver.class);
        statusText = findViewById(R.id.text_protection_status);
        enableButton = findViewById(R.id.button_enable_protection);
        enableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The system screen asks the user to confirm and shows the explanation text there.
                Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
                intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.uninstall_protection_explanation));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume, so the status changes as soon as the user comes back from
        // the system screen.
        boolean active = devicePolicyManager.isAdminActive(adminComponent);
        // The status resource is a format string filled with the enabled or disabled text.
        statusText.setText(getString(R.string.admin_receiver_status,
                getString(active ? R.string.admin_receiver_status_enabled : R.string.admin_receiver_status_disabled)));
        enableButton.setVisibility(active ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onPause() {
        if (!Utility.shouldStayOpen(this)) {
            finishAffinity();
        }
        super.onPause();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        finishAffinity();
    }
}
