/*
 * Rewrite test that stores the captured replacement in the owner's shared context, rewrites the
 * problem with replaceNode, and compares it to the answer rewritten in place with that same
 * context.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

class MoveRightTest extends RewriteRule
{

    MoveRightTest( RuleTester tester, String name )
    {
        super( tester, name );
    }

    /*
     * apply - apply the test and compare to the answer
     */

    @Override
    boolean apply( Expr problem, Expr answer, Expr replacement )
    {
        // With no replacement, the problem itself is kept as the match and the case fails, so
        // RuleTester sees identical text and counts it benign.
        if( replacement == null )
        {
            this.match = problem;
            return false;
        }
        else
        {
            owner.context.expression = replacement;
            this.match = problem.replaceNode( owner.context );
        }
        return match.matches( answer.replaceInPlace( owner.context ) );
    }
}
