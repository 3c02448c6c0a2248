/*
 * Converts Retrofit request and response bodies to and from Java strings. fromBody picks a
 * charset, letting a charset parameter in the response MIME type override a built-in default, and
 * then reads the body as lines through fromStream. toBody accepts only String objects, encodes
 * them with that same built-in charset and wraps the bytes in StringTypedOutput, whose MIME type
 * ends with the charset name. The charset name, the system property key, the error messages and
 * the MIME prefix are all built at run time by the decode methods from their byte tables.
 */
package com.mirovel.mobile.sdk.android.library.helpers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.MimeUtil;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/**
 * Retrofit converter that treats request and response bodies as plain strings: requests in a
 * single fixed charset, responses in the charset their MIME type names (that one by default).
 */
public class TypedBodyConverter implements Converter
{
    /**
     * The requested type is never consulted: the result is always the String built by fromStream.
     * An IOException while reading, including one from an unknown charset name, becomes a
     * ConversionException.
     */
    @Override
    public Object fromBody(final TypedInput body, final Type type) throws ConversionException
    {
        String charset = decode((short) 23, encodedBytes[10], (byte) 53).intern();
        if (body.mimeType() != null)
        {
            // parseCharset returns the charset parameter of the MIME type, or the default passed
            // in when there is none. For example, "text/plain; charset=X" gives X, while plain
            // "text/plain" keeps the default.
            charset = MimeUtil.parseCharset(body.mimeType(), charset);
        }


        InputStreamReader isr = null;
        try
        {
            isr = new InputStreamReader(body.in(), charset);
            return fromStream(isr);
        }
        catch (final IOException e)
        {
            throw new ConversionException(e);
        }
        finally
        {
            // Closing the InputStreamReader also closes body.in(). A failure while closing is
            // swallowed so that it cannot replace the returned value or the exception already
            // being thrown.
            if (isr != null)
            {
                try
                {
                    isr.close();
                }
                catch (final IOException ignored)
                {
                }
            }
        }
    }

    /**
     * Joins all lines of the stream with a separator taken from a system property. readLine drops
     * the original line endings, and every line gets the separator, including the last. An empty
     * stream gives an empty string. The given reader decodes the text and is not closed here.
     */
    public static String fromStream(Reader is) throws IOException
    {
        String propertyValue = System.getProperty(
            decode(encodedBytes[17], encodedBytes[32], (byte) (encodedBytes[32] & 0x2c)).intern());
        BufferedReader reader = new BufferedReader(is);
        StringBuilder result = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null)
        {
            result.append(line);

            result.append(propertyValue);
        }

