/*
 * Encrypts a string with a key derived from the current passphrase and reverses the process,
 * returning a caller-chosen default when decryption fails. encrypt draws a 16-byte salt and reads
 * the passphrase text from the stored object. It derives a 128-bit key through Pbkdf2KeyDerivation
 * with the class's iteration count, then encrypts with a fresh IV sized to the cipher block. The
 * typed decrypt methods share one private decrypt, which rebuilds the key from the salt and count
 * stored in EncryptedData. RandomSource, DevicePassphrase and Pbkdf2KeyDerivation are all reached
 * by reflection through ClassResolver, and failures are rethrown unwrapped.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * Encrypts strings into EncryptedData holding ciphertext, IV, salt and the int count. That is
 * everything decrypt needs besides the passphrase's current string.
 */
final class SecureStringCipher {

  private static final byte[] obfuscatedBytes;
  /**
   * Only its low bits are used, masked with 11, as an argument when toBytes and fromBytes decode
   * their charset name.
   */
  private static int mask;
  private static int mod;
  static {
    mask = 135;
    obfuscatedBytes = new byte[] { 90, -53, 86, -91, 0, 13, 24, -12, -5, -15, -5, -15, 35, -21, 0, -2, 19, -34, 4, 7, -17, 29, -28, -18, -4, -1, -6, -6, 6 };
    // This iteration count is written into each EncryptedData, so changing it later leaves earlier
    // data decryptable, because decrypt reads the stored count.
    mod =  10000;
  }

  /**
   * get is called on this object by reflection on every encrypt and decrypt, so the key follows
   * whatever passphrase text it returns at that moment. A different passphrase gives a different
   * key for the same salt.
   */
  private final Object passphrase;

  public SecureStringCipher(final Object passphrase) {
    this.passphrase = passphrase;
  }

