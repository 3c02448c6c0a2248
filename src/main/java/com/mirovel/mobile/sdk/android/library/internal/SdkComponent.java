package com.mirovel.mobile.sdk.android.library.internal;

import com.mirovel.mobile.sdk.android.library.MirovelClient;
import com.mirovel.mobile.sdk.android.library.MirovelClientInjector;

/**
 * Dependency graph for MirovelClient injection. Each provider is assigned after every provider it
 * is given, so reordering the assignments would hand null to create().
 */
public final class SdkComponent implements ClientComponent {

    private ClientModuleProvider2 rootComponent;
    private MirovelClientInjector injector;
    private DependencyProvider clientFactory3;
    private DependencyProvider serviceComponentFactory;
    private DependencyProvider clientProviderFactory;
    private DependencyProvider credentialsStorageFactory;
    private DependencyProvider clientComponentFactory;
    private DependencyProvider contextProvider;
    private DependencyProvider clientFactory2;
    private DependencyProvider applicationContextProvider;
    private DependencyProvider clientFactory;
    private DependencyProvider mobileClientFactory;
    private DependencyProvider sessionFactory;
    private DependencyProvider modelFactory;
    private DependencyProvider dependencyFactory;
    private DependencyProvider dependencyFactory2;
    private DependencyProvider reflectiveObjectProvider;
    private DependencyProvider apiComponentFactory;
    private DependencyProvider clientProvider;
    private DependencyProvider clientProvider2;
    private DependencyProvider storageFactory;
    private DependencyProvider userServiceProvider;
    private DependencyProvider apiServiceProvider;
    private DependencyProvider storageProviderFactory;
    private DependencyProvider keyProviderFactory;
    private DependencyProvider providerFactory;
    private DependencyProvider prefsStorageFactory;
    private DependencyProvider secretStoreFactory;
    private DependencyProvider secretStoreHolder;

