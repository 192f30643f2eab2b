/*
 * Grammar rule whose apply delegates directly to the parser's parseSquare method.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

class SquareRule extends ExprRule
{

    @Override
    public Expr apply( MathParser parser )
    {
        return parser.parseSquare();
    }

}
