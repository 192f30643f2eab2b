package com.cymero.expr;

import com.c.a.expr.Expr;

/**
 * Binary operator; combining two operands is delegated to factory.product.
 */
class CombineProductsOperator extends Operator
{

    CombineProductsOperator( String name, Precedence precedence )
    {
        super( name, precedence );
    }

    /*
     * apply - combine two operands
     */
    @Override
    Expr apply( Expr left, Expr right )
    {
        return MathParser.factory.product( left, right );
    }
}
