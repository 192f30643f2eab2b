/*
 * Package-private interface that maps a BinaryExpr node to an expression.
 */
package com.c.a.expr;

interface Visitor {
	Expr transform(BinaryExpr node);
}
