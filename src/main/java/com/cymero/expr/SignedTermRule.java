/*
 * Grammar rule whose apply delegates directly to the parser's parseSignedTerm method.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

class SignedTermRule extends ExprRule
{

    @Override
    public Expr apply( MathParser parser )
    {
        return parser.parseSignedTerm();
    }
}
