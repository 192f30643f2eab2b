package com.cymero.expr;

import com.c.a.expr.Expr;

class FactorTest extends RewriteRule
{

    FactorTest( RuleTester tester, String name )
    {
        super( tester, name );
    }

    /*
     * apply - apply the test and compare to the answer
     */

    @Override
    boolean apply( Expr problem, Expr answer, Expr replacement )
    {
        // reciprocalOf falls back to the whole problem when no replacement was extracted.
        match = problem.reciprocalOf( replacement == null ? problem
                : replacement );
        return match.matches( answer );
    }
}
