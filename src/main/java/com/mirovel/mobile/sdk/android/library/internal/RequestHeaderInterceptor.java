/*
 * Adds six headers to every Retrofit request: the user agent and app version inherited from
 * UserAgentInterceptor, the platform and app identifier copied from the config model, the Android
 * release string, and one constant value. All header names, and that constant, come from
 * decodeString over encodedHeaders. The request format therefore depends on this table and on the
 * seed triples in intercept.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import android.os.Build;

import com.mirovel.mobile.sdk.android.library.model.MirovelClientConfigModel;

import retrofit.RequestInterceptor;

public final class RequestHeaderInterceptor extends UserAgentInterceptor {

    /**
     * Captured once in the constructor, so intercept never sees later changes to the config model.
     */
    private final String appPlatform;
    private final String appIdentifier;


    public RequestHeaderInterceptor(MirovelClientConfigModel configModel) {
        super(configModel);
        appPlatform = configModel.getAppPlatform();
        appIdentifier = configModel.getAppIdentifier();
    }

    @Override
    public final void intercept(RequestInterceptor.RequestFacade requestFacade) {
        // Headers are added in call order. Each name is decoded again on every request, and
        // interning lets repeated results share one String.
        requestFacade.addHeader(
                decodeString((byte)(-encodedHeaders[107]), (byte)(encodedHeaders[0]), (byte)(-encodedHeaders[91])),
                this.userAgent);
        requestFacade.addHeader(decodeString((byte)67, (byte)(encodedHeaders[87]), (byte)(-encodedHeaders[7])), appPlatform);
        requestFacade.addHeader(decodeString((byte)88, (byte)(encodedHeaders[87]), (byte)(encodedHeaders[87])), appIdentifier);
        requestFacade.addHeader(decodeString((byte)18, (byte)(encodedHeaders[87]), (byte)(encodedHeaders[0])), appVersion);
        requestFacade.addHeader(
                decodeString((byte)(encodedHeaders[20]),
                        (byte)(encodedHeaders[87]), (byte)(-encodedHeaders[63])),
                Build.VERSION.RELEASE);
        // The value is decoded too; seed 23 makes it a single character, since the length is 24 -
        // seed2.
        requestFacade.addHeader(decodeString((byte)(-encodedHeaders[14]),
                (byte)(encodedHeaders[87]), (byte)(encodedHeaders[0])),
            decodeString((byte)88, (byte)(-encodedHeaders[107]), (short)23));
    }

    /**
     * The first byte is 88 - seed1, and the table is read from index seed0 + 5, each step
     * subtracting the entry and 11, for 24 - seed2 bytes in total.
     */
    private static String decodeString(int seed0, byte seed1, short seed2) {
        byte[] fromJSON = encodedHeaders;
        int dx = 88 - seed1;
        int dy = seed0 + 4;

        byte[] toJSON = new byte[24 - seed2];
        int i = 0;
        while (true) {
            toJSON[i] = (byte) dx;
            if (i == toJSON.length - 1) {
                return new String(toJSON, 0).intern();
            }
            dx = dx - fromJSON[++dy] - 11;
            i++;
        }
    }

    private static final byte[] encodedHeaders = new byte[]{3, -113, 71, -125, 32, -45, -42, -2, -13, -13, -16, -6, 49, -45, -47, 59, -52, -26, -24, -12, -1, -17, -10, 32, -45, -42, -2, -13, -13, -16, -6, 49, -31, -58, -11, 56, -52, -26, -24, -12, -1, -17, -10, -41, 3, -24, 58, -31, -49, -9, -20, -17, 32, -45, -42, -2, -13, -13, -16, -6, 49, -31, -58, -4, 49, -52, -26, -24, -12, -1, -17, -10, 32, -45, -42, -2, -13, -13, -16, -6, 49, -31, -58, -11, 56, -46, -39, 0, -30, 3, -20, -14, -6, 32, -45, -42, -2, -13, -13, -16, -6, 49, -31, -58, -11, 56, -39, -38, -12, -20, -17, 0, -8, -14, -7, -24
    };
}
