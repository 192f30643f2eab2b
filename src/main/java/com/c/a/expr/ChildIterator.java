/*
 * Steps through a container's operands by position. It is both the Iterable and its own Iterator,
 * so each instance can be walked only once.
 */
package com.c.a.expr;

import java.util.Iterator;

class ChildIterator implements Iterable, Iterator {

	private int position = 0;
	private ExprContainer source;

	public ChildIterator(ExprContainer source) {
		this.source = source;
	}
	public Expr nextOperand() {		
		return source.getOperand(position++);
	}

	@Override
	public boolean hasNext() {
		return position < source.getSize();
	}

	@Override
	public Iterator iterator() {
		return this;
	}

	@Override
	public Object next() {
		return nextOperand();
	}
	@Override
	public void remove(){}
}
