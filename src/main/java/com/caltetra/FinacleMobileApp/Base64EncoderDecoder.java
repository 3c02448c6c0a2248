package com.caltetra.FinacleMobileApp;

import android.util.Base64;

/**
 * Base64 for the encrypted push payload.
 */
public class Base64EncoderDecoder {

    public static byte[] decode(String encoded) {
        return Base64.decode(encoded, Base64.DEFAULT);
    }
}
