/*
 * Runtime type annotation grouping a cache age that defaults to 3600 seconds, the page and max-id
 * query key names, a paging mode defaulting to PAGING, and a limit defaulting to -1.
 */
package com.bravovio.web.annotation;

import com.bravovio.web.PagingMode;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Combines {@link CacheDuration} and {@link PagingConfig} on one bean.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PagedCacheConfig {

	int maxAgeSeconds() default 1 * 60 * 60;
	String pageKey() default "page";
	String maxIdKey() default "max_id";
	PagingMode mode() default PagingMode.PAGING;
	int limit() default -1;
}
