package com.bravovio.web;

/**
 * How the next page is asked for: by page number, or by the id of the last item held.
 */
public enum PagingMode {
	PAGING,
	MAX_ID
}
