/*
 * Keeps a periodic heartbeat going by chaining one-shot elapsed-time alarms that deliver back to
 * this receiver. enable first calls disable. Then, only if ProtectedPreferenceGuard reports its
 * flag and the network gives a positive interval, it turns the receiver component on and sets the
 * first alarm. disable cancels the alarm and turns the component off. Each alarm intent carries
 * its interval, so onReceive sends two broadcasts and sets the next alarm with the same interval.
 * The chain stops when that extra is missing or zero, or when disable runs.
 */
package com.mirovel.mobile.sdk.android.library.internal.broadcastreceiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.util.Log;

import com.mirovel.mobile.sdk.android.library.internal.NetworkState;
import com.mirovel.mobile.sdk.android.library.internal.ProtectedPreferenceGuard;

public class GCMHeartbeatFixer extends BroadcastReceiver {

  private static final String TAG = GCMHeartbeatFixer.class.getSimpleName();
  private static final int PING_INTERVAL_WIFI = 3;
  private static final int PING_INTERVAL_MOBILE = 10;

  public static void enable(final Context context, final NetworkState networkStateIndicator) {
    // Calling disable first means a repeated call starts with no pending alarm and a disabled
    // component, instead of adding a second alarm.
    disable(context);
    Log.d(TAG, decodeString((byte) encodedBytes[20], 180, (byte) encodedBytes[34]));

    final boolean hasFlag = new ProtectedPreferenceGuard(context).hasFlag();
    // Without the flag the method returns, and the receiver stays disabled by the step above.
    if (!hasFlag) {
      Log.d(TAG, decodeString((short) 53, 328, (byte) encodedBytes[305]));
      return;
    }

    final int intervalInMilliSeconds = getPingIntervalInMilliseconds(networkStateIndicator);
    // Zero means there is no connection or the NetworkState is null, so the receiver stays
    // disabled and nothing is scheduled.
    if (0 >= intervalInMilliSeconds) {
      Log.d(TAG, decodeString((short) 44, 47, (byte) encodedBytes[16]));
    } else {
      // The component is enabled before the alarm is set, because a disabled receiver component
      // does not get the broadcast that the alarm fires.
      setReceiverEnabled(context, true);
      schedulePing(context, intervalInMilliSeconds);
      Log.d(TAG, decodeString((byte) encodedBytes[360], (short) (seed | 0xa1), (byte) encodedBytes[44]));
    }
  }

  public static void disable(final Context context) {
    final byte lengthOffset = (byte) encodedBytes[19];
    Log.d(TAG, decodeString(lengthOffset, (short) (lengthOffset | 0x58), (byte) encodedBytes[9]));
    cancelScheduledPing(context);
    setReceiverEnabled(context, false);
    Log.d(TAG, decodeString((byte) encodedBytes[47], 157, (byte) encodedBytes[44]));
  }

  /**
   * Switches the manifest state of this receiver with DONT_KILL_APP, so the app process is not
   * killed. An IllegalArgumentException from PackageManager is logged and not rethrown.
   */
  private static void setReceiverEnabled(final Context context, final boolean enabled) {
    final ComponentName receiver = new ComponentName(context.getApplicationContext(), GCMHeartbeatFixer.class);
    try {
      final int state = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
      context.getPackageManager().setComponentEnabledSetting(receiver, state, PackageManager.DONT_KILL_APP);
      final String prefix = decodeString((byte) encodedBytes[243], 202, (byte) encodedBytes[95]);
      final String stateText;
      if (enabled) {
        final byte lengthOffset = (byte) encodedBytes[34];
        final short start = (short) (lengthOffset | 0x68);
        stateText = decodeString(lengthOffset, start, (byte) (start & 0xb7));
      } else {
        final byte lengthOffset = (byte) encodedBytes[5];
        stateText = decodeString(lengthOffset, (short) (lengthOffset | 0x104), 33);
      }
      Log.d(TAG, prefix + stateText);
    } catch (final IllegalArgumentException e) {
      Log.d(TAG, decodeString((byte) -encodedBytes[161], 270, (byte) encodedBytes[95]), e);
    }
  }

