/*
 * Where a book's source is read from: file system or bundled assets.
 */
package com.book.core;

public enum BookSource {
	file, asset
}
