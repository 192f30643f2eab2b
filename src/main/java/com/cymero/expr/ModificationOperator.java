/*
 * Binary operator whose apply builds its result by passing both operands, left first, to the
 * shared factory's applyModification method.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

class ModificationOperator extends Operator
{

    ModificationOperator( String name, Precedence precedence )
    {
        super( name, precedence );
    }

    /*
     * apply - combine two operands
     */
    @Override
    Expr apply( Expr left, Expr right )
    {
        return MathParser.factory.applyModification( left, right );
    }
}