  /**
   * Sets a one-shot alarm on the ELAPSED_REALTIME clock, which does not wake the device. Request
   * code 0 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this receiver.
   */
  private static void schedulePing(final Context context, final int intervalInMilliSeconds) {
    final long startTime = SystemClock.elapsedRealtime() + intervalInMilliSeconds;
    final Intent intent = createPingIntent(context, intervalInMilliSeconds);
    final AlarmManager alarm = getAlarmManager(context);
    final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    alarm.set(AlarmManager.ELAPSED_REALTIME, startTime, pendingIntent);
    Log.d(TAG, decodeString((byte) encodedBytes[321], 302, (byte) encodedBytes[305]) + (intervalInMilliSeconds / 1000)
        + decodeString((byte) encodedBytes[44], 232, 48));
  }

  public static void cancelScheduledPing(final Context context) {
    // This intent carries no extra, but it names the same component and request code 0 as
    // schedulePing. Android ignores extras when matching PendingIntents, so this cancel reaches
    // that alarm.
    final Intent intent = new Intent(context, GCMHeartbeatFixer.class);
    final AlarmManager alarm = getAlarmManager(context);
    final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    alarm.cancel(pendingIntent);
    final byte lengthOffset = (byte) encodedBytes[12];
    Log.d(TAG, decodeString(lengthOffset, (short) (lengthOffset | 0xb6), (byte) encodedBytes[305]));
  }

  /**
   * Returns the number of milliseconds between pings with GCM server depending on network type.
   * If not connected, the ping interval is 0, meaning no ping will be scheduled.
   *
   * @param networkStateIndicator {@link NetworkState}
   * @return number of milliseconds between pings with the GCM server.
   */
  public static int getPingIntervalInMilliseconds(final NetworkState networkStateIndicator) {
    // Stays 0 for a null or disconnected state, which enable reads as "do not schedule".
    int minutes = 0;

    if (networkStateIndicator != null && networkStateIndicator.isConnected()) {
      minutes = networkStateIndicator.isWifi() ? PING_INTERVAL_WIFI : PING_INTERVAL_MOBILE;
    }

    // Wi-Fi gives 3 × 60000 = 180000 ms and mobile gives 10 × 60000 = 600000 ms.
    return minutes * 60000;
  }

  private static AlarmManager getAlarmManager(final Context context) {
    final byte lengthOffset = (byte) encodedBytes[95];
    return (AlarmManager)context.getSystemService(decodeString(lengthOffset, (short) (lengthOffset | 0xe4), (byte) -encodedBytes[148]));
  }

  private static Intent createPingIntent(final Context context, final int intervalInMilliSeconds) {
    final Intent intent = new Intent(context, GCMHeartbeatFixer.class);
    // The interval is stored under the same decoded key that onReceive reads, which is what lets
    // each alarm set the next one.
    intent.putExtra(decodeString((byte) encodedBytes[5], 321, 38), intervalInMilliSeconds);
    return intent;
  }

  @Override
  public void onReceive(final Context context, final Intent intent) {
    // Sends two implicit broadcasts, with actions from decodeString, before rescheduling. These go
    // out even when no next ping follows.
    context.sendBroadcast(new Intent(decodeString((short) 41, (short) (seed | 0x20), (byte) -encodedBytes[51])));
    context.sendBroadcast(new Intent(decodeString((short) 43, (short) encodedBytes[95], (byte) -encodedBytes[51])));

    // Re-schedule the next ping with the same interval
    final int time = intent.getIntExtra(decodeString((byte) encodedBytes[5], 321, 38), 0);
    // A missing extra reads as 0, so an intent without the interval ends the chain here.
    if (time > 0) {
      schedulePing(context, time);
    }
  }

