/*
 * Rewrite test that ignores the captured replacement, calls replace on the problem with the
 * problem itself, and checks the result against the answer.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

class SimplifySelectionTest extends RewriteRule
{

    SimplifySelectionTest( RuleTester tester, String name )
    {
        super( tester, name );
    }

    @Override
    public boolean apply( Expr problem, Expr answer, Expr replacement )
    {

        match = problem.replace( problem );
        return match.matches( answer );
    }
}
