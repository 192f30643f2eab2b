package com.book.core;

/**
 * Holder of two values; fields are public and mutable, and raw uses leave them unchecked.
 */
public class Pair<A, B> {
	
	public A first;
	public B second;
	
	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}
}
