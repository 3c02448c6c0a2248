/*
 * Takes a snapshot of the device's active network at construction and answers connected and Wi-Fi
 * queries from that snapshot. Build a new instance to see later changes.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkState {

    private static final byte[] lookupBytes = new byte[]{113, 104, 116, 114, -10, 3, 2, 11, 4, -15, 13, -11, 15, -9, -3};

    private final NetworkInfo activeNetworkInfo;

    public NetworkState(Context context) {
        // getActiveNetworkInfo gives null when no network is active, and both queries below treat
        // that as false.
        this.activeNetworkInfo = ((ConnectivityManager)context.getApplicationContext().getSystemService(decode(-1).intern())).getActiveNetworkInfo();
    }

    public final boolean isConnected() {
        return this.activeNetworkInfo != null && this.activeNetworkInfo.isConnected();
    }

    public final boolean isWifi() {
        // Checks only the network type, not whether that network is connected.
        return this.activeNetworkInfo != null && this.activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Builds 12 bytes starting from 99. Byte i (from 1) is byte i-1 minus key[offset + 4 + i] plus
     * 2, because keyIndex is bumped before each read.
     */
    private static String decode(int offset) {
        byte[] key = lookupBytes;
        byte[] decoded = new byte[12];
        int index = 0;
        int keyIndex = offset + 4;
        int current = 99;

        while(true) {
            decoded[index] = (byte)current;
            ++index;
            if(index == 12) {
                return new String(decoded, 0);
            }
            ++keyIndex;
            current = current - key[keyIndex] + 2;
        }
    }
}
