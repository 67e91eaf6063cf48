/*
 * Holds fixed integer ids for the app's strings, such as the not-authorised message and the Wi-Fi
 * provisioning errors; like the drawable ids, they must agree with the built resources.
 */
package app.resources;

public final class StringIds 
{
    public static final int addon_connection_not_authorised = 2131296256;
    public static final int app_name= 2131296260;

    public static final int status_bar_notification_info_overflow = 2131296261;

    public static final int wifi_provisioning_error_activate_fail = 2131296263;
    public static final int wifi_provisioning_error_eap_no_ca = 2131296264;
    public static final int wifi_provisioning_error_eap_tls_no_client_entry = 2131296265;
    public static final int wifi_provisioning_error_no_configuration = 2131296266;
    public static final int wifi_provisioning_error_wifi_disable = 2131296267;
}
