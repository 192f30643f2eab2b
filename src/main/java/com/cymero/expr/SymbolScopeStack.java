/*
 * Stack of ModelRegistry scopes searched innermost first: push adds a scope on top and pop removes
 * it. Both lookups walk from the last pushed scope down to the first and return the first hit, or
 * null when no scope has one.
 */
package com.cymero.expr;

import com.c.a.expr.DottedExpr;
import com.c.a.expr.ExprFilter;
import com.c.a.expr.FunctionDefinition;
import com.c.a.expr.Variable;

import java.util.ArrayList;

public class SymbolScopeStack {

ArrayList scopes;
public SymbolScopeStack() {
	scopes = new ArrayList();
}


public FunctionDefinition findSymbol(Variable v) {
	// A DottedExpr is looked up by getText, and any other variable by toString.
	String s = v instanceof DottedExpr ? ((DottedExpr)v).getText() : v.toString();
	FunctionDefinition ed = null;
	int n = scopes.size() - 1;
	while (n >= 0) {
		ModelRegistry em = (ModelRegistry)scopes.get(n);
		ed = em.getEntry(s);
		if (ed != null) {
			break;
		}
		n--;
	}
	return ed;
}

public FunctionDefinition findByNode(ExprFilter vn) {
	FunctionDefinition ed = null;
	int n = scopes.size() - 1;
	while (n >= 0) {
		ModelRegistry em = (ModelRegistry)scopes.get(n);
		ed = em.findMatching(vn);
		if (ed != null) {
			break;
		}
		n--;
	}
	return ed;
}

/**
 * Removes the innermost scope.
 */
public void pop() {
	// On an empty stack, remove(-1) throws IndexOutOfBoundsException.
	scopes.remove(scopes.size()-1);
}

/**
 * Adds a scope on top of the enclosing scopes.
 *
 * @param e the scope to enter
 */
public void push(ModelRegistry e) {
	scopes.add(e);
}
}
