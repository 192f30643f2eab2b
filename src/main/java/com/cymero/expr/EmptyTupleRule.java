/*
 * Grammar rule whose apply delegates directly to the parser's parseEmptyTuple method.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

class EmptyTupleRule extends ExprRule
{

    @Override
    public Expr apply( MathParser parser )
    {
        return parser.parseEmptyTuple();
    }
}
