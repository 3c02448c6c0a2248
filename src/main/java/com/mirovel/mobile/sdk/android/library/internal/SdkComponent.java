/*
 * Wires the SDK's object graph and injects a client object from it. The constructor reads the
 * modules collected by SdkComponentBuilder and creates each provider once, from its module and the
 * providers it depends on. Most providers are wrapped in SingletonProvider.of. inject then hands
 * the client to an injector built last from the client implementation factory. All wiring happens
 * in the constructor, so the graph is fixed for the component's lifetime.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import com.mirovel.mobile.sdk.android.library.MirovelClient;
import com.mirovel.mobile.sdk.android.library.MirovelClientInjector;

/**
 * Dependency graph for MirovelClient injection. Each provider is assigned after every provider it
 * is given, so reordering the assignments would hand null to create().
 */
public final class SdkComponent implements ClientComponent {

    /**
     * Unlike most providers, kept unwrapped; the injector is created from it.
     */
    private MirovelClientImplFactory mirovelClientImplFactory;
    /**
     * Assigned last in the constructor; inject relies on it being set.
     */
    private MirovelClientInjector injector;
    /**
     * These provider fields are read only inside the constructor, to pass into later create calls.
     */
    private SingletonProvider clientCredentialsStoreFactory;
    private SingletonProvider pushTransactionServiceFactory;
    private SingletonProvider pushAuthenticatorFactory;
    private SingletonProvider credentialsStorageFactory;
    private SingletonProvider clientAuthenticationManagerFactory;
    private SingletonProvider contextProvider;
    private SingletonProvider clientRegistrarFactory;
    private SingletonProvider configModelProvider;
    private SingletonProvider authenticationManagerFactory;
    private SingletonProvider signedObjectVerifierFactory;
    private SingletonProvider pinValidatorFactory;
    private SingletonProvider tokenHolderFactory;
    private SingletonProvider requestReplacingInterceptorFactory;
    private SingletonProvider currentProfileHolderFactory;
    private SingletonProvider customCaInterceptorFactory;
    private SingletonProvider requestSenderFactory;
    private SingletonProvider userTokenInterceptorFactory;
    private SingletonProvider clientTokenInterceptorFactory;
    private SingletonProvider userProfileStoreFactory;
    private SingletonProvider oauthApiFactory;
    private SingletonProvider enrollmentApiFactory;
    private SingletonProvider profilesStorageFactory;
    private SingletonProvider tokenStoreFactory;
    private SingletonProvider storageConfigFactory;
    private SingletonProvider protectedPreferenceGuardFactory;
    private SingletonProvider refreshTokenKeyStoreFactory;
    private SingletonProvider fingerprintRefreshTokenKeyStoreFactory;

    private SingletonProvider pushMessageCryptoFactory;
    private SingletonProvider httpClientsProviderFactory;
    private SingletonProvider mobileAuthenticationEnrollerFactory;
    private SingletonProvider fingerprintAuthenticatorFactory;
    private SingletonProvider pushTransactionApiFactory;
    private DevicePassphraseFactory devicePassphraseFactory;
    /**
     * True when assertions are disabled for this class. The constructor's null check on builder
     * runs only when assertions are enabled; otherwise a null builder fails with
     * NullPointerException at the first field read.
     */
    private static boolean assertionsDisabled = !SdkComponent.class.desiredAssertionStatus();

