/*
 * Checks a PIN against a PinPolicy and reports the first broken rule to a
 * MirovelPinValidationDialog, and also builds Retrofit RestAdapters. validatePin checks length,
 * then sequence, then repeated digits, then the deny list, and returns at the first failure, so it
 * makes at most one dialog callback per call. Both static factories share one setup: a
 * UserAgentInterceptor, the given OkClient, and a log level read by reflection from
 * RuntimeSettings.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import com.mirovel.mobile.sdk.android.library.model.MirovelClientConfigModel;
import com.mirovel.mobile.sdk.android.library.utils.dialogs.MirovelPinValidationDialog;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public final class PinPolicyValidator
{

    /**
     * This is null after the no-argument constructor or a null argument, and validatePin then
     * checks only that the PIN is non-empty and has at least 5 characters.
     */
    private PinPolicy pinPolicy;

    public PinPolicyValidator(final PinPolicy pinPolicy)
    {
        this.pinPolicy = pinPolicy;
    }

    public final boolean validatePin(final char[] pin, final MirovelPinValidationDialog pinValidationListener)
    {
        MirovelPinValidationDialog dialogToUse = pinValidationListener;
        if (dialogToUse == null)
        {
            // The registry dialog is fetched even when every rule passes.
            dialogToUse = DialogRegistry.getInstance().getCreatePinDialog();
        }

        // An empty PIN is rejected silently; every other failure calls the dialog first.
        if (pin.length == 0)
        {
            return false;
        }

        // The minimum length of 5 applies whatever the policy says, so 1234 is reported as too
        // short.
        if (pin.length < 5)
        {
            dialogToUse.pinTooShort();
            return false;
        }

        if (pinPolicy == null)
        {
            return true;
        }
        boolean isSequence = true;
        if (!pinPolicy.isSequenceAllowed())
        {

            // Integer.MAX_VALUE marks that no step has been seen yet, since any step that survives
            // the checks below lies between -2 and 2.
            int difference = Integer.MAX_VALUE;
            for (int i = 0; i < pin.length - 1; i++)
            {
                // getNumericValue gives -1 for characters with no numeric value and 10 or more for
                // letters. Any such character ends the scan with isSequence false, so only
                // all-digit PINs can count as sequences.
                int currentNumber = Character.getNumericValue(pin[i]);

                if (currentNumber < 0 || currentNumber > 9)
                {
                    isSequence = false;
                    break;
                }

                int nextNumber = Character.getNumericValue(pin[i + 1]);
                if (nextNumber < 0 || nextNumber > 9)
                {
                    isSequence = false;
                    break;
                }

                // A PIN is a sequence only when every adjacent step is the same nonzero value of
                // size 1 or 2. For example, 12345 (step -1), 97531 (step 2) and 13579 (step -2)
                // are rejected, while 11111 (step 0) and 12346 (steps -1, then -2) pass.
                int diff = currentNumber - nextNumber;
                if (diff > 2 || diff < -2)
                {
                    isSequence = false;
                    break;
                }

                if (diff == 0)
                {
                    isSequence = false;
                    break;
                }

                if (difference == Integer.MAX_VALUE)
                {
                    difference = diff;
                }
                else
                {
                    if (difference != diff)
                    {
                        isSequence = false;
                        break;
                    }
                }
            }
            if (isSequence)
            {
                dialogToUse.pinShouldNotBeASequence();
                return false;
            }
        }

        boolean tooSimilar = false;
        // A limit of 5 or more is not enforced. With a limit of 2, the third 1 in 11213 raises
        // that digit's count to 3, which exceeds 2, so the PIN is rejected.
        if (pinPolicy.getMaxSimilarDigits() < 5)
        {
            int[] countArray = new int[10];
            for (char c : pin)
            {
                int currentNumber = Character.getNumericValue(c);
                if (currentNumber < 0 || currentNumber > 9)
                {
                    // A non-digit stops the counting without rejecting the PIN, so any digits
                    // after it are never counted.
                    break;
                }

                int currentCount = countArray[currentNumber];
                currentCount++;

                if (currentCount > pinPolicy.getMaxSimilarDigits())
                {
                    tooSimilar = true;
                    break;
                }

                countArray[currentNumber] = currentCount;
            }
            if (tooSimilar)
            {
                dialogToUse.pinShouldNotUseSimilarDigits(pinPolicy.getMaxSimilarDigits());
                return false;
            }
        }

        // Only an entry of the same length that matches character for character rejects the PIN.
        if (pinPolicy.getBlacklist().size() > 0)
        {
            boolean isDenyListMatch = false;
            for (String deniedPin : pinPolicy.getBlacklist())
            {
                if (deniedPin.length() != pin.length)
                {
                    continue;
                }
                int counter = 0;
                while (counter < pin.length && deniedPin.charAt(counter) == pin[counter])
                {
                    counter++;
                }
                if (counter == pin.length)
                {
                    isDenyListMatch = true;
                    break;
                }
            }
            if (isDenyListMatch)
            {
                dialogToUse.pinBlackListed();
                return false;
            }
        }
        return true;
    }

    public PinPolicyValidator()
    {
    }

    /**
     * Builds a finished adapter on getBaseUrl(). Any failure, checked or not, is rethrown
     * unchanged through sneakyThrow.
     */
    public static RestAdapter createRestAdapter(MirovelClientConfigModel mirovelClientConfigModel, OkClient okClient)
    {
        try
        {
            UserAgentInterceptor userAgentInterceptor = new UserAgentInterceptor(mirovelClientConfigModel);
            RestAdapter.Builder builder = new RestAdapter.Builder().setClient(okClient);
            // The logging flag is obtained through reflection
            Object instance;
            try
            {
                instance = ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.RuntimeSettings")
                    .getMethod("getInstance", null).invoke(null, null);
            }
            catch (Throwable e)
            {
                // Rethrowing the cause makes an exception thrown inside getInstance surface as
                // itself rather than as the reflection wrapper.
                throw e.getCause();
            }
            boolean isLogging;
            try
            {
                isLogging = (Boolean) ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.RuntimeSettings")
                    .getMethod("isFullLogging", null).invoke(instance, null);
            }
            catch (Throwable e)
            {
                throw e.getCause();
            }

            return builder.setLogLevel(isLogging ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                .setRequestInterceptor(userAgentInterceptor)
                .setEndpoint(mirovelClientConfigModel.getBaseUrl())
                .build();
        }
        catch (Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The setup is the same as in createRestAdapter, but the endpoint is getResourceBaseUrl() and
     * the builder comes back unbuilt, so the caller can add settings and call build itself.
     */
    public static RestAdapter.Builder createRestAdapterBuilder(MirovelClientConfigModel mirovelClientConfigModel, OkClient okClient)
    {
        try
        {
            UserAgentInterceptor userAgentInterceptor = new UserAgentInterceptor(mirovelClientConfigModel);
            RestAdapter.Builder builder = new RestAdapter.Builder().setClient(okClient);
            // The logging flag is obtained through reflection
            Object instance;
            try
            {
                instance = ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.RuntimeSettings")
                    .getMethod("getInstance", null).invoke(null, null);
            }
            catch (Throwable e)
            {
                throw e.getCause();
            }
            boolean isLogging;
            try
            {
                isLogging = (Boolean) ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.RuntimeSettings")
                    .getMethod("isFullLogging", null).invoke(instance, null);
            }
            catch (Throwable e)
            {
                throw e.getCause();
            }

            return builder.setLogLevel(isLogging ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                .setRequestInterceptor(userAgentInterceptor)
                .setEndpoint(mirovelClientConfigModel.getResourceBaseUrl());
        }
        catch (Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Erasure makes the cast unchecked, so any Throwable leaves without being wrapped or declared.
     * The RuntimeException return type only lets callers write throw sneakyThrow(...), because the
     * method never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
