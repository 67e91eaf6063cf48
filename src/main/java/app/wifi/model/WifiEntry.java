/*
 * Stores one network's SSID, priority and passphrase as given, without validation.
 */
package app.wifi.model;

public class WifiEntry {
    public String ssid;
    public int priority;
    public String passphrase;

    public WifiEntry(String ssid, int priority, String passphrase) {
        this.ssid = ssid;
        this.priority = priority;
        this.passphrase = passphrase;
    }
}
