/*
 * Deprecated helper for resource calls made with the user's access token. performResourceAction
 * calls directly when TokenHolder has that token; otherwise it authorizes with the given scopes
 * and replays the call on success. On a 401 it looks for one particular response header, whose
 * name and expected content are both produced by decodeString. Only a match triggers reauthorize
 * and a single replay; otherwise the call ends with resourceCallError. A 400 becomes
 * resourceCallBadRequest.
 */
package com.mirovel.mobile.sdk.android.library.helpers;

import com.mirovel.mobile.sdk.android.library.MirovelClient;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelAuthorizationHandler;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelResourceHandler;
import com.mirovel.mobile.sdk.android.library.internal.AuthorizationErrorHandler;
import com.mirovel.mobile.sdk.android.library.internal.ClientAssertionBuilder;
import com.mirovel.mobile.sdk.android.library.internal.TokenHolder;

import java.util.List;

import retrofit.RequestInterceptor;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.converter.Converter;

@Deprecated
public abstract class ResourceHelperAbstract<T> extends GeneralResourceHelperAbstract<MirovelResourceHandler<T>> {
    /**
     * Byte table read by decodeString; the entries at indices 13 and 19 are also used as
     * decodeString's seed arguments.
     */
    private static final byte[] decodeTable = {
            (byte) 74, (byte) 92, (byte) 141, (byte) 120, (byte) 251, (byte) 251, (byte) 209, (byte) 15,
            (byte) 47, (byte) 250, (byte) 239, (byte) 248, (byte) 4, (byte) 1, (byte) 240, (byte) 245,
            (byte) 249, (byte) 14, (byte) 236, (byte) 0, (byte) 3, (byte) 230, (byte) 6, (byte) 248,
            (byte) 246, (byte) 246, (byte) 16, (byte) 246, (byte) 247, (byte) 245, (byte) 4
    };
    private static int seed = 205;

    // Decodes an obfuscated string from decodeTable
    private static String decodeString(short valueSeed, byte lengthSeed, byte offsetSeed) {
        // The start index steps by 15 per offsetSeed and the length by 3 per lengthSeed; for
        // example, a lengthSeed of 2 gives 10 bytes.
        int index = 19 - offsetSeed * 15;
        int length = 16 - lengthSeed * 3;
        byte[] table = decodeTable;
        // The first output byte comes from valueSeed alone, as valueSeed * 18 + 87, truncated to
        // eight bits on write.
        int value = valueSeed * 18 + 87;
        byte[] result = new byte[length];
        int last = length - 1;
        int position = 0;
        if(table == null){
            index++;
            value = value + last + 5;
            position = 0;
        }

        while(true){
            result[position] = (byte)value;
            int next = position + 1;
            // Returns right after the last byte is written, so length - 1 table entries are read;
            // the high byte of 0 maps each byte to a char from 0 to 255.
            if(position == last)
                return new String(result, 0);

            // Each following byte is the previous value plus the current table byte plus five;
            // index then moves forward by one.
            value = table[index] + value + 5;
            index++;
            position = next;
        }
    }

    public ResourceHelperAbstract(MirovelClient mirovelClient) {
        super(mirovelClient);
    }

    public ResourceHelperAbstract(MirovelClient mirovelClient, boolean responseAsString) {
        super(mirovelClient, responseAsString);
    }

    public ResourceHelperAbstract(MirovelClient mirovelClient, boolean responseAsString, RequestInterceptor requestInterceptor) {
        super(mirovelClient, responseAsString, requestInterceptor);
    }

    public ResourceHelperAbstract(MirovelClient mirovelClient, Converter converter) {
        super(mirovelClient, converter);
    }

    public ResourceHelperAbstract(MirovelClient mirovelClient, Converter converter, RequestInterceptor requestInterceptor) {
        super(mirovelClient, converter, requestInterceptor);
    }

    /**
     * Unlike the anonymous helper, this reads the primary access token, at call time, and passes
     * it through ClientAssertionBuilder.buildSigningInput.
     */
    protected String getAuthenticationHeader() {
        return new ClientAssertionBuilder()
                .setSignature(TokenHolder.getInstance().getAccessToken()).buildSigningInput();
    }

    @Override
    void handleUnauthorized(final RetrofitError error, final MirovelResourceHandler<T> resourceHandler, final String[] scopes, final String[] parameters) {
        // When reached from handleError the response is non-null, because null responses are
        // handled there first.
        Response response = error.getResponse();
        List<Header> headers = response.getHeaders();
        // The private overload takes parameters before scopes, the reverse of this method's order.
        handleUnauthorized(headers, resourceHandler, parameters, scopes);
    }

    @Override
    void handleBadRequest(MirovelResourceHandler<T> resourceHandler) {
        resourceHandler.resourceCallBadRequest();
    }

    private void handleUnauthorized(List<Header> headerList, MirovelResourceHandler<T> resourceHandler, String[] parameters, String[] scopes) {
        // Headers are checked in order, and only those whose name equals the decoded string
        // exactly, case included, are examined.
        for (Header header : headerList) {
            // Index 19 supplies both the value and length seeds for the header name, and index 13
            // the offset; the value check below uses the opposite pairing.
            byte nameSeed = (byte) decodeTable[19];
            if(!decodeString((short) nameSeed, (byte) nameSeed, (byte) decodeTable[13]).intern().equals(header.getName()))
                continue;

            String value = header.getValue();
            byte valueSeed = (byte) decodeTable[13];
            // The first matching header whose value contains the decoded marker triggers one
            // reauthorization, and the loop stops with return.
            if(value.contains(decodeString((short) valueSeed, (byte) valueSeed, (byte) decodeTable[19]).intern())) {
                // Set before reauthorize, so a 401 on the replayed call ends in handleError as
                // resourceCallError.
                resourceHandler.setRetry(true);
                mirovelClient.reauthorize(scopes, createAuthorizationHandler(resourceHandler, parameters, scopes));
                return;
            }
        }
        // Reached when no header matched, including an empty header list, so an unexplained 401 is
        // never retried.
        resourceHandler.resourceCallError();
    }

    @Override
    public void performResourceAction(final MirovelResourceHandler<T> resourceHandler, final String[] scopes, final String... parameters) {
        // Without a user token, authorize obtains one first; reauthorize is used only from the 401
        // path.
        if (TokenHolder.getInstance().hasAccessToken()) {
            performResourceActionImpl(resourceHandler, scopes, parameters);
        } else {
            mirovelClient.authorize(scopes, createAuthorizationHandler(resourceHandler, parameters, scopes));
        }
    }

    /**
     * The handler overrides only authorizationSuccess; other outcomes keep the
     * AuthorizationErrorHandler behaviour, which is bound to resourceHandler.
     */
    MirovelAuthorizationHandler createAuthorizationHandler(final MirovelResourceHandler<T> resourceHandler, final String[] parameters, final String[] scopes) {
        return new AuthorizationErrorHandler<MirovelResourceHandler<T>>(resourceHandler) {
            @Override
            public void authorizationSuccess() {
                // Replays the original request in the scopes-then-parameters order that
                // performResourceActionImpl expects.
                performResourceActionImpl(resourceHandler, scopes, parameters);
            }
        };
    }
}
