/*
 * Comparison used by RelationalExpr, giving 1 for true and 0 for false.
 */
package com.c.a.expr;

interface RelationOp {

	double evaluate(double d, double d1);

	double evaluateRelation(RelationalExpr relationalexpr);
}
