package com.welrodor.utils;

/**
 * Addresses of the app's own fax server, on the base address the setting topscanner.fax.server gives
 * (read once, when this class is first used; HttpUtils reads the setting).
 */
public class Url {
    /** resultType of a key request that the server refused: this account or device is barred from sending. */
    public static final int API_ERROR_CODE_1 = 1;

    /** POST: the Phaxio key pair to send a fax with (fax_client_id, device_id, appType). */
    public static final String getPHAKeyInfo = HttpUtils.faxServer() + "/getPHAKeyInfo";

    /** POST: the same, from the spare address, tried when the first fails. */
    public static final String getSparePHAKeyInfo2 = HttpUtils.faxServer() + "/getSparePHAKeyInfo2";

    /** GET: tells the server about a fax just sent (id, device_token, user_email, localNumPage, localPrice). */
    public static final String sendFax = HttpUtils.faxServer() + "/sendFax";
}
