/*
 * Same behaviour as SquareRule: apply delegates to the parser's parseSquare method.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

class AltSquareRule extends ExprRule
{

    @Override
    public Expr apply( MathParser parser )
    {
        return parser.parseSquare();
    }
}
