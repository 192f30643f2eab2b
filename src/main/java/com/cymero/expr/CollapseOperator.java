/*
 * Binary operator whose apply builds its result by passing both operands, left first, to the
 * shared factory's collapsePair.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

class CollapseOperator extends Operator
{

    CollapseOperator( String name, Precedence precedence )
    {
        super( name, precedence );
    }

    /*
     * apply - combine two operands
     */

    @Override
    Expr apply( Expr left, Expr right )
    {
        return MathParser.factory.collapsePair( left, right );
    }
}
