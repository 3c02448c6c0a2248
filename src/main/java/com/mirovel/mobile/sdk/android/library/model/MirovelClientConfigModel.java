package com.mirovel.mobile.sdk.android.library.model;

/**
 * Read-only source of client settings; this interface sets no defaults, units or ranges, so each
 * implementation decides them.
 */
public interface MirovelClientConfigModel {
    /**
     * Returns application base URL
     *
     * @return String - application base URL
     */
    String getBaseUrl();

    /**
     * Returns application SSL/TLS keystore hash
     *
     * @return String - application SSL/TLS keystore hash
     */
    String getKeyStoreHash();

    /**
     * Returns application unique identifier
     *
     * @return String - application unique identifier
     */
    String getAppIdentifier();

    /**
     * Returns application version
     *
     * @return String - application version
     */
    String getAppVersion();

    /**
     * Returns application additional resources URL
     *
     * @return String - application additional resources URL
     */
    String getResourceBaseUrl();

    /**
     * Returns application scheme
     *
     * @return String - application scheme
     */
    String getAppScheme();

    /**
     * Returns HTTP client timeout value
     *
     * @return int - HTTP client timeout value
     */
    int getHttpClientTimeout();

    /**
     * Returns max PIN failures value
     *
     * @return int - max PIN failures value
     */
    int getMaxPinFailures();

    /**
     * Returns should get id token flag
     *
     * @return boolean - should get id token flag
     */
    boolean shouldGetIdToken();

    /**
     * Returns should store cookies flag
     *
     * @return boolean - should store cookies flag
     */
    boolean shouldStoreCookies();

    /**
     * Returns keystore resource
     *
     * @return int - keystore resource
     */
    int getCertificatePinningKeyStore();

    /**
     * Returns device name
     *
     * @return String - device name
     */
    String getDeviceName();

    /**
     * Returns device platform
     *
     * @return String - device platform
     */
    String getAppPlatform();
}
