package com.caltetra.FinacleMobileApp;

/**
 * All security related settings will be present in this class.
 */
public class SecurityController {
    /* Root Detection Flag
    * rootDetection - 'true' enables Root Detection, 'false' Disables Root Detection */
    public static final boolean rootDetection = false ;

    /* Debug Detection Flag
    * debugDetection - 'true' enables Debug Detection, 'false' Disables Debug Detection */
    public static final boolean debugDetection = false;
}
