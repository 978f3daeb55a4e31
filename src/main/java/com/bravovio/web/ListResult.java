/*
 * Request result that carries one page of items, a has-more flag, a count and an untyped extra.
 */
package com.bravovio.web;

import java.util.ArrayList;

public class ListResult<T> extends RequestResult {

	public ArrayList<T> items;

	public boolean hasMore;

	public int count;

	public Object extra;

	public ListResult(ArrayList<T> items) {
		this.items = items;
	}

}
