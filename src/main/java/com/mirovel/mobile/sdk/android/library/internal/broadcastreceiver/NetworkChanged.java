/*
 * Reacts to each received broadcast by checking connectivity through a new NetworkState. When
 * connected it calls GCMHeartbeatFixer.enable with that state, which picks a ping interval from
 * the network type. Otherwise it calls disable. A decoded message is logged either way.
 */
package com.mirovel.mobile.sdk.android.library.internal.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mirovel.mobile.sdk.android.library.internal.NetworkState;

public class NetworkChanged extends BroadcastReceiver {

  private static final String TAG = NetworkChanged.class.getSimpleName();

  @Override
  public void onReceive(final Context context, final Intent intent) {
    final NetworkState networkState = new NetworkState(context);
    if (networkState.isConnected()) {
      final byte valueOffset = (byte)(encodedBytes[19] - 1);
      Log.d(TAG, decodeString(valueOffset, valueOffset, (byte)encodedBytes[19]).intern());
      GCMHeartbeatFixer.enable(context, networkState);
    }
    else {
      final byte valueOffset = (byte)(encodedBytes[19] - 1);
      final byte indexOffset = (byte)encodedBytes[19];
      Log.d(TAG, decodeString(valueOffset, indexOffset, (byte)(indexOffset - 1)).intern());
      GCMHeartbeatFixer.disable(context);
    }
  }

  private static final byte[] encodedBytes = {10, 8, 119, -31, 26, 18, 6, -5, 6, -4, -72, 71, 8, 13, -13, 15, 2, 3, -6, 1, 20, -12, 2, 26, 18, 6, -5, 6, -4, -72, 70, 15, 2, 3, -6, 1, 20, -12, 2};

  // Decodes an obfuscated string from encodedBytes
  private static String decodeString(byte valueOffset, byte indexOffset, int lengthOffset) {
    // Produces 20 − 3 × lengthOffset characters. It starts at value 78 − 4 × valueOffset and reads
    // entries from index 23 − 19 × indexOffset onward, each next char being the previous one plus
    // the entry minus 3. For example, lengthOffset 0 gives 20 characters.
    byte[] decoded = new byte[20 - lengthOffset * 3];
    int value = 78 - valueOffset * 4;
    int position = 0;
    int index = 22 - indexOffset * 19;
    while (true) {
      decoded[position] = (byte)value;
      ++position;
      if (position != decoded.length) {
        byte[] source = encodedBytes;
        ++index;
        value = source[index] + value - 3;
        continue;
      }
      break;
    }
    return new String(decoded, 0);
  }
}
