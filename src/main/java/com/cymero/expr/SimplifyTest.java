/*
 * Rewrite test that expands the problem when no replacement was captured and otherwise calls
 * replace with that replacement, then checks the result against the answer.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

class SimplifyTest extends RewriteRule
{

    SimplifyTest( RuleTester tester, String name )
    {
        super( tester, name );
    }

    @Override
    public boolean apply( Expr problem, Expr answer, Expr replacement )
    {

        if( replacement == null )
            match = problem.expand();
        else
            match = problem.replace( replacement );
        return match.matches( answer );
    }
}
