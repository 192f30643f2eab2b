/*
 * Grammar rule whose apply delegates directly to the parser's parseReciprocal method.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

class ReciprocalRule extends ExprRule
{

    @Override
    public Expr apply( MathParser parser )
    {
        return parser.parseReciprocal();
    }
}
