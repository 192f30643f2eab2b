/*
 * Grammar rule whose apply delegates directly to the parser's parseUnitConstant method.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

class UnitConstantRule extends ExprRule
{

    @Override
    public Expr apply( MathParser parser )
    {
        return parser.parseUnitConstant();
    }
}
