package com.cymero.expr;

import com.c.a.expr.Expr;

class StraightenTest extends RewriteRule
{

    StraightenTest( RuleTester tester, String name )
    {
        super( tester, name );
    }

    /*
     * apply - apply the test and compare to the answer
     */

    @Override
    boolean apply( Expr problem, Expr answer, Expr replacement )
    {
        // Ignores the replacement; always calls withSign(true) on the whole problem.
        this.match = problem.withSign( true );
        return match.matches( answer );
    }
}
