/*
 * Base for rule test suites. A subclass implements runTests, which passes problem and answer
 * strings to runCase along with a RewriteRule fetched by name through getTest. runCase parses both
 * strings with the shared parser and uses the shared context to pull out a replacement. It then
 * runs the rule and records the case as passed, benign (the result prints the same as the problem)
 * or fatal. runAll resets the counters, times the run and reports totals through the reporter.
 */
package com.cymero.expr;

import com.c.a.expr.EvalMode;
import com.c.a.expr.Expr;
import com.c.a.expr.ExpressionHolder;
import com.c.a.expr.FormulaWrapper;
import com.c.a.expr.Rewrites;

import java.util.Hashtable;

public abstract class RuleTester
{

    /**
     * Receives every message and error; it must be set before runAll or runCase, because both call
     * it without a null check.
     */
    protected StatusListener   reporter;
    protected MathParser       engine       = new MathParser();
    /**
     * runCase overwrites this holder's expression before each parse, so cases that share it must
     * not run concurrently.
     */
    protected ExpressionHolder context      = new ExpressionHolder( null );
    /**
     * Listeners are notified with this tester at the start of each case, before any parsing
     * happens.
     */
    public com.book.core.Notifier      log          = new com.book.core.Notifier();

    /**
     * Built during field initialisation, after engine and context exist, so every test receives
     * this tester before any subclass constructor runs.
     */
    private Hashtable          tests        = createTests();

    /**
     * All four counters are reset by runAll. passed + fatal + benign equals testCount only when
     * every case parses, because a parse error returns after testCount has already been
     * incremented.
     */
    protected int              testCount;
    protected int              passedCount;
    protected int              fatalCount;
    protected int              benignCount;

    /**
     * Only read through getRuleLimit; it stays 0 unless a subclass assigns it.
     */
    protected int              ruleLimit;

    /**
     * Holds the start time while runTests runs, and the elapsed duration afterwards.
     */
    protected long             elapsedNanos;

    /**
     * When true, every case prints the problem and its result; when false, only failures are
     * printed.
     */
    protected boolean          verbose;

    // private methods

    private Hashtable createTests()
    {
        // Keys are the names used by getTest, while the constructor's string is the name printed
        // on failure; for example, key simplifySelection prints as "simplify selection".
        Hashtable tests = new Hashtable();
        tests.put( "simplify", new SimplifyTest( this, "simplify" ) );
        tests.put( "integrate", new IntegrateTest( this, "integrate" ) );
        tests.put( "simplifySelection", new SimplifySelectionTest( this,
                "simplify selection" ) );
        tests.put( "moveLeft", new MoveLeftTest( this, "moveleft" ) );
        tests.put( "moveRight", new MoveRightTest( this, "moveright" ) );
        tests.put( "factor", new FactorTest( this, "factor" ) );
        tests.put( "straighten", new StraightenTest( this, "straighten" ) );
        tests.put( "distribute", new SubstitutionRule( this, this, "distribute" ) );
        return tests;
    }

    // Public Methods

    public int getRuleLimit()
    {
        return ruleLimit;
    }

    RewriteRule getTest( String name )
    {
        // Returns null for an unknown name, and runCase would then throw NullPointerException when
        // it calls apply.
        return (RewriteRule)tests.get( name );
    }

    protected void runCase( String problem, String answer, RewriteRule testCase )
    {
        Expr problemExpr = null;
        Expr answerExpr = null;
        // Counted before parsing, so a case whose text fails to parse adds to testCount but to no
        // outcome.
        testCount += 1;
        log.notifyListeners( this );
        Expr replacement;
        try
        {
            // parseExpression can throw EvalException without declaring it
            if( false ) throw (EvalException)null;
            Expr term = engine.parseExpression( problem );
            // extractInner places the replacement found in the parsed problem into context, and
            // replaceInPlace then builds the problem; whatever context.expression holds afterwards
            // becomes the replacement handed to the test.
            context.expression = Rewrites.extractInner( term );
            problemExpr = term.replaceInPlace( context );
            replacement = context.expression;
        }
        catch( EvalException e )
        {
            reporter.showMessage( problem + ": " + e.getMessage() );
            return;
        }
        try
        {
            if( false ) throw (EvalException)null;
            Expr term = engine.parseExpression( answer );
            // Cleared so the answer is rewritten without the problem's replacement.
            context.expression = null;
            answerExpr = term.replaceInPlace( context );
        }
        catch( EvalException e )
        {
            reporter.showMessage( answer + ": " + e.getMessage() );
            return;
        }
        // Formula wrappers are reduced to their first child, so the test and the comparison both
        // see the bare expression.
        if( problemExpr instanceof FormulaWrapper )
        {
            problemExpr = problemExpr.child( 0 );
        }
        if( answerExpr instanceof FormulaWrapper )
        {
            answerExpr = answerExpr.child( 0 );
        }
        // Captured before apply, so the benign check below compares against the problem as it
        // stood before the test ran.
        String problemString = problemExpr.toString();
        boolean result = testCase.apply( problemExpr, answerExpr, replacement );
        if( verbose )
        {
            reporter.showError( problemString );
            reporter.showError( "\u2192" + testCase.match.toString() );
        }
        if( !result )
        {
            if( !verbose )
            {
                reporter.showError( testCase.name + " " + problem );
                reporter.showError( "\u2192" + testCase.match.toString() );
            }
            // A failed case whose result prints the same as the problem is benign, and any other
            // wrong result is fatal; for example, MoveLeftTest with no replacement returns the
            // problem itself and lands in the benign branch.
            if( problemString.equals( testCase.match.toString() ) )
            {
                reporter.showError( " benign: should be "
                        + answerExpr.toString() );
                benignCount += 1;
            }
            else
            {
                reporter.showError( " fatal: should be "
                        + answerExpr.toString() );
                fatalCount += 1;
            }
        }
        else
        {
            passedCount += 1;
        }
        // Status is cleared only when something was printed for this case.
        if( verbose || !result )
        {
            reporter.clearStatus();
        }
        if( Expr.evalMode == EvalMode.eval )
        {

        }
    }

    public void setVerbose( boolean verbose )
    {
        this.verbose = verbose;
    }

    protected abstract void runTests();

    protected void logVerbose( String message )
    {
        if( verbose )
        {
            reporter.showMessage( message );
        }
    }

    public void runAll()
    {
        testCount = 0;
        passedCount = 0;
        fatalCount = 0;
        benignCount = 0;
        // Starts as the start timestamp and becomes the elapsed time once runTests returns.
        elapsedNanos = System.nanoTime();
        runTests();
        elapsedNanos = System.nanoTime() - elapsedNanos;
        // The guard avoids division by zero when no case ran; for example, 3000000 ns over 4 tests
        // reports 750000 ns per test.
        long nanosPerTest = elapsedNanos / ( testCount == 0 ? 1 : testCount );
        reporter.showMessage( "run time : "
                + com.book.core.DurationFormatter.format( elapsedNanos )
                + " (" + com.book.core.DurationFormatter.format( nanosPerTest )
                + " per test)" );
        // Cases that failed to parse show up only as the gap between the test count and the sum of
        // the other three counts.
        reporter.showMessage( testCount + " tests, " + passedCount + " passed, "
                + fatalCount + " fatal, " + benignCount + " benign" );
    }

    public int getTestCount()
    {
        return testCount;
    }
}
