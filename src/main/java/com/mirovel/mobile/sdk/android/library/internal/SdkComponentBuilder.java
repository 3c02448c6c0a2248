/*
 * Collects the modules an SdkComponent is built from and creates the component. Each setter stores
 * one module and returns the builder for chaining. build fills each unset module with a default
 * instance, except the context module, which must be supplied. It then passes the builder itself
 * to SdkComponent, which reads these package-private fields. Error messages come from decode over
 * the ENCODED table.
 */
package com.mirovel.mobile.sdk.android.library.internal;

public final class SdkComponentBuilder {

    /**
     * Signed steps read only by decode; each message is a running sum over a run of these entries.
     */
    private static final byte[] ENCODED = {62, -21, 114, 34, 12, -1, 6, -15, 19, -4, -39, 34, -11, 17, -9, -7, -69, 77, 8, -2,
            1, -84, 66, 3, -69, 83, -14, 15, -14, -2, 18, -3, -9, 11, 5, -44, 34, -11, 17, -9, -7, 1, -5, 3, -17, 6, -2,
            -24, 34, -11, 17, -9, -7, -14, -2, 15, -13, 15, -33, 33, -5, 3, -13, -24, 34, -11, 17, -9, -7, -13, 14, 1,
            -43, 37, 6, -15, 13, -15, 2, 11, 4, -5, 3, -37, 34, -11, 17, -9, -7, 12, -1, 6, -15, 19, -4, -39, 34, -11,
            17, -9, -7, 2, -3, 7, -13, -5, 1, 13, -37, 34, -11, 17, -9, -7, -13, 14, 1, -49, 41, -3, -4, 9, 6, -39, 34,
            -11, 17, -9, -7, 12, -1, 6, -2, -3, -3, 0, -7, 13, -37, 34, -11, 17, -9, -7, -14, 13, 4, -13, -6, 2, -24,
            34, -11, 17, -9, -7, 2, -11, 1, 7, -31, 34, -11, 17, -9, -7};
    /**
     * Masked with constants to produce some decode arguments; because it is a non-final static,
     * changing it changes those messages.
     */
    private static int stringKey = 185;

    /**
     * Package-private so SdkComponent can read them; after a successful build none of them is
     * null.
     */
    ContextModule contextModule;
    ModelModule modelModule;
    ProviderModule providerModule;
    RestClientModule restClientModule;
    RestInterceptorModule restInterceptorModule;
    SecretStoreModule secretStoreModule;
    SecurityModule securityModule;
    ServiceModule serviceModule;
    ControllerModule controllerModule;
    StorageModule storageModule;

    SdkComponentBuilder() {
    }

    /**
     * The controller, service and storage defaults are assigned before the context check. A build
     * that throws therefore still leaves them set on this builder, and a later build reuses them.
     */
    public ClientComponent build() {
        if (this.controllerModule == null) {
            this.controllerModule = new ControllerModule();
        }

        if (this.serviceModule == null) {
            this.serviceModule = new ServiceModule();
        }

        if (this.storageModule == null) {
            this.storageModule = new StorageModule();
        }

        // The context module has no default: without it, build throws IllegalStateException and no
        // component is created.
        if (this.contextModule == null) {
            final byte length = ENCODED[70];
            throw new IllegalStateException(decode((short) ENCODED[5], length, (byte) (length + 2)));
        } else {
            if (this.modelModule == null) {
                this.modelModule = new ModelModule();
            }

            if (this.restClientModule == null) {
                this.restClientModule = new RestClientModule();
            }

            if (this.restInterceptorModule == null) {
                this.restInterceptorModule = new RestInterceptorModule();
            }

            if (this.securityModule == null) {
                this.securityModule = new SecurityModule();
            }

            if (this.providerModule == null) {
                this.providerModule = new ProviderModule();
            }

            if (this.secretStoreModule == null) {
                this.secretStoreModule = new SecretStoreModule();
            }

            // The byte argument only selects the package-private constructor; its value is not
            // used.
            return new SdkComponent(this, (byte) 0);
        }
    }

