package com.almevel.addon;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

/**
 * Asks Android to make AddonDeviceAdminReceiver a device administrator and keeps the user's answer.
 */
public class AddonDeviceAdminActivity extends Activity {
    /**
     * 0 while no answer has come, 1 when granted, 2 when refused; read from the binder thread.
     */
    public static volatile int lastResult = 0;

    private static final int REQUEST_ADD_DEVICE_ADMIN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(this, AddonDeviceAdminReceiver.class));
        startActivityForResult(intent, REQUEST_ADD_DEVICE_ADMIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ADD_DEVICE_ADMIN) {
            lastResult = resultCode == RESULT_OK ? 1 : 2;
            finish();
        }
    }
}
