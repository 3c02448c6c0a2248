/*
 * Shared base for resource helpers. It builds one Retrofit RestAdapter per helper from the
 * client's config model and Retrofit client, with an optional response converter and request
 * interceptor. handleError turns a failed call into handler callbacks: it handles a missing
 * response and 403 itself, and leaves 400 and first-time 401 to subclasses. Subclasses decide how
 * performResourceAction obtains tokens. performResourceActionImpl makes the actual request. The
 * handler's retry flag stops a second 401 from triggering another re-authentication.
 */
package com.mirovel.mobile.sdk.android.library.helpers;

import com.mirovel.mobile.sdk.android.library.MirovelClient;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelErrorResourceHandler;
import com.mirovel.mobile.sdk.android.library.internal.ConfigRequestInterceptor;
import com.mirovel.mobile.sdk.android.library.internal.PinPolicyValidator;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.converter.Converter;

abstract class GeneralResourceHelperAbstract<H extends MirovelErrorResourceHandler> {
    final MirovelClient mirovelClient;
    /**
     * Built once in the constructor and used by every request this helper makes.
     */
    final RestAdapter restAdapter;

    public GeneralResourceHelperAbstract(MirovelClient mirovelClient) {
        // Delegates with responseAsString false and no caller interceptor.
        this(mirovelClient, false, null);
    }

    public GeneralResourceHelperAbstract(MirovelClient mirovelClient, boolean responseAsString) {
        this(mirovelClient, responseAsString, null);
    }

    public GeneralResourceHelperAbstract(MirovelClient mirovelClient, boolean responseAsString, RequestInterceptor requestInterceptor) {
        this.mirovelClient = mirovelClient;
        // Every constructor starts from PinPolicyValidator's builder, fed with the client's config
        // model and Retrofit client.
        RestAdapter.Builder builder = PinPolicyValidator.createRestAdapterBuilder(mirovelClient.getConfigModel(), mirovelClient.getRetrofitClient());
        if (responseAsString) {
            // TypedBodyConverter is installed only when responseAsString is true; otherwise the
            // converter is left as the builder has it.
            builder.setConverter(new TypedBodyConverter());
        }
        // ConfigRequestInterceptor receives the caller's interceptor, which is null when one of
        // the two shorter constructors was used.
        this.restAdapter = builder.setRequestInterceptor(new ConfigRequestInterceptor(mirovelClient.getConfigModel(), requestInterceptor)).build();
    }

    public GeneralResourceHelperAbstract(MirovelClient mirovelClient, Converter converter) {
        this.mirovelClient = mirovelClient;
        // Unlike the three-argument constructors, this one sets no ConfigRequestInterceptor; only
        // the converter is added.
        this.restAdapter = PinPolicyValidator.createRestAdapterBuilder(mirovelClient.getConfigModel(), mirovelClient.getRetrofitClient()).setConverter(converter).build();
    }

    public GeneralResourceHelperAbstract(MirovelClient mirovelClient, Converter converter, RequestInterceptor requestInterceptor) {
        this.mirovelClient = mirovelClient;
        RestAdapter.Builder builder = PinPolicyValidator.createRestAdapterBuilder(mirovelClient.getConfigModel(), mirovelClient.getRetrofitClient()).setConverter(converter);
        // Same as the boolean variant, but the caller's converter always replaces the builder's.
        this.restAdapter = builder.setRequestInterceptor(new ConfigRequestInterceptor(mirovelClient.getConfigModel(), requestInterceptor)).build();
    }

    public RestAdapter getRestAdapter() {
        return restAdapter;
    }

    protected void handleError(RetrofitError error, H resourceHandler, String[] scopes, String... parameters) {
        // A null response means no HTTP status arrived, as in a network failure, so no
        // status-specific handling is possible.
        if (error.getResponse() == null) {
            resourceHandler.resourceCallError();
        } else if (error.getResponse().getStatus() == 400) {
            handleBadRequest(resourceHandler);
        } else if (error.getResponse().getStatus() == 401) {
            // A 401 on a call already retried ends here. For example, first 401: the subclass sets
            // the retry flag and re-authenticates; a second 401 then gives resourceCallError.
            if (resourceHandler.isRetry()) {
                resourceHandler.resourceCallError();
            } else {
                handleUnauthorized(error, resourceHandler, scopes, parameters);
            }
        } else if (error.getResponse().getStatus() == 403) {
            // A 403 is treated as missing scope rather than a token problem, so no
            // re-authentication is tried.
            resourceHandler.getScopeError();
        } else {
            // Statuses other than 400, 401 and 403 fall through to the generic error callback.
            resourceHandler.resourceCallError();
        }
    }

    /**
     * Called only for a 401 on a handler not yet retried; implementations must set the retry flag
     * or finish the handler.
     */
    abstract void handleUnauthorized(final RetrofitError error, final H resourceHandler, final String[] scopes,
                                     final String[] parameters
    );

    abstract void handleBadRequest(H resourceHandler);

    /**
     * Public entry point; implementations make sure a token exists before
     * performResourceActionImpl is called.
     */
    public abstract void performResourceAction(final H resourceHandler, final String[] scopes,
                                                final String... parameters
    );

    /**
     * Performs the actual request with restAdapter; it is also the target that token callbacks
     * replay.
     */
    protected abstract void performResourceActionImpl(final H resourceHandler, final String[] scopes,
                                                      final String... parameters
    );
}
