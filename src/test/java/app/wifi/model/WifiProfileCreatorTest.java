/*
 * Checks that WifiProfileCreator rebuilds a profile from a parcel holding ssid, priority and
 * passphrase in that order, after the read position is rewound to the start, and that each value
 * lands in the matching WifiEntry field.
 */
package app.wifi.model;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.almevel.common.WifiProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiProfileCreatorTest {
    @Test
    public void profileIsRebuiltFromAParcel() {
        Parcel in = Parcel.obtain();
        in.writeString("office");
        in.writeInt(7);
        in.writeString("secret");
        in.setDataPosition(0);

        WifiEntry entry = ((WifiProfile) new WifiProfileCreator().createFromParcel(in)).entry;

        assertEquals("office", entry.ssid);
        assertEquals(7, entry.priority);
        assertEquals("secret", entry.passphrase);
    }
}
