package com.mirovel.mobile.sdk.android.library.internal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Plain holder for three strings. The no-arg constructor leaves all three null.
 */
public final class TextResource {
    private String firstValue;
    private String secondValue;
    private String thirdValue;

    public TextResource(final String firstValue, final String secondValue, final String thirdValue) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
    }

    public final String getFirstValue() {
        return firstValue;
    }

    public final String getSecondValue() {
        return secondValue;
    }

    public final String getThirdValue() {
        return thirdValue;
    }

    public TextResource() {}

    /**
     * Line terminators are dropped, so "a\nb" reads as "ab". The default charset is used. Returns
     * null on an I/O error, and the reader is not closed by this method.
     */
    public static String readStream(final InputStream inputStream) {
        String text = null;
        try {
            final StringBuilder stringBuilder = new StringBuilder();
            final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            text = stringBuilder.toString();
        }
        catch (IOException ignore) {
            ignore.printStackTrace();
        }
        return text;
    }

}
