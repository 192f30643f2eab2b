/*
 * Operator fixed at relation precedence whose apply passes its own name and both operands to the
 * factory's applyNamed.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

class NamedBinaryRule extends Operator
{

    public NamedBinaryRule( String name )
    {
        super( name, Precedence.rel );
    }

    /*
     * apply - combine two operands
     */
    @Override
    Expr apply( Expr left, Expr right )
    {
        return MathParser.factory.applyNamed( name, left, right );
    }
}
