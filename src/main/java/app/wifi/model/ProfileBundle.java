/*
 * Pairs a Wi-Fi entry with its certificate settings; either may be null.
 */
package app.wifi.model;

public class ProfileBundle {
    public WifiEntry entry;
    public CertificateConfig certificateConfig;

    public ProfileBundle(WifiEntry entry, CertificateConfig certificateConfig) {
        this.entry = entry;
        this.certificateConfig = certificateConfig;
    }
}
