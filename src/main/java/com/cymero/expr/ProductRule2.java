/*
 * Rule that parses a generator by calling parseGenerator with the prod aggregate.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

class ProductRule2 extends ExprRule
{

    @Override
    public Expr apply( MathParser parser )
    {
        return parser.parseGenerator( Aggregate.prod );
    }

}
