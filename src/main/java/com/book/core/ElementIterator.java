/*
 * Walks the direct child elements of one parent that carry a given tag name, keeping the next
 * match looked up ahead; it is its own Iterator, so each instance supports only one pass.
 */
package com.book.core;

import java.util.Iterator;

import org.w3c.dom.Element;

public class ElementIterator implements Iterable, Iterator {
	
	private String name;
	private Element current;
	
	public ElementIterator(Element parent, String name) {
		current = XmlUtils.firstChildNamed(parent, name);
		this.name = name;
	}
	
	public Element advance() {
		Element result = this.current;
		current = XmlUtils.nextSiblingNamed(current, name);
		return result;
	}

	@Override
	public boolean hasNext() {
		return current != null;
	}

	@Override
	public Iterator iterator() {
		return this;
	}

	@Override
	public Object next() {
		return advance();
	}

	@Override
	public void remove() {
	}
}
