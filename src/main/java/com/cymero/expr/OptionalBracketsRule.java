/*
 * Grammar rule whose apply delegates directly to the parser's parseOptionalBrackets method.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

class OptionalBracketsRule extends ExprRule
{

    @Override
    public Expr apply( MathParser parser )
    {
        return parser.parseOptionalBrackets();
    }
}
