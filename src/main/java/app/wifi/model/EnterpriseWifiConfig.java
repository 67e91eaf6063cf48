/*
 * Gathers the settings of an enterprise Wi-Fi login: the EAP method, identities, password,
 * certificates, and private key with its password. The fields are public and mutable, and the
 * constructor copies each argument unchecked, so a caller can leave unused parts null.
 */
package app.wifi.model;

public class EnterpriseWifiConfig {
    public EapMethod eapMethod;
    public String identity;
    public String anonymousIdentity;
    public String password;
    public String caCertificate;
    public String clientCertificate;
    public String privateKey;
    public String privateKeyPassword;

    public EnterpriseWifiConfig(EapMethod eapMethod, String identity, String anonymousIdentity, String password, String caCertificate, String clientCertificate, String privateKey, String privateKeyPassword) {
        this.eapMethod = eapMethod;
        this.identity = identity;
        this.anonymousIdentity = anonymousIdentity;
        this.password = password;
        this.caCertificate = caCertificate;
        this.clientCertificate = clientCertificate;
        this.privateKey = privateKey;
        this.privateKeyPassword = privateKeyPassword;
    }
}
