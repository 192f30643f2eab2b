/*
 * Same behaviour as SignedTermRule: apply delegates to the parser's parseSignedTerm.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

class AltSignedTermRule extends ExprRule
{

    @Override
    public Expr apply( MathParser parser )
    {
        return parser.parseSignedTerm();
    }

}
