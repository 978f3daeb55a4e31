/*
 * Runtime type annotation holding a maximum cache age in seconds, defaulting to 3600, or one hour.
 */
package com.bravovio.web.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CacheDuration {

	int maxAgeSeconds() default 1 * 60 * 60; // second
}