  public EncryptedData encrypt(final String clearText) throws GeneralSecurityException {
    try {
      // Charset conversion happens first, so an unsupported charset fails before any random bytes
      // are drawn or any key is derived.
      final byte[] clearBytes = toBytes(clearText);
      final byte[] randomBytes;
      try {
          // A fresh 16-byte salt on each call means the same clear text encrypts to different
          // output each time.
          final Object result = ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.RandomSource").getMethod("getInstance").invoke(null );
          randomBytes = (byte[]) ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.RandomSource").getMethod("nextBytes", int.class).invoke(result, Integer.valueOf(16) );

      }
      catch (Throwable throwable) {
        // invoke wraps a callee's exception in InvocationTargetException; throwing its cause lets
        // the original exception reach the outer catch.
        throw throwable.getCause();
      }

      final char[] pinBytes;
      try {
        pinBytes = ((String)ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.DevicePassphrase").getMethod("get").invoke(passphrase)).toCharArray();
      }
      catch (Throwable throwable) {
        throw throwable.getCause();
      }

      // This local copy makes the count used for key derivation the same one stored in the result.
      int mod = SecureStringCipher.mod;
      Key localeSensitiveKey;
      try {
        final Class loader = ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.Pbkdf2KeyDerivation");
        final Object[] args = { pinBytes, randomBytes, Integer.valueOf(mod), decodeLookup((byte) -obfuscatedBytes[25], (byte) -obfuscatedBytes[20], obfuscatedBytes[4]).intern(), Integer.valueOf(128) };

        localeSensitiveKey = (Key) loader.getMethod("deriveKey",
                new Class[] { char[].class, byte[].class, int.class, String.class, int.class })
                .invoke(null,args );
      }
      catch (Throwable throwable) {
        throw throwable.getCause();
      }

      final Cipher cipher = Cipher.getInstance(decodeLookup(obfuscatedBytes[4], obfuscatedBytes[4], obfuscatedBytes[4]).intern());
      // The IV length follows the cipher's block size rather than a fixed number.
      int blockSize = cipher.getBlockSize();

      final byte[] ivBytes;
      try {
        final Object result = ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.RandomSource").getMethod("getInstance").invoke(null );
        ivBytes = (byte[])  ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.RandomSource").getMethod("nextBytes",int.class).invoke(result,Integer.valueOf(blockSize) );
      }
      catch (Throwable throwable) {
        throw throwable.getCause();
      }


      final IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
      cipher.init(Cipher.ENCRYPT_MODE, localeSensitiveKey, ivSpec);
      final byte[] cipherText = cipher.doFinal(clearBytes);


      final byte[] iv = ivSpec.getIV();
      return new EncryptedData(cipherText, iv, randomBytes, mod);
    } catch (Throwable undeclared) {
      // Every failure passes through unchanged, so a GeneralSecurityException from the cipher
      // keeps its type for the decrypt callers that catch it.
      throw rethrow(undeclared);
    }
  }

  public String decryptString(final EncryptedData data, final String defaultValue) {
    try {
      // Only GeneralSecurityException maps to defaultValue; any other failure propagates.
      return decrypt(data);
    } catch (GeneralSecurityException ignored) {
      return defaultValue;
    }
  }

  public int decryptInt(final EncryptedData data, final int defaultValue) {
    try {
      // Decrypted text that is not a valid int throws NumberFormatException, which is not caught
      // here, so the default covers only crypto failures. The long and float variants behave the
      // same way.
      return Integer.parseInt(decrypt(data));
    } catch (GeneralSecurityException ignored) {
      return defaultValue;
    }
  }

  public long decryptLong(final EncryptedData data, final long defaultValue) {
    try {
      return Long.parseLong(decrypt(data));
    } catch (GeneralSecurityException ignored) {
      return defaultValue;
    }
  }

  public float decryptFloat(final EncryptedData data, final float defaultValue) {
    try {
      return Float.parseFloat(decrypt(data));
    } catch (GeneralSecurityException ignored) {
      return defaultValue;
    }
  }

  public boolean decryptBoolean(final EncryptedData data, final boolean defaultValue) {
    try {
      // parseBoolean never throws. Any text other than true, ignoring case, gives false, so
      // decryptable text that is not true reads as false.
      return Boolean.parseBoolean(decrypt(data));
    } catch (GeneralSecurityException ignored) {
      return defaultValue;
    }
  }

  private String decrypt(final EncryptedData data) throws GeneralSecurityException {
    try {
      final char[] pinBytes;
      try {
        pinBytes = ((String)ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.DevicePassphrase").getMethod("get").invoke(passphrase)).toCharArray();
      }
      catch (Throwable throwable) {
        throw throwable.getCause();
      }

      // Salt and iteration count come from the stored data, not from SecureStringCipher.mod, so
      // the key matches the one derived at encryption.
      final byte[] randomBytes = data.getSalt();
      final int iterations = data.getIterationCount();
      Key localeSensitiveKey;
      try {
        final Class loader = ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.Pbkdf2KeyDerivation");
        final Object[] args = { pinBytes, randomBytes, Integer.valueOf(iterations), decodeLookup((byte) -obfuscatedBytes[25], (byte) -obfuscatedBytes[20], obfuscatedBytes[4]).intern(), Integer.valueOf(128) };

        localeSensitiveKey = (Key) loader.getMethod("deriveKey",
                new Class[] { char[].class, byte[].class, int.class, String.class, int.class })
                .invoke(null,args );
      }
      catch (Throwable throwable) {
        throw throwable.getCause();
      }
      final Cipher cipher = Cipher.getInstance(decodeLookup(obfuscatedBytes[4], obfuscatedBytes[4], obfuscatedBytes[4]).intern());
      // Uses the IV saved by encrypt, which was sized to the block size of the same
      // transformation.
      final IvParameterSpec ivSpec = new IvParameterSpec(data.getIv());
      cipher.init(Cipher.DECRYPT_MODE, localeSensitiveKey, ivSpec);

      final byte[] cipherText = cipher.doFinal(data.getData());
      return fromBytes(cipherText);
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  private static byte[] toBytes(final String string) throws GeneralSecurityException {
    try {
      // toBytes and fromBytes pass identical arguments to decodeLookup, so encryption and
      // decryption use one encoding.
      return string.getBytes(decodeLookup((byte)(mask & 11), (byte) -obfuscatedBytes[9], (byte) -obfuscatedBytes[25]).intern());
    } catch (final UnsupportedEncodingException e) {
      throw new GeneralSecurityException(e);
    }
  }

  private static String fromBytes(final byte[] bytes) throws GeneralSecurityException {
    try {
      return new String(bytes, decodeLookup((byte)(mask & 11), (byte) -obfuscatedBytes[9], (byte) -obfuscatedBytes[25]).intern());
    } catch (final UnsupportedEncodingException e) {
      throw new GeneralSecurityException(e);
    }
  }

  // Rebuilds a string from the running differences stored in obfuscatedBytes
  private static String decodeLookup(final short offset,final short lengthSeed, final byte start) {
    final byte[] source = obfuscatedBytes;
    // index starts at 9 - 2 * offset and is advanced before each read. The result has 20 -
    // lengthSeed bytes, and the first byte is 20 * start + 65. Each later byte is the previous one
    // minus the next difference minus 1. For example, lengthSeed 4 gives 16 bytes.
    int index = 9 - offset * 2;
    int current = start * 20 + 65;
    final int length = 20 - lengthSeed;
    final byte[] result = new byte[length];
    final int last = length - 1;
    int position = 0;
    while (true) {
      result[position] = (byte) current;
      if (position == last) {
        return (new String(result, 0));
      }
      position++;
      index++;
      current = current - source[index] - 1;
    }
  }

  // Rethrows any throwable without wrapping it, checked or not
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
    // The cast to T is erased, so the checked throwable leaves without wrapping. The
    // RuntimeException return type lets callers write throw rethrow(x) to end a method.
    throw (T) thrown;
  }
}
