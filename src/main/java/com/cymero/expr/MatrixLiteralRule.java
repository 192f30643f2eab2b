/*
 * Grammar rule whose apply delegates directly to the parser's parseMatrixLiteral method.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

class MatrixLiteralRule extends ExprRule
{

    @Override
    public Expr apply( MathParser parser )
    {
        return parser.parseMatrixLiteral();
    }
}
