/*
 * Pairwise cipher choices for a Wi-Fi credential, including the combined TKIP_AES.
 */
package app.wifi.model;

public enum PairwiseCipher {
    TKIP,
    AES,
    TKIP_AES,
}
