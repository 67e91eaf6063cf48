/*
 * Gives access to the device's external storage folder through Android's Environment.
 */
package com.almevel.util;

import android.os.Environment;

import java.io.File;

public class Storage {
    /**
     * The device's external storage folder.
     */
    public static File getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory();
    }
}
