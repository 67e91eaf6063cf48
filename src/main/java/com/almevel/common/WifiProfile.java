package com.almevel.common;

import android.os.Parcel;

import app.wifi.model.WifiEntry;

/**
 * A network profile rebuilt from a parcel by WifiProfileCreator.
 */
public class WifiProfile {
    public WifiEntry entry;

    /**
     * Reads ssid, priority and passphrase, in that order.
     */
    public WifiProfile(Parcel in) {
        String ssid = in.readString();
        int priority = in.readInt();
        String passphrase = in.readString();
        this.entry = new WifiEntry(ssid, priority, passphrase);
    }
}
