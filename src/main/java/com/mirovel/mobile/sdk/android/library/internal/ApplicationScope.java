/*
 * Declares a documented marker annotation, kept at runtime and placed only on other annotation
 * types, with no members.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = { ElementType.ANNOTATION_TYPE })
@Retention(value = RetentionPolicy.RUNTIME)
@Documented
public @interface ApplicationScope {
}
