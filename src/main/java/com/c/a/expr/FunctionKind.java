package com.c.a.expr;

/**
 * The functions a TrigFunction node can apply. The order is fixed: the six trig functions, then
 * their six inverses in the same order, so TrigFunction.complement can move six places either way,
 * then exp. Each constant's name is also the function's displayed name.
 */
public enum FunctionKind {
	sin, cos, tan, cot, sec, csc,
	arcsin, arccos, arctan, arccot, arcsec, arccsc,
	exp;
}
