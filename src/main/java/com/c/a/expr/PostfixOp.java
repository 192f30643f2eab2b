package com.c.a.expr;

/** a postfix operator.
 * 
 * @see PrefixOp
 *
 */


class PostfixOp extends PrefixOp {
    
	/**
	 * Differs from PrefixOp only in its precedence.
	 */
	public Precedence precedence() { return Precedence.postop; }

}
