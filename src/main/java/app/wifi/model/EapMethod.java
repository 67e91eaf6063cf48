/*
 * EAP methods an enterprise Wi-Fi config can name, plus NONE.
 */
package app.wifi.model;

public enum EapMethod {
    NONE,
    PEAP,
    TLS,
    TTLS,
    PWD,
    SIM,
    AKA,
    FAST,
    LEAP,
}
