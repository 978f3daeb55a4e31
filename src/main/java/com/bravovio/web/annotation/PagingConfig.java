package com.bravovio.web.annotation;

import com.bravovio.web.PagingMode;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares the query keys and the paging mode used to page through one bean's list.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PagingConfig {

	String pageKey() default "page";
	String maxIdKey() default "max_id";
	/**
	 * Defaults to page-number paging. MAX_ID pages by maxIdKey instead of pageKey.
	 */
	PagingMode mode() default PagingMode.PAGING;
	int limit() default -1;
}
