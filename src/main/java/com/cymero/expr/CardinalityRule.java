/*
 * Grammar rule whose apply delegates directly to the parser's parseCardinality method.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

class CardinalityRule extends ExprRule
{

    @Override
    public Expr apply( MathParser parser )
    {
        return parser.parseCardinality();
    }
}