    /**
     * As with every setter here, a null module throws NullPointerException with a decoded message.
     * Otherwise it replaces any earlier value and returns this.
     */
    public SdkComponentBuilder controllerModule(final ControllerModule controllerModule) {
        if (controllerModule == null) {
            throw new NullPointerException(decode(124, ENCODED[34], (byte) (stringKey & 0x54)));
        } else {
            this.controllerModule = controllerModule;
            return this;
        }
    }

    public SdkComponentBuilder serviceModule(final ServiceModule serviceModule) {
        if (serviceModule == null) {
            throw new NullPointerException(decode(139, ENCODED[78], ENCODED[135]));
        } else {
            this.serviceModule = serviceModule;
            return this;
        }
    }

    public SdkComponentBuilder storageModule(final StorageModule storageModule) {
        if (storageModule == null) {
            throw new NullPointerException(decode((short) (ENCODED[73] - 1), ENCODED[78], ENCODED[135]));
        } else {
            this.storageModule = storageModule;
            return this;
        }
    }

    public SdkComponentBuilder contextModule(final ContextModule contextModule) {
        if (contextModule == null) {
            throw new NullPointerException(decode((short) -ENCODED[21], ENCODED[78], (byte) (stringKey & 0x54)));
        } else {
            this.contextModule = contextModule;
            return this;
        }
    }

    public SdkComponentBuilder modelModule(final ModelModule modelModule) {
        if (modelModule == null) {
            throw new NullPointerException(decode(151, ENCODED[135], ENCODED[6]));
        } else {
            this.modelModule = modelModule;
            return this;
        }
    }

    public SdkComponentBuilder restClientModule(final RestClientModule restClientModule) {
        if (restClientModule == null) {
            throw new NullPointerException(decode(109, ENCODED[34], ENCODED[20]));
        } else {
            this.restClientModule = restClientModule;
            return this;
        }
    }

    public SdkComponentBuilder restInterceptorModule(final RestInterceptorModule restInterceptorModule) {
        if (restInterceptorModule == null) {
            throw new NullPointerException(decode(64, (byte) (ENCODED[33] - 1), ENCODED[20]));
        } else {
            this.restInterceptorModule = restInterceptorModule;
            return this;
        }
    }

    public SdkComponentBuilder securityModule(final SecurityModule securityModule) {
        if (securityModule == null) {
            throw new NullPointerException(decode(23, ENCODED[23], ENCODED[135]));
        } else {
            this.securityModule = securityModule;
            return this;
        }
    }

    public SdkComponentBuilder providerModule(final ProviderModule providerModule) {
        if (providerModule == null) {
            final byte length = ENCODED[23];
            throw new NullPointerException(decode(96, length, length));
        } else {
            this.providerModule = providerModule;
            return this;
        }
    }

    public SdkComponentBuilder secretStoreModule(final SecretStoreModule secretStoreModule) {
        if (secretStoreModule == null) {
            throw new NullPointerException(decode((short) (stringKey & 0x74), ENCODED[6], ENCODED[135]));
        } else {
            this.secretStoreModule = secretStoreModule;
            return this;
        }
    }

    /**
     * Builds length + 11 characters starting from 115 - start. The index is advanced before each
     * read, so the first step used is ENCODED[offset + 5]. Each byte becomes a char with a zero
     * high byte, and intern returns one shared instance per message.
     */
    private static String decode(final int offset, final int length, final byte start) {
        final byte[] encoded = ENCODED;
        int value = 115 - start;
        int index = offset + 4;
        final byte[] chars = new byte[length + 11];
        if (encoded == null) {
            value = index + value;
        }
        for (int pos = 0; ; pos++) {
            chars[pos] = (byte) value;
            if (pos == chars.length - 1) {
                return new String(chars, 0).intern();
            }
            index++;
            value += encoded[index];
        }
    }
}
