/*
 * Runtime-retained marker, allowed only on methods, giving the name of the preferences storage
 * each provider method builds.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the preferences storage a provider method builds.
 */
@Documented
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface StorageName {
    // The storage name; it has no default, so every use must supply it.
    String value();
}
