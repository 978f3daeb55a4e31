/*
 * A singly linked list of header name/value pairs, edited only through static helpers. Each helper
 * takes the current head and returns the head that results, so callers must store the returned
 * node; removing the first node changes it. Names are matched case-sensitively.
 */
package com.bravovio.web;

class HeaderNode {

	public String name;

	public String value;

	public HeaderNode next;

	public HeaderNode(String name, String value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * Unlinks only the first node whose name matches. A null name or no match returns the head
	 * unchanged.
	 */
	public static HeaderNode removeHeader(HeaderNode nodeHead, String name) {
		if (name != null) {
			HeaderNode lastNode = null;
			HeaderNode node = nodeHead;
			while (node != null) {
				if (name.equals(node.name)) {
					if (lastNode == null) {
						nodeHead = node.next;
					} else {
						lastNode.next = node.next;
					}
					break;
				} else {
					lastNode = node;
					node = node.next;
				}
			}
		}

		return nodeHead;
	}

	/**
	 * Overwrites the value of the first node with this name, otherwise appends a new node at the
	 * tail. A null name or value leaves the list untouched.
	 */
	public static HeaderNode putHeader(HeaderNode nodeHead, String name, String value) {
		if (name != null && value != null) {
			if (nodeHead == null) {
				nodeHead = new HeaderNode(name, value);
			} else {
				HeaderNode lastNode = nodeHead;
				HeaderNode node = nodeHead;
				while (node != null) {
					if (name.equals(node.name)) {
						node.value = value;
						return nodeHead;
					} else {
						lastNode = node;
						node = node.next;
					}
				}

				lastNode.next = new HeaderNode(name, value);
			}
		}

		return nodeHead;
	}

}