    private DependencyProvider secureStorageProvider;
    private DependencyProvider clientComponentProvider;
    private DependencyProvider clientModuleProvider;
    private DependencyProvider storeProviderFactory;
    private DependencyProvider retrofitServiceFactory;
    private SecretProvider secretProvider;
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
            this.modelFactory = DependencyProvider.of(ProviderFactory2.create(builder.modelModule));
            this.contextProvider = DependencyProvider.of(ContextProvider.create(builder.contextModule));
            this.applicationContextProvider = DependencyProvider.of(ConfigModelProvider.create(builder.contextModule));
            // Needs contextProvider and applicationContextProvider, so those two are created
            // first.
            this.providerFactory = DependencyProvider.of(ConfigurationHolderFactory.create(builder.providerModule, this.contextProvider, this.applicationContextProvider));
            this.secretStoreFactory = DependencyProvider.of(ContextCacheProvider.create(builder.secretStoreModule, this.contextProvider, this.providerFactory));
            this.keyProviderFactory = DependencyProvider.of(ServiceFactory.create(builder.providerModule, this.secretStoreFactory, this.contextProvider));
            this.secretStoreHolder = DependencyProvider.of(ContextStorageProvider.create(builder.secretStoreModule, this.contextProvider, this.providerFactory));
            this.storeProviderFactory = DependencyProvider.of(ResourceClientFactory.create(builder.providerModule, this.secretStoreHolder, this.contextProvider));
            this.reflectiveObjectProvider = DependencyProvider.of(ReflectiveObjectProvider.create(builder.restInterceptorModule));
            this.dependencyFactory = DependencyProvider.of(DependencyFactory.create(builder.restInterceptorModule));
            this.clientProvider2 = DependencyProvider.of(ClientProvider2.create(builder.restInterceptorModule, this.modelFactory));
            this.clientProvider = DependencyProvider.of(ClientProvider.create(builder.restInterceptorModule, this.modelFactory));
            // Combines five providers created just above, and is shared by the user, Retrofit and
            // API service providers further down.
            this.clientComponentProvider = DependencyProvider.of(ClientComponentProvider.create(builder.restInterceptorModule, this.applicationContextProvider, this.contextProvider, this.reflectiveObjectProvider, this.dependencyFactory, this.clientProvider2, this.clientProvider));
            this.credentialsStorageFactory = DependencyProvider.of(CredentialsStorageFactory.create(builder.storageModule, this.contextProvider));
            this.clientFactory3 = DependencyProvider.of(ClientFactory3.create(builder.providerModule, this.credentialsStorageFactory));
            this.mobileClientFactory = DependencyProvider.of(MobileClientFactory.create(builder.modelModule, this.contextProvider, this.applicationContextProvider, this.clientComponentProvider, this.clientFactory3));
            this.clientFactory2 = DependencyProvider.of(ClientFactory2.create(builder.modelModule, this.contextProvider, this.applicationContextProvider, this.clientComponentProvider, this.mobileClientFactory, this.clientFactory3));
            this.userServiceProvider = DependencyProvider.of(UserServiceProvider.create3(builder.restClientModule, this.applicationContextProvider, this.clientComponentProvider));
            this.clientComponentFactory = DependencyProvider
                    .of(ClientComponentFactory.create(builder.serviceModule, this.mobileClientFactory, this.clientFactory2, this.modelFactory, this.userServiceProvider, this.clientFactory3));
            this.sessionFactory = DependencyProvider.of(SessionFactory.create(builder.modelModule));
            this.dependencyFactory2 = DependencyProvider.of(DependencyFactory2.create(builder.modelModule));
            this.storageProviderFactory = DependencyProvider.of(StorageProviderFactory.create(builder.storageModule, this.contextProvider));
            this.storageFactory = DependencyProvider.of(StorageFactory.create(builder.providerModule, this.storageProviderFactory));
            this.clientFactory = DependencyProvider.of(
                    ClientFactory.create(builder.controllerModule, this.keyProviderFactory, this.storeProviderFactory, this.modelFactory, this.clientComponentFactory,
                            this.applicationContextProvider,
                            this.sessionFactory, this.clientFactory2, this.clientFactory3, this.dependencyFactory2, this.providerFactory, this.storageFactory));
            // secretProvider is passed on as is, not through DependencyProvider.of, to both
            // SecureStorageProvider and ClientModuleProvider.
            this.secretProvider = SecretProvider.create(builder.securityModule, this.applicationContextProvider, this.contextProvider);
            this.secureStorageProvider = DependencyProvider.of(SecureStorageProvider.create(builder.securityModule, this.providerFactory, this.secretProvider));
            this.retrofitServiceFactory = DependencyProvider.of(RetrofitServiceFactory.create4(builder.restClientModule, this.applicationContextProvider, this.clientComponentProvider));
            this.serviceComponentFactory = DependencyProvider.of(ServiceComponentFactory.create(builder.serviceModule, this.retrofitServiceFactory, this.clientFactory3));
            this.clientProviderFactory = DependencyProvider
                    .of(ClientProviderFactory.create(builder.controllerModule, this.applicationContextProvider, this.secureStorageProvider, this.providerFactory,
                            this.serviceComponentFactory, this.keyProviderFactory,
                            this.storeProviderFactory, this.storageFactory, this.modelFactory));
            this.apiServiceProvider = DependencyProvider.of(ApiServiceProvider.create2(builder.restClientModule, this.applicationContextProvider, this.clientComponentProvider));
            this.apiComponentFactory = DependencyProvider.of(ApiComponentFactory.create(builder.serviceModule, this.apiServiceProvider));
            this.prefsStorageFactory = DependencyProvider.of(PrefsStorageFactory.create(builder.storageModule, this.contextProvider));
            this.clientModuleProvider = DependencyProvider
                    .of(ClientModuleProvider.create(builder.controllerModule, this.contextProvider, this.modelFactory, this.clientFactory3, this.apiComponentFactory,
                            this.dependencyFactory2, this.providerFactory,
                            this.prefsStorageFactory, this.secretProvider));
            // Receives eight of the providers, so it can only be created once all of them are
            // assigned.
            this.rootComponent = ClientModuleProvider2.create(this.contextProvider, this.applicationContextProvider, this.clientFactory, this.clientProviderFactory,
                    this.clientModuleProvider, this.clientComponentProvider, this.sessionFactory,
                    this.mobileClientFactory);
            // The injector comes last because it wraps rootComponent; inject() depends on it.
            this.injector = MirovelClientInjector.create(this.rootComponent);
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
