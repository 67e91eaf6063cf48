/*
 * Holds certificate material and credentials for a Wi-Fi profile as public fields; the constructor
 * stores each argument as given, unchecked, so any field may be null.
 */
package app.wifi.model;

public class CertificateConfig {
    public String caCert;
    public String clientCert;
    public String privateKey;
    public String identity;
    public String password;

    public CertificateConfig(String caCert, String clientCert, String privateKey, String identity, String password) {
        this.caCert = caCert;
        this.clientCert = clientCert;
        this.privateKey = privateKey;
        this.identity = identity;
        this.password = password;
    }
}
