/*
 * Security types a Wi-Fi credential can declare, from NONE through EAP.
 */
package app.wifi.model;

public enum SecurityType {
    NONE,
    WEP,
    WPA,
    WPA2,
    EAP,
}
