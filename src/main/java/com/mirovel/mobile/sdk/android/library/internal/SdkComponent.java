package com.mirovel.mobile.sdk.android.library.internal;

import com.mirovel.mobile.sdk.android.library.MirovelClient;
import com.mirovel.mobile.sdk.android.library.MirovelClientInjector;

/**
 * Dependency graph for MirovelClient injection. Each provider is assigned after every provider it
 * is given, so reordering the assignments would hand null to create().
 */
public final class SdkComponent implements ClientComponent {

    private MirovelClientImplFactory mirovelClientImplFactory;
    private MirovelClientInjector injector;
    private SingletonProvider clientCredentialsStoreFactory;
    private SingletonProvider serviceComponentFactory;
    private SingletonProvider clientProviderFactory;
    private SingletonProvider credentialsStorageFactory;
    private SingletonProvider clientComponentFactory;
    private SingletonProvider contextProvider;
    private SingletonProvider clientRegistrarFactory;
    private SingletonProvider applicationContextProvider;
    private SingletonProvider clientFactory;
    private SingletonProvider mobileClientFactory;
    private SingletonProvider sessionFactory;
    private SingletonProvider tokenHolderFactory;
    private SingletonProvider dependencyFactory;
    private SingletonProvider currentProfileHolderFactory;
    private SingletonProvider reflectiveObjectProvider;
    private SingletonProvider apiComponentFactory;
    private SingletonProvider clientProvider;
    private SingletonProvider clientTokenInterceptorFactory;
    private SingletonProvider storageFactory;
    private SingletonProvider userServiceProvider;
    private SingletonProvider apiServiceProvider;
    private SingletonProvider storageProviderFactory;
    private SingletonProvider keyProviderFactory;
    private SingletonProvider providerFactory;
    private SingletonProvider prefsStorageFactory;
    private SingletonProvider secretStoreFactory;
    private SingletonProvider secretStoreHolder;

    private SingletonProvider secureStorageProvider;
    private SingletonProvider clientComponentProvider;
    private SingletonProvider clientModuleProvider;
    private SingletonProvider storeProviderFactory;
    private SingletonProvider retrofitServiceFactory;
    private ConfigInstanceProvider secretProvider;
    /**
     * True when assertions are disabled for this class. The null-builder check below then never
     * runs, and a null builder fails on its first field read instead.
     */
    private static boolean assertionsDisabled = !SdkComponent.class.desiredAssertionStatus();

