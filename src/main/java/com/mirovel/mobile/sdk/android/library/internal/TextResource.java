/*
 * Holds three strings that are set only through the three-argument constructor and exposed by
 * getters. Separately, it offers a static helper that reads a whole stream into one String.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * An authorization code grant: the grant type, the redirect URI and the code. The no-arg
 * constructor leaves all three null.
 */
public final class TextResource {
    private String grantType;
    private String redirectUri;
    private String code;

    public TextResource(final String grantType, final String redirectUri, final String code) {
        this.grantType = grantType;
        this.redirectUri = redirectUri;
        this.code = code;
    }

    public final String getGrantType() {
        return grantType;
    }

    public final String getRedirectUri() {
        return redirectUri;
    }

    public final String getCode() {
        return code;
    }

    public TextResource() {}

    /**
     * Decodes the stream with the platform default charset.
     */
    public static String readStream(final InputStream inputStream) {
        String text = null;
        try {
            final StringBuilder stringBuilder = new StringBuilder();
            final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // readLine strips line terminators and nothing adds them back, so lines are joined
                // with no separator: "a\nb" becomes "ab".
                stringBuilder.append(line);
            }
            text = stringBuilder.toString();
        }
        catch (IOException ignore) {
            // On IOException the stack trace is printed and null is returned, even if some lines
            // had already been read.
            ignore.printStackTrace();
        }
        return text;
    }

}
