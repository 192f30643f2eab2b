/*
 * Checked exception carrying only a message; RuleTester catches it to report unparsable case text.
 */
package com.cymero.expr;

public class EvalException extends Exception
{
    public EvalException( String message )
    {
        super( message );
    }
}