  /**
   * Mutable static that callers OR with constants to build start arguments for decodeString.
   */
  private static int seed = 80;
  /**
   * Source table walked by decodeString. Callers also read single entries from it as length, start
   * and value arguments.
   */
  private static final byte[] encodedBytes = {117, -80, 55, -78, -11, 3, 64, -56, -7, 1, 9, -4, 8, 56, -50, -12, 11, -13, 4, 7, 6, 55, -58, -4, -5, 16, -8, -5, 71, -50, -1, -16, 12, -5, 2, 65, -24, -12, 20, -10, 2, -19, 24, 4, 5, -16, -1, 19, -2, 5, -18, -32, 80, -72, -4, -5, 16, -12, 5, 10, -14, 85, -66, -11, 2, 1, 10, 3, -16, 12, -5, 2, 79, -12, 14, -71, 4, 5, -16, -1, 19, -2, 5, -18, 85, -69, -2, -14, 20, -12, 83, -67, -4, -9, 19, 0, -9, 8, 2, -36, -9, 19, 0, -9, 4, -4, 8, 58, 1, 1, -8, 14, 0, -9, 8, 2, -11, 3, 64, -56, -7, 1, 9, -4, 8, 56, -50, -12, 11, -13, 4, 7, 6, 55, -58, -4, -5, 16, -8, -5, 71, -50, -1, -16, 12, -5, 2, 65, -30, 11, -15, -11, 24, 4, 5, -16, -1, 19, -2, 5, -18, -28, 5, -16, -1, 19, -2, 5, -18, 85, -69, -2, -14, 20, -12, 83, -67, -4, -9, 19, 0, -9, 8, 2, -40, 14, 0, -9, 4, -4, 8, 58, 1, 1, -24, -4, 8, 72, -66, 3, -12, 12, -1, -6, 8, 2, -36, 8, -12, 8, -1, -4, 8, 72, -66, -11, 3, -2, 2, 2, 10, -8, -5, 85, -82, 0, 20, -18, 16, 70, -12, 14, -10, 12, -16, 6, 84, -72, -4, -5, 16, -12, -3, 22, -10, -28, 5, -16, -1, 19, -2, 5, -18, 85, -69, -2, -14, 20, -12, 83, -68, -8, 14, 0, -9, 8, 2, -4, -9, 19, 0, -9, 8, 2, -36, 8, -12, 8, -1, -4, 8, 72, -66, -11, 3, -2, 2, 2, 10, -8, -5, 85, -82, 0, 20, -18, 16, 70, -69, 6, -7, -2, 8, 2, 57, 13, -24, -4, 8, 72, -82, 17, -4, 4, 2, -16, 10, 8, 2, 69, -86, 15, -10, 13, 73, -4, -5, 16, -12, -3, 22, -10, -36, 3, 12, 73, -64, -19, 2, 13, 4, -8, -5, 12, 7, 3, -18, 12, -5, 2, 79, -77, 0, -4, 85, -64, -1, -16, 12, -12, 18, 70, -12, 14, -71, 4, 5, -16, -1, 19, -2, 5, -18, 85, -69, -2, -14, 20, -12, 83, -67, -4, -9, 19, 0, -9, 8, 2, 55};

  // Decodes an obfuscated string from encodedBytes
  private static String decodeString(short lengthOffset, int start, int initialValue) {
    // Produces lengthOffset + 5 characters. The first is initialValue + 67, and each next one adds
    // 1 minus the entry read from index start + 4 onward. For lengthOffset 2, seven characters
    // come from the six entries at start + 4 to start + 9. Each byte becomes one char with a zero
    // high byte, and the result is interned.
    byte[] decoded = new byte[lengthOffset + 5];
    int position = 0;
    int index = start + 4;
    int value = initialValue + 67;
    while (true) {
      decoded[position] = (byte)value;
      ++position;
      if (position == decoded.length) break;
      byte[] source = encodedBytes;
      int nextIndex = index + 1;
      value += 1 - source[index];
      index = nextIndex;
    }
    return new String(decoded, 0).intern();
  }
}
