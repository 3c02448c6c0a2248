/*
 * Holds the most recently set ClientConfig and answers questions against it: whether a function
 * name is in the allowed list, and whether a PIN passes the config's pin policy, using a new
 * PinPolicyValidator on each call. Until a non-null config is set, isEnabled and isValidPin return
 * false and validatePin throws.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import com.mirovel.mobile.sdk.android.library.exception.MirovelClientNotValidatedException;
import com.mirovel.mobile.sdk.android.library.utils.dialogs.MirovelPinValidationDialog;

import java.util.List;

@Internal
public final class PinValidator
{
    private ClientConfig config;

    public final void setClientConfig(final ClientConfig config)
    {
        this.config = config;
    }

    public final boolean isEnabled(final String function)
    {
        if (config != null)
        {
            final List<String> allowedFunctions = config.getAllowedFunctions();
            // A null or empty list gives false, and contains uses equals, so a name must match
            // exactly.
            return allowedFunctions != null && !allowedFunctions.isEmpty() && allowedFunctions.contains(function);
        }
        else
        {
            return false;
        }
    }

    public final boolean isValidPin(final char[] pin)
    {
        if (config == null)
        {
            return false;
        }
        else
        {
            PinPolicyValidator pinPolicyValidator = new PinPolicyValidator(config.getPinPolicy());
            // Passing null makes PinPolicyValidator report failures to the create-pin dialog from
            // DialogRegistry.
            return pinPolicyValidator.validatePin(pin, null);
        }
    }

    public final boolean validatePin(final char[] pin, final MirovelPinValidationDialog pinValidationListener)
        throws MirovelClientNotValidatedException
    {
        // Unlike isValidPin, a missing config here is an error rather than a false result.
        if (config == null)
        {
            final byte key = encodedBytes[5];
            throw new MirovelClientNotValidatedException(decode(key, key, encodedBytes[15]).intern());
        }
        else
        {
            PinPolicyValidator pinPolicyValidator = new PinPolicyValidator(config.getPinPolicy());
            return pinPolicyValidator.validatePin(pin, pinValidationListener);
        }
    }

    private static final byte[] encodedBytes = {
        44, -11, 48, -4, -44, 0, 1, -12, -9, 81, -70, -15, -2, 5, -6, -1, 68, -81, -4, -8,
        81, -73, -12, -9, 4, 7
    };

    // Rebuilds an obfuscated string from encodedBytes
    private static String decode(final int lengthKey, final int valueKey, final byte offset)
    {
        // The result has lengthKey * 2 + 23 characters, starting at code valueKey * 2 + 67. Each
        // next code subtracts source[position] and 3, reading upward from offset + 5. For example,
        // 90 followed by the entries -5 and 2 gives 90, 92 and 87.
        final int length = lengthKey * 2 + 23;
        final byte[] source = encodedBytes;
        int value = valueKey * 2 + 67;
        byte[] decodedBytes = new byte[length];
        final int last = length - 1;
        int i = 0;
        int position = offset + 4;
        while (true)
        {
            decodedBytes[i] = (byte) value;
            position++;
            if (i == last)
            {
                return new String(decodedBytes, 0);
            }
            value = value - source[position] - 3;
            i++;
        }
    }
}
