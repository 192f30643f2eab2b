/*
 * Rewrite test that calls replace on the problem, using the problem itself when no replacement was
 * captured, and then checks the result against the answer.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

class IntegrateTest extends RewriteRule
{

    IntegrateTest( RuleTester tester, String name )
    {
        super( tester, name );
    }

    @Override
    public boolean apply( Expr problem, Expr answer, Expr replacement )
    {
        match = problem.replace( replacement == null ? problem : replacement );
        return match.matches( answer );
    }
}
