/*
 * Clears the SecureChannelSession singleton's session after a delay. It does this by setting a
 * one-shot elapsed-time alarm that delivers to this receiver, whose onReceive does the clearing.
 * scheduleCleanAfterHour fixes the delay at 60 minutes.
 */
package com.mirovel.mobile.sdk.android.library.internal.broadcastreceiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.mirovel.mobile.sdk.android.library.MirovelClient;
import com.mirovel.mobile.sdk.android.library.internal.SecureChannelSession;

import java.util.concurrent.TimeUnit;

public class SessionCleaner extends BroadcastReceiver {

  public static void scheduleCleanAfterHour() {
    // Reads the context from MirovelClient, so the client must already hold one.
    scheduleClean(MirovelClient.getInstance().getContext(), (int)TimeUnit.HOURS.toMinutes(1));
  }

  public static void scheduleClean(final Context context, int offsetMinutes) {
    final Intent intent = new Intent(context, SessionCleaner.class);
    final AlarmManager alarm = (AlarmManager)context.getSystemService(decodeString().intern());
    // Request code 0 with FLAG_CANCEL_CURRENT means a new call replaces the pending clean, so the
    // delay counts from the latest call.
    final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    // For the hourly case, 60 minutes become 3,600,000 ms past the current elapsed time.
    final long startTime = SystemClock.elapsedRealtime() + TimeUnit.MINUTES.toMillis(offsetMinutes);

    alarm.set(AlarmManager.ELAPSED_REALTIME, startTime, pendingIntent);
  }

  @Override
  public void onReceive(final Context context, final Intent intent) {
    SecureChannelSession.getInstance().clearSession();
  }

  private static final byte[] encodedBytes = {118, 116, -83, -88, 8, -14, 14, -8};

  // Decodes an obfuscated string from encodedBytes
  private static String decodeString() {
    // Builds five characters starting from 97. Each next character adds the table entry plus 3,
    // reading entries at index 4 to 7.
    byte[] decoded = new byte[5];
    int index = 4;
    int value = 97;
    int position = 0;
    while (true) {
      decoded[position] = (byte)value;
      int current = position++;
      if (current == 4) break;
      value = encodedBytes[index] + value + 3;
      ++index;
    }
    return new String(decoded, 0);
  }
}