        return result.toString();
    }

    @Override
    public TypedOutput toBody(final Object object)
    {
        if (!(object instanceof String))
        {
            throw new IllegalArgumentException(
                decode((byte) -encodedBytes[19], (byte) (encodedBytes[0] + 1), encodedBytes[17]).intern()
                    + object.getClass());
        }
        try
        {
            final String s = (String) object;
            // The same charset name encodes the bytes and labels the MIME type, so the declared
            // charset matches the bytes sent.
            return new StringTypedOutput(s.getBytes(decode((short) 23, encodedBytes[10], (byte) 53).intern()),
                decode((short) 23, encodedBytes[10], (byte) 53).intern());
        }
        catch (final UnsupportedEncodingException e)
        {

            // getBytes(String) throws this only when the runtime lacks the named charset. It is
            // rethrown unchecked because toBody declares no checked exceptions.
            throw new IllegalArgumentException(decode((short) 41, (byte) -encodedBytes[13], (byte) 35).intern(), e);
        }
    }

    /**
     * Source table for decode: each call reads a run of consecutive entries as steps between
     * successive character codes, so no entry means anything on its own.
     */
    private static final byte[] encodedBytes = {
        37, 7, -103, -102, -2, 6, -8, -54, 70, -13, 12, -14, 18, -16, 20, -4, 4, 0, -13,
        -24, 12, 45, 7, -8, -7, -67, 79, 2, 6, -83, 69, 2, -1, 13, -10, 2, -68, 84, 2, -1, -8, 6, -6, 21, 2, 11,
        -82, 68, 13, 0, 9, -16, 14, 3, -14, 14, -81, 69, 12, -9, 15, -82, 79, 2, 6, -83, 76, 4, 2, 9, -86, 73, 8, 9,
        -86, 85, -4, -78, 73, -6, 14, -9, 9, -6, -68, 68, 10, -10, 19, 1, -82, 80, -8, -69, 85, 6, -8, -10, -42,
        -25
    };
    private static int decodeKey = 193;

    // Rebuilds an obfuscated string from encodedBytes
    private static String decode(final short offset, final int index, final byte lengthKey)
    {
        final byte[] source = encodedBytes;
        // The result has 58 - lengthKey characters, and the first code is 108 - offset. Each
        // following code adds source[index + 4 + k] - 1 to the previous one. For example, a start
        // of 70 followed by the entries 3 and -2 gives the codes 70, 72 and 69.
        int value = 108 - offset;
        int position = index + 4;
        final int length = 58 - lengthKey;
        byte[] decodedBytes = new byte[length];
        int i = 0;
        if (source == null)
        {
            value = value + position - 1;
        }
        while (true)
        {
            position++;
            decodedBytes[i] = (byte) value;
            i++;
            if (i == length)
            {
                // new String(bytes, 0) is the hibyte constructor: every byte becomes a char whose
                // high byte is 0, so negative bytes map to characters 128 to 255.
                return new String(decodedBytes, 0);
            }
            value = source[position] + value - 1;
        }
    }

    /**
     * A fixed request body: it keeps the encoded array by reference, reports the array's byte
     * count as its length, writes it in a single call and has no file name.
     */
    private static class StringTypedOutput implements TypedOutput
    {
        private final byte[] stringBytes;
        private final String mimeType;

        StringTypedOutput(final byte[] stringBytes, final String encode)
        {
            this.stringBytes = stringBytes;
            // Inside this nested class, encodedBytes and decode resolve to its own 29-entry table
            // and its own method, not to the outer ones.
            final byte key = (byte) (encodedBytes[25] - 1);
            this.mimeType = decode(key, key, key).intern() + encode;
        }

        @Override public String fileName()
        {
            return null;
        }

        @Override public String mimeType()
        {
            return mimeType;
        }

        @Override public long length()
        {
            return stringBytes.length;
        }

        @Override public void writeTo(final OutputStream out) throws IOException
        {
            out.write(stringBytes);
        }

        private static final byte[] encodedBytes = {
            13, -44, -21, 8, -13, 2, 6, 5, 8, 4, -17, 13, -4, 3, 65, -57, -7, 6, 3, 53, 29,
            -65, -3, 9, -15, 1, 16, -13, 57
        };
        private static int decodeKey = 124;


        // Rebuilds an obfuscated string from encodedBytes
        private static String decode(final byte valueKey, final short lengthKey, final int offset)
        {
            // The result has 26 - lengthKey * 4 characters, starting at code 97 - valueKey * 2.
            // Each next code is the previous one minus source[position] plus 2, reading upward
            // from offset * 3 + 4. For example, a start of 100 with the entries 5 and -1 gives
            // 100, 97 and 100.
            final int start = offset * 3 + 4;
            final int length = 26 - lengthKey * 4;
            final byte[] source = encodedBytes;
            int value = 97 - valueKey * 2;
            byte[] decodedBytes = new byte[length];
            final int last = length - 1;
            int i = 0;
            int position = start;
            if (source == null)
            {
                position++;
                value = -last + start + 2;
            }
            while (true)
            {
                decodedBytes[i] = (byte) value;
                if (i == last)
                {
                    return new String(decodedBytes, 0);
                }
                byte current = source[position];
                i++;
                position++;
                value = -current + value + 2;
            }
        }
    }
}
