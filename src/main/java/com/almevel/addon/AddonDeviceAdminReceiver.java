package com.almevel.addon;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device admin component that RemoteServiceStub checks and asks for.
 */
public class AddonDeviceAdminReceiver extends DeviceAdminReceiver {
}
