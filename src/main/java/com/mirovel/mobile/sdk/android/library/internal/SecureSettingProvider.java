/*
 * Reads one Settings.Secure value, named by a string built inline from lookupBytes, and keeps it
 * in a static cache shared by all callers.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

/**
 * Reads a value from {@link Settings.Secure} and caches it.
 */
public final class SecureSettingProvider {

    private static final byte[] lookupBytes = new byte[]{69, 71, -107, -101, -11, 12, -12, 5, 8, 7, 7, -8, 7};

    private static String secureSetting;

    public static String getSecureSetting(final Context context) {
        // The query runs only while the cache is null or the empty literal. A missing setting
        // comes back as null, so later calls query again.
        if(secureSetting == null || secureSetting == "") {
            final ContentResolver resolver = context.getContentResolver();
            byte[] b = lookupBytes;
            byte[] decoded = new byte[10];
            int index = 0;
            int keyIndex = index + 3;
            // Builds 10 bytes starting from 97, where byte i is byte i-1 minus b[i + 3] plus 2.
            int current = 97;

            while(true) {
                decoded[index] = (byte)current;
                if(index == 9) {
                    secureSetting = Settings.Secure.getString(resolver, (new String(decoded, 0)).intern());
                    break;
                }

                ++index;
                ++keyIndex;
                current = current - b[keyIndex] + 2;
            }
        }
        return secureSetting;
    }
}