    private SdkComponent(final SdkComponentBuilder builder) {
        if (!assertionsDisabled && builder == null) {
            throw new AssertionError();
        } else {
            // When reached through build(), every builder module read here is set, because build()
            // fills defaults and refuses a missing contextModule.
            this.tokenHolderFactory = SingletonProvider.of(TokenHolderFactory.create(builder.modelModule));
            this.contextProvider = SingletonProvider.of(ContextProvider.create(builder.contextModule));
            this.applicationContextProvider = SingletonProvider.of(ConfigModelProvider.create(builder.contextModule));
            // Needs contextProvider and applicationContextProvider, so those two are created
            // first.
            this.providerFactory = SingletonProvider.of(ConfigurationHolderFactory.create(builder.providerModule, this.contextProvider, this.applicationContextProvider));
            this.secretStoreFactory = SingletonProvider.of(ContextCacheProvider.create(builder.secretStoreModule, this.contextProvider, this.providerFactory));
            this.keyProviderFactory = SingletonProvider.of(ServiceFactory.create(builder.providerModule, this.secretStoreFactory, this.contextProvider));
            this.secretStoreHolder = SingletonProvider.of(ContextStorageProvider.create(builder.secretStoreModule, this.contextProvider, this.providerFactory));
            this.storeProviderFactory = SingletonProvider.of(ResourceClientFactory.create(builder.providerModule, this.secretStoreHolder, this.contextProvider));
            this.reflectiveObjectProvider = SingletonProvider.of(ReflectiveObjectProvider.create(builder.restInterceptorModule));
            this.dependencyFactory = SingletonProvider.of(DependencyFactory.create(builder.restInterceptorModule));
            this.clientTokenInterceptorFactory = SingletonProvider.of(ClientTokenInterceptorFactory.create(builder.restInterceptorModule, this.tokenHolderFactory));
            this.clientProvider = SingletonProvider.of(ClientProvider.create(builder.restInterceptorModule, this.tokenHolderFactory));
            // Combines five providers created just above, and is shared by the user, Retrofit and
            // API service providers further down.
            this.clientComponentProvider = SingletonProvider.of(ClientComponentProvider.create(builder.restInterceptorModule, this.applicationContextProvider, this.contextProvider, this.reflectiveObjectProvider, this.dependencyFactory, this.clientTokenInterceptorFactory, this.clientProvider));
            this.credentialsStorageFactory = SingletonProvider.of(CredentialsStorageFactory.create(builder.storageModule, this.contextProvider));
            this.clientCredentialsStoreFactory = SingletonProvider.of(ClientCredentialsStoreFactory.create(builder.providerModule, this.credentialsStorageFactory));
            this.mobileClientFactory = SingletonProvider.of(MobileClientFactory.create(builder.modelModule, this.contextProvider, this.applicationContextProvider, this.clientComponentProvider, this.clientCredentialsStoreFactory));
            this.clientRegistrarFactory = SingletonProvider.of(ClientRegistrarFactory.create(builder.modelModule, this.contextProvider, this.applicationContextProvider, this.clientComponentProvider, this.mobileClientFactory, this.clientCredentialsStoreFactory));
            this.userServiceProvider = SingletonProvider.of(UserServiceProvider.create(builder.restClientModule, this.applicationContextProvider, this.clientComponentProvider));
            this.clientComponentFactory = SingletonProvider
                    .of(ClientComponentFactory.create(builder.serviceModule, this.mobileClientFactory, this.clientRegistrarFactory, this.tokenHolderFactory, this.userServiceProvider, this.clientCredentialsStoreFactory));
            this.sessionFactory = SingletonProvider.of(PinValidatorFactory.create(builder.modelModule));
            this.currentProfileHolderFactory = SingletonProvider.of(CurrentProfileHolderFactory.create(builder.modelModule));
            this.storageProviderFactory = SingletonProvider.of(StorageProviderFactory.create(builder.storageModule, this.contextProvider));
            this.storageFactory = SingletonProvider.of(StorageFactory.create(builder.providerModule, this.storageProviderFactory));
            this.clientFactory = SingletonProvider.of(
                    ClientFactory.create(builder.controllerModule, this.keyProviderFactory, this.storeProviderFactory, this.tokenHolderFactory, this.clientComponentFactory,
                            this.applicationContextProvider,
                            this.sessionFactory, this.clientRegistrarFactory, this.clientCredentialsStoreFactory, this.currentProfileHolderFactory, this.providerFactory, this.storageFactory));
            // secretProvider is passed on as is, not through SingletonProvider.of, to both
            // SecureStorageProvider and ClientModuleProvider.
            this.secretProvider = ConfigInstanceProvider.create(builder.securityModule, this.applicationContextProvider, this.contextProvider);
            this.secureStorageProvider = SingletonProvider.of(SecureStorageProvider.create(builder.securityModule, this.providerFactory, this.secretProvider));
            this.retrofitServiceFactory = SingletonProvider.of(RetrofitServiceFactory.create(builder.restClientModule, this.applicationContextProvider, this.clientComponentProvider));
            this.serviceComponentFactory = SingletonProvider.of(ServiceComponentFactory.create(builder.serviceModule, this.retrofitServiceFactory, this.clientCredentialsStoreFactory));
            this.clientProviderFactory = SingletonProvider
                    .of(ClientProviderFactory.create(builder.controllerModule, this.applicationContextProvider, this.secureStorageProvider, this.providerFactory,
                            this.serviceComponentFactory, this.keyProviderFactory,
                            this.storeProviderFactory, this.storageFactory, this.tokenHolderFactory));
            this.apiServiceProvider = SingletonProvider.of(ApiServiceProvider.create(builder.restClientModule, this.applicationContextProvider, this.clientComponentProvider));
            this.apiComponentFactory = SingletonProvider.of(ApiComponentFactory.create(builder.serviceModule, this.apiServiceProvider));
            this.prefsStorageFactory = SingletonProvider.of(PrefsStorageFactory.create(builder.storageModule, this.contextProvider));
            this.clientModuleProvider = SingletonProvider
                    .of(ClientModuleProvider.create(builder.controllerModule, this.contextProvider, this.tokenHolderFactory, this.clientCredentialsStoreFactory, this.apiComponentFactory,
                            this.currentProfileHolderFactory, this.providerFactory,
                            this.prefsStorageFactory, this.secretProvider));
            // Receives eight of the providers, so it can only be created once all of them are
            // assigned.
            this.mirovelClientImplFactory = MirovelClientImplFactory.create(this.contextProvider, this.applicationContextProvider, this.clientFactory, this.clientProviderFactory,
                    this.clientModuleProvider, this.clientComponentProvider, this.sessionFactory,
                    this.mobileClientFactory);
            // The injector comes last because it wraps mirovelClientImplFactory; inject() depends on it.
            this.injector = MirovelClientInjector.create(this.mirovelClientImplFactory);
        }
    }

    public static SdkComponentBuilder builder() {
        return new SdkComponentBuilder();
    }

    @Override
    public void inject(final MirovelClient mirovelClient) {
        this.injector.injectClient(mirovelClient);
    }

    /**
     * Called by SdkComponentBuilder.build(). marker is ignored and only gives this constructor a
     * signature distinct from the private one.
     */
    SdkComponent(final SdkComponentBuilder builder, final byte marker) {
        this(builder);
    }
}