    private SdkComponent(final SdkComponentBuilder builder) {
        if (!assertionsDisabled && builder == null) {
            throw new AssertionError();
        } else {
            // These three depend only on their modules, so they come first; nearly every later
            // provider takes contextProvider or configModelProvider.
            this.tokenHolderFactory = SingletonProvider.of(TokenHolderFactory.create(builder.modelModule));
            this.contextProvider = SingletonProvider.of(ContextProvider.create(builder.contextModule));
            this.configModelProvider = SingletonProvider.of(ConfigModelProvider.create(builder.contextModule));
            // Needs contextProvider and configModelProvider, so those two are created
            // first.
            this.storageConfigFactory = SingletonProvider.of(StorageConfigFactory.create(builder.providerModule, this.contextProvider, this.configModelProvider));
            // Both refresh-token key stores take storageConfigFactory, so they follow it.
            // tokenStoreFactory needs the first key store, and the fingerprint authenticator needs
            // the fingerprint key store.
            this.refreshTokenKeyStoreFactory = SingletonProvider.of(RefreshTokenKeyStoreFactory.create(builder.secretStoreModule, this.contextProvider, this.storageConfigFactory));
            this.tokenStoreFactory = SingletonProvider.of(TokenStoreFactory.create(builder.providerModule, this.refreshTokenKeyStoreFactory, this.contextProvider));
            this.fingerprintRefreshTokenKeyStoreFactory = SingletonProvider.of(FingerprintRefreshTokenKeyStoreFactory.create(builder.secretStoreModule, this.contextProvider, this.storageConfigFactory));
            this.fingerprintAuthenticatorFactory = SingletonProvider.of(FingerprintAuthenticatorFactory.create(builder.providerModule, this.fingerprintRefreshTokenKeyStoreFactory, this.contextProvider));
            // All four interceptor providers must exist before httpClientsProviderFactory, which
            // takes each of them; both token interceptors share tokenHolderFactory.
            this.customCaInterceptorFactory = SingletonProvider.of(CustomCaInterceptorFactory.create(builder.restInterceptorModule));
            this.requestReplacingInterceptorFactory = SingletonProvider.of(RequestReplacingInterceptorFactory.create(builder.restInterceptorModule));
            this.clientTokenInterceptorFactory = SingletonProvider.of(ClientTokenInterceptorFactory.create(builder.restInterceptorModule, this.tokenHolderFactory));
            this.userTokenInterceptorFactory = SingletonProvider.of(UserTokenInterceptorFactory.create(builder.restInterceptorModule, this.tokenHolderFactory));
            this.httpClientsProviderFactory = SingletonProvider.of(HttpClientsProviderFactory.create(builder.restInterceptorModule, this.configModelProvider, this.contextProvider, this.customCaInterceptorFactory, this.requestReplacingInterceptorFactory, this.clientTokenInterceptorFactory, this.userTokenInterceptorFactory));
            // The credentials storage precedes its store, which the verifier, the registrar and
            // several later providers take.
            this.credentialsStorageFactory = SingletonProvider.of(CredentialsStorageFactory.create(builder.storageModule, this.contextProvider));
            this.clientCredentialsStoreFactory = SingletonProvider.of(ClientCredentialsStoreFactory.create(builder.providerModule, this.credentialsStorageFactory));
            // The verifier is built from the HTTP clients and the credentials store and is itself
            // an input to clientRegistrarFactory, so these two lines cannot swap.
            this.signedObjectVerifierFactory = SingletonProvider.of(SignedObjectVerifierFactory.create(builder.modelModule, this.contextProvider, this.configModelProvider, this.httpClientsProviderFactory, this.clientCredentialsStoreFactory));
            this.clientRegistrarFactory = SingletonProvider.of(ClientRegistrarFactory.create(builder.modelModule, this.contextProvider, this.configModelProvider, this.httpClientsProviderFactory, this.signedObjectVerifierFactory, this.clientCredentialsStoreFactory));
            // oauthApiFactory and clientRegistrarFactory both feed
            // clientAuthenticationManagerFactory, which is created right after them.
            this.oauthApiFactory = SingletonProvider.of(OAuthApiFactory.create(builder.restClientModule, this.configModelProvider, this.httpClientsProviderFactory));
            this.clientAuthenticationManagerFactory = SingletonProvider
                    .of(ClientAuthenticationManagerFactory.create(builder.serviceModule, this.signedObjectVerifierFactory, this.clientRegistrarFactory, this.tokenHolderFactory, this.oauthApiFactory, this.clientCredentialsStoreFactory));
            this.pinValidatorFactory = SingletonProvider.of(PinValidatorFactory.create(builder.modelModule));
            this.currentProfileHolderFactory = SingletonProvider.of(CurrentProfileHolderFactory.create(builder.modelModule));
            // This storage-to-store chain ends in userProfileStoreFactory, which both the
            // authentication manager and the push authenticator take.
            this.profilesStorageFactory = SingletonProvider.of(ProfilesStorageFactory.create(builder.storageModule, this.contextProvider));
            this.userProfileStoreFactory = SingletonProvider.of(UserProfileStoreFactory.create(builder.providerModule, this.profilesStorageFactory));
            // Takes eleven providers, all created above; any of them assigned after this line
            // would arrive as null.
            this.authenticationManagerFactory = SingletonProvider.of(
                    AuthenticationManagerFactory.create(builder.controllerModule, this.tokenStoreFactory, this.fingerprintAuthenticatorFactory, this.tokenHolderFactory, this.clientAuthenticationManagerFactory,
                            this.configModelProvider,
                            this.pinValidatorFactory, this.clientRegistrarFactory, this.clientCredentialsStoreFactory, this.currentProfileHolderFactory, this.storageConfigFactory, this.userProfileStoreFactory));
            // devicePassphraseFactory is passed on as is, not through SingletonProvider.of, to both
            // PushMessageCryptoFactory and MobileAuthenticationEnrollerFactory.
            this.devicePassphraseFactory = DevicePassphraseFactory.create(builder.securityModule, this.configModelProvider, this.contextProvider);
            this.pushMessageCryptoFactory = SingletonProvider.of(PushMessageCryptoFactory.create(builder.securityModule, this.storageConfigFactory, this.devicePassphraseFactory));
            // The transaction API must precede the transaction service. The service and the
            // message crypto are both inputs to pushAuthenticatorFactory.
            this.pushTransactionApiFactory = SingletonProvider.of(PushTransactionApiFactory.create(builder.restClientModule, this.configModelProvider, this.httpClientsProviderFactory));
            this.pushTransactionServiceFactory = SingletonProvider.of(PushTransactionServiceFactory.create(builder.serviceModule, this.pushTransactionApiFactory, this.clientCredentialsStoreFactory));
            this.pushAuthenticatorFactory = SingletonProvider
                    .of(PushAuthenticatorFactory.create(builder.controllerModule, this.configModelProvider, this.pushMessageCryptoFactory, this.storageConfigFactory,
                            this.pushTransactionServiceFactory, this.tokenStoreFactory,
                            this.fingerprintAuthenticatorFactory, this.userProfileStoreFactory, this.tokenHolderFactory));
            // The enrollment API feeds the request sender, which feeds the enroller together with
            // the preference guard and devicePassphraseFactory.
            this.enrollmentApiFactory = SingletonProvider.of(EnrollmentApiFactory.create(builder.restClientModule, this.configModelProvider, this.httpClientsProviderFactory));
            this.requestSenderFactory = SingletonProvider.of(RequestSenderFactory.create(builder.serviceModule, this.enrollmentApiFactory));
            this.protectedPreferenceGuardFactory = SingletonProvider.of(ProtectedPreferenceGuardFactory.create(builder.storageModule, this.contextProvider));
            this.mobileAuthenticationEnrollerFactory = SingletonProvider
                    .of(MobileAuthenticationEnrollerFactory.create(builder.controllerModule, this.contextProvider, this.tokenHolderFactory, this.clientCredentialsStoreFactory, this.requestSenderFactory,
                            this.currentProfileHolderFactory, this.storageConfigFactory,
                            this.protectedPreferenceGuardFactory, this.devicePassphraseFactory));
            // Receives the authentication, push and enrollment controllers plus the HTTP clients,
            // PIN validator and verifier; it is kept unwrapped.
            this.mirovelClientImplFactory = MirovelClientImplFactory.create(this.contextProvider, this.configModelProvider, this.authenticationManagerFactory, this.pushAuthenticatorFactory,
                    this.mobileAuthenticationEnrollerFactory, this.httpClientsProviderFactory, this.pinValidatorFactory,
                    this.signedObjectVerifierFactory);
            // The injector comes last because it wraps mirovelClientImplFactory; inject() depends on it.
            this.injector = MirovelClientInjector.create(this.mirovelClientImplFactory);
        }
    }

    /**
     * Returns a fresh builder with no modules set; its build method creates the component.
     */
    public static SdkComponentBuilder builder() {
        return new SdkComponentBuilder();
    }

    @Override
    public void inject(final MirovelClient mirovelClient) {
        // Every call goes through the same injector and therefore the same providers built in the
        // constructor.
        this.injector.injectClient(mirovelClient);
    }

    /**
     * Package-private route used by SdkComponentBuilder.build; the byte argument is ignored.
     */
    SdkComponent(final SdkComponentBuilder builder, final byte marker) {
        this(builder);
    }
}
