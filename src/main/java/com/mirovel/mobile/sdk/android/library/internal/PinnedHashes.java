package com.mirovel.mobile.sdk.android.library.internal;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;

final class PinnedHashes {

  // Encoded string table read by _fillTransformed.
  private static final byte[] encodedN = {36, 42, 5, -77, -55, -13, 6, -11, 0, -8, 6, -8, -1, -1, -17, -4, -68, -5, 0, 9,
      49, -71, -9, 3, -4, 12, -11, 59, -54, -22, 9, -6, 5, 51, -69, -5, 0, -4, 6, -24, 18, 48, -72, 11, -1, -21,
      0, 6, -14, -8, 72, -34, -27, -17, -3, 15, -9, -1, 30, -40, -1, -1, -17, -4, 6, 12, -1, -18, 40, -40, -8, -4,
      16, -16, 8, -5, -1, -4, 4, -4, -53, -2, 38, 1, -6, -46, 42, -6, -46, 43, -1, -50, -4, 44, -7, 3, -2, -3,
      -53, -5, -2, 0, -2, -5, -5, -2, -4, -5, -48, -6, 43, -5, -1, -50, -1, 40, 2, -52, 40, 6, -7, -2, -4, -6,
      -47, 43, -47, 37, 5, -8, -46, -5, -2, -6, 49, -9, -3, -5, -11, 3, -8, 0, -47, -3, -8, 1, -3, 43, -4, 0, -55,
      48, -9, -44, 42, 2, -10, -5, 1, 1, -5, -54, 45, -3, -5, -45, -3, -6, 0, -68, -5, 0, 9, -6};

  /**
   * Count 31 gives 32 characters, parsed as base-16.
   */
  static BigInteger trustedValueA = new BigInteger(_fillTransformed(56, (short) 97, 31), 16);
  static BigInteger trustedValueB = new BigInteger(_fillTransformed(49, (short) 35, 31), 16);
  static BigInteger trustedValueC = new BigInteger(_fillTransformed(50, (short) 66, 31), 16);

  private static String cachedKeyValue = null;
  private static final OrdinalMaskCalculator sourceA = new OrdinalMaskCalculator();

  private static String cachedFileList = null;
  private static final OrdinalMaskCalculator sourceB = new OrdinalMaskCalculator();

  private static HashSet pinnedHashes = null;
  private static final OrdinalMaskCalculator sourceC = new OrdinalMaskCalculator();

  /*
   * Builds a string of (count + 1) bytes: the first byte is value, every further byte is the
   * previous one minus the next table entry (starting after index 172 - start) minus 3.
   */
  private static String _fillTransformed(int value, short start, int count) {
    final byte[] bytes = new byte[count + 1];
    final int length = bytes.length;
    // Index is incremented before use, so start 97 with count 31 reads entries 76 to 106; count 0
    // reads no entry and gives one char.
    int index = 172 - start;
    int pos = 0;
    while (true) {
      index++;
      bytes[pos] = (byte) value;
      pos++;
      if (pos == length) {
        break;
      }
      value = value - encodedN[index] - 3;
    }
    // This constructor maps each byte to one char with high byte 0, so negative bytes become chars
    // 128 to 255.
    return new String(bytes, 0).intern();
  }

  public static String trustedDriver(OrdinalMaskCalculator out) throws Exception {
    // A thrown exception leaves the cache null, so the next call runs the command again.
    if (PinnedHashes.cachedKeyValue == null) {
      PinnedHashes.cachedKeyValue = ReflectionBypass.runCommand(_fillTransformed(112, (short) 0, 1), false, sourceA);
    }
    // Ordinals are appended, not replaced, so reusing the same out across calls accumulates them.
    if (out != null) {
      out.inverted = PinnedHashes.sourceA.inverted;
      out.ordinals.addAll(PinnedHashes.sourceA.ordinals);
    }
    return PinnedHashes.cachedKeyValue;
  }

  public static String collectDirectoryValues(final OrdinalMaskCalculator out) {
    if (PinnedHashes.cachedFileList == null) {
      String[] names = new File(_fillTransformed(47, (short) 4, 4)).list();
      final int count = names.length;
      for (int idx = 0; idx < count; idx++) {
        String name = names[idx];
        String path = _fillTransformed(47, (short) 157, 5) + name + _fillTransformed(47, (short) 169, 7);
        String value = ReflectionBypass.lookupValue(path, _fillTransformed(0, (short) 169, 0), sourceB);
        StringBuilder sb = new StringBuilder().append(PinnedHashes.cachedFileList == null ? "" : PinnedHashes.cachedFileList);
        String line;
        if (!TextUtils.isEmpty(value)) {
          line = value + _fillTransformed(10, (short) 157, 0);
        } else {
          line = "";
        }
        PinnedHashes.cachedFileList = sb.append(line).toString();
      }
    }
    if (out != null) {
      out.inverted = sourceB.inverted;
      out.ordinals.addAll(sourceB.ordinals);
    }
    return PinnedHashes.cachedFileList;
  }

  public static HashSet loadPinnedHashes(OrdinalMaskCalculator out) {
    if (pinnedHashes == null) {
      // The set is assigned before reading, so a failure still leaves it non-null and the file is
      // never read again; callers get whatever was added before the failure.
      pinnedHashes = new HashSet<>();
      try {
        File file = ReflectionBypass.resolveFile(_fillTransformed(47, (short) 152, 17), sourceC);
        BufferedReader reader = new BufferedReader(new FileReader(file));
        // The loop ends once readLine() returns null, for which digestBytes gives null.
        while (true) {
          byte[] b = digestBytes(reader.readLine());
          if (b == null) break;

          pinnedHashes.add(new BigInteger(1, b));
        }
        // Only hashes equal to one of the three trusted values remain.
        pinnedHashes.retainAll(Arrays.asList(trustedValueA, trustedValueB, trustedValueC));
      } catch (Exception e) {
      }
    }

    if (out != null) {
      out.inverted = sourceC.inverted;
      out.ordinals.addAll(sourceC.ordinals);
    }
    return pinnedHashes;
  }

  /*
   * Hashes the given line; returns null for no line, and an empty array if the digest algorithm is
   * not available.
   */
  private static byte[] digestBytes(String k) {
    if (k == null) {
      return null;
    }
    try {
      String sh = _fillTransformed(77, (short) 109, 2);
      MessageDigest hr;
      try {
        hr = (MessageDigest) Class.forName(_fillTransformed(106, (short) 135, 26)).getMethod(
            _fillTransformed(103, (short) 107, 10), String.class).invoke(null, new Object[]{sh});
      } catch (Throwable e) {
        // Reflection wraps the target's exception in InvocationTargetException; unwrapping it lets
        // a NoSuchAlgorithmException reach the handler below.
        throw e.getCause();
      }
      hr.update(k.getBytes());
      try {
        return (byte[]) Class.forName(_fillTransformed(106, (short) 135, 26)).getMethod(
            _fillTransformed(100, (short) 162, 5)).invoke(hr);
      } catch (Throwable e) {
        throw e.getCause();
      }
    } catch (NoSuchAlgorithmException ok) {
      // An empty digest becomes BigInteger zero in loadPinnedHashes, not null, so it does not end
      // the read loop.
      return new byte[0];
    } catch (Throwable thrown) {
      // Other failures leave as unchecked exceptions.
      throw rethrow(thrown);
    }
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
