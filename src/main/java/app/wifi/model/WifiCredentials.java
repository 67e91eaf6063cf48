/*
 * Groups a network's security type, cipher, passphrase and enterprise settings; nothing checks
 * that they agree, so EAP with a null enterprise config is accepted.
 */
package app.wifi.model;

public class WifiCredentials {
    public SecurityType securityType;
    public PairwiseCipher cipher;
    public String passphrase;
    public EnterpriseWifiConfig enterpriseConfig;

    public WifiCredentials(SecurityType securityType, PairwiseCipher cipher, String passphrase, EnterpriseWifiConfig enterpriseConfig) {
        this.securityType = securityType;
        this.cipher = cipher;
        this.passphrase = passphrase;
        this.enterpriseConfig = enterpriseConfig;
    }
}
