package com.book.core;

/**
 * Untyped holder of two values; fields are public, mutable and unchecked.
 */
public class Pair {
	
	public Object first;
	public Object second;
	
	public Pair(Object first, Object second) {
		this.first = first;
		this.second = second;
	}
}
