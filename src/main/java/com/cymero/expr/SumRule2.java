/*
 * Rule that parses a generator by calling parseGenerator with the sum aggregate.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

class SumRule2 extends ExprRule
{

    @Override
    public Expr apply( MathParser parser )
    {
        return parser.parseGenerator( Aggregate.sum );
    }
}
