/*
 * Rebuilds WifiProfile objects from a Parcel through WifiProfile's Parcel constructor; newArray
 * returns an array of the requested size that holds only nulls.
 */
package app.wifi.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.almevel.common.WifiProfile;

public final class WifiProfileCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel in) {
        return new WifiProfile(in);
    }

    @Override
    public Object[] newArray(int size) {
        return new WifiProfile[size];
    }
}
