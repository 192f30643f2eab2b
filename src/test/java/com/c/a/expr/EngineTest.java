/*
 * Tests of the algebra engine, each parsing text into a tree, reading the selected node from the
 * shared holder and calling one Expr, Rewrites or helper method on it. parse must come first in
 * each step because it sets selection.expression, which the following call reads; several tests
 * parse twice and reuse the holder. evaluate switches the static Expr.evalMode to eval for one
 * call and always puts it back to symbolic, so later tests run in symbolic mode.
 */
package com.c.a.expr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.cymero.expr.MathParser;

import org.junit.Test;

/**
 * The engine's algebra jobs, each through the call its editor command makes, on text parsed by
 * MathParser. Results are checked as the user sees them (toString).
 */
public class EngineTest {
    /** The selected node, as the editor's cursor holds it. */
    private final ExpressionHolder selection = new ExpressionHolder(null);

    /**
     * Parses text as the editor does and returns the root; .{...} marks the selection, which is
     * otherwise the whole formula.
     */
    private Expr parse(String text) {
        Expr term = MathParser.getInstance().parseExpression(text);
        // extractInner yields the marked node, or null when nothing is marked, and replaceInPlace
        // gives the root to work on.
        selection.expression = Rewrites.extractInner(term);
        Expr root = term.replaceInPlace(selection);
        if (selection.expression == null)
            selection.expression = root instanceof FormulaWrapper ? root.child(0) : root;
        return root;
    }

    /** Evaluates as the editor's evaluate command does, in EvalMode.eval. */
    private Expr evaluate(Expr e) {
        Expr.evalMode = EvalMode.eval;
        try {
            return e.evaluate();
        } finally {
            Expr.evalMode = EvalMode.symbolic;
        }
    }

    @Test
    public void simplifyGathersLikeTerms() {
        Expr root = parse("x+y+y");
        // y+y folds to 2⋅y while x stays first.
        assertEquals("x+2⋅y", root.replace(selection.expression).toString());
    }

    @Test
    public void distributeExpandsProductThenSimplifyFoldsIt() {
        Expr root = parse(".{(x+1)*(x-2)}");
        root = root.removeFrom(selection.expression);
        // Each product of the expansion stays unfolded, with -2 kept as a signed factor, until the
        // content is replaced.
        assertEquals("x⋅x+x⋅-2+1⋅x+1⋅-2", root.toString());
        assertEquals("x^2-2⋅x+x-2", root.replace(root.child(0)).toString());
    }

    @Test
    public void factorTakesOutCommonPowerAndGathersLikeTerms() {
        Expr root = parse("2*x^3+x^2");
        // x^2 is the lowest power in both terms, leaving 2⋅x+1 inside; with no common power,
        // 2⋅x+3⋅x only collects to 5⋅x.
        assertEquals("x^2⋅(2⋅x+1)", root.reciprocalOf(selection.expression).toString());
        root = parse("2*x+3*x");
        assertEquals("5⋅x", root.reciprocalOf(selection.expression).toString());
    }

    @Test
    public void differentiateProductBothSides() {
        Equation root = (Equation) parse("y=.{x}*sin x");
        Rewrites.simplifySides(root, selection.expression);
        assertEquals("ɗyɗx=ɗ(x⋅sin x)ɗx", root.toString());
        // The marked x is the variable both sides are taken by; replacing the right side applies
        // the product rule, giving sin x+x⋅cos x.
        assertEquals("ɗyɗx=sin x+x⋅cos x", root.replace(root.right).toString());
    }

    @Test
    public void differentiateCompositeByChainRule() {
        Expr root = parse("ɗsin(x^2)ɗx");
        // Outer cos of x^2 times the inner derivative 2⋅x.
        assertEquals("cos (x^2)⋅(2⋅x)", root.replace(selection.expression).toString());
    }

    @Test
    public void integratePolynomialBothSides() {
        Equation root = (Equation) parse("y=3*.{x}^2+2*x");
        // Given x, both sides become integrals over x; the first replace integrates term by term
        // and the second cancels 3/3 and 2/2.
        Rewrites.negateSides(root, selection.expression);
        assertEquals("∫y ɗx=∫3⋅x^2+2⋅x ɗx", root.toString());
        root.replace(root.right);
        assertEquals("∫y ɗx=3⋅(x^3/3)+2⋅(x^2/2)", root.toString());
        assertEquals("∫y ɗx=x^3+x^2", root.replace(root.right).toString());
    }

    @Test
    public void isolateVariableWithNegativeCoefficient() {
        Expr root = parse("3-2*.{x}=7");
        // 3-2x=7 gives -2x=4, so x=-2.
        assertEquals("x=-2", Rewrites.rewriteRelation(root, selection.expression).toString());
    }

    @Test
    public void polynomialDivisionWithAndWithoutRemainder() {
        parse("(x^2+3*x+2)/(x+1)");
        PolyDivider exact = new PolyDivider();
        // null means valid; x^2+3x+2 splits as (x+1)(x+2), so the division is exact.
        assertNull(exact.validateDivision(selection.expression));
        assertEquals("(x+1)⋅(x+2)/(x+1)", exact.buildResult().toString());

        parse("x^2+1");
        PolyDivider rest = new PolyDivider();
        // Arguments run left to right, so the copy of x^2+1 is taken before parse("x+1")
        // overwrites the selection.
        assertNull(rest.validateDivision(Expr.factory.fractionLayout(selection.expression.copy(), parse("x+1").child(0))));
        // x^2+1=(x+1)(x-1)+2: quotient x-1, remainder 2.
        assertEquals("(x+1)⋅(x-1)+2", rest.divide().toString());
    }

    @Test
    public void polynomialDivisionRejectsMixedVariablesAndConstantDivisor() {
        parse("x^2/(y+1)");
        // Validation returns the error text instead of throwing; a constant numerator has lower
        // degree than x+1, so 5/(x+1) is refused.
        assertEquals("x^2/(y+1): top and bottom veriables to not match", new PolyDivider().validateDivision(selection.expression));
        parse("5/(x+1)");
        assertEquals("5/(x+1): degree of denominator larger than enumerator", new PolyDivider().validateDivision(selection.expression));
    }

    @Test
    public void quadraticFormulaFactorsTheSelectedSide() {
        Expr root = parse(".{x^2-5*x+6}=0");
        Rewrites.visitAll(root, selection.expression);
        // With a=1, b=-5, c=6 the discriminant is 25-24=1; evaluating gives (5±1)/2, the roots 3
        // and 2.
        assertEquals("(x-(5+√1)/2)⋅(x-(5-√1)/2)=0", root.toString());
        assertEquals("(x-3)⋅(x-2)=0", evaluate(root).toString());
    }

    @Test
    public void completeTheSquare() {
        Expr root = parse("x^2+4*x+1");
        QuadraticChecker checker = new QuadraticChecker();
        assertNull(checker.validateQuadratic(selection.expression));
        root = root.substitute(selection.expression, checker.buildFormula());
        // With a=1, b=4, c=1 the formula is (x+4/2)^2+(1-16/4), which folds to (x+2)^2-3.
        assertEquals("1⋅(x+4/(2⋅1))^2+(1-4^2/(4⋅1))", root.toString());
        assertEquals("(x+2)^2-3", root.replace(root.child(0)).toString());
        parse("x^3+1");
        // A cubic is refused with a message, not an exception.
        assertEquals("must be quadratic", new QuadraticChecker().validateQuadratic(selection.expression));
    }

    @Test
    public void rowReduceSmallMatrix() {
        parse("[(2,4,6),(1,1,1)]");
        // Row 1 halves to (1,2,3); row 2 minus it is (0,-1,-2), scaled to (0,1,2); row 1 minus
        // twice that gives (1,0,-1).
        assertEquals("[(1,0,-1),(0,1,2)]", ((Matrix) selection.expression).rowReduce().toString());
        parse("[(1,2),(2,4)]");
        // The second row is twice the first, so it reduces to zeros.
        assertEquals("[(1,2),(0,0)]", ((Matrix) selection.expression).rowReduce().toString());
    }

    @Test
    public void partialFractionsOnePerFactor() {
        parse("(3*x+5)/((x+1)*(x-2))");
        DivisionBuilder builder = new DivisionBuilder();
        assertNull(builder.checkDivisor(selection.expression));
        // Each linear factor gets one unknown numerator.
        assertEquals("(3⋅x+5)/((x+1)⋅(x-2))=A/(x+1)+B/(x-2)", builder.toExpression().toString());
        parse("1/(x^2*(x+1))");
        builder = new DivisionBuilder();
        assertNull(builder.checkDivisor(selection.expression));
        // The squared x gets a linear numerator A⋅x+B over x^2.
        assertEquals("1/(x^2⋅(x+1))=(A⋅x+B)/x^2+C/(x+1)", builder.toExpression().toString());
    }

    @Test
    public void evaluateNumericExpression() {
        assertEquals("6.5", evaluate(parse("(1+2)^2/3+7/2")).toString());
        assertEquals("2", evaluate(parse("2.5!")).toString());
        // a condition on an unknown decides no branch
        assertEquals("x>0?5:7", evaluate(parse("x>0?5:7")).toString());
    }

    @Test
    public void notOfZeroIsOneInEachForm() {
        parse("¬0");
        // expand runs on a copy, leaving the selected node itself for derive; both give 1.
        assertEquals("1 1", selection.expression.copy().expand() + " " + selection.expression.derive());
    }

    @Test
    public void transposeFollowsAReplacedEntry() {
        Expr root = parse("[(.{1+1},2),(3,4)]ʈ");
        IndexedExpr t = (IndexedExpr) root.child(0);
        assertEquals("1+1", t.getEntry(0, 0).toString());
        ((Expr) t).replace(selection.expression);
        // Entry (1,0) of the transpose is the original (0,1) entry, 2, so both read 2 once the
        // marked 1+1 is replaced by its value.
        assertEquals("2 2", t.getEntry(0, 0) + " " + t.getEntry(1, 0));
    }

    @Test(timeout = 10000)
    public void sumWithANegativeStepEnds() {
        Expr root = parse("∑1,3,-1,i ɗi");
        // Counting from 1 to 3 with step -1 adds nothing, giving 0; the timeout fails the test if
        // the sum loops instead of ending.
        assertEquals(0.0, root.value(), 0.0);
        assertEquals("1", root.removeFrom(root).toString());
    }

    @Test
    public void divisionByZeroIsReportedAndNotFolded() {
        try {
            evaluate(parse("3/(2-2)"));
            fail("division by zero evaluated");
        } catch (ArithmeticException expected) {
            assertEquals("division by zero", expected.getMessage());
        }
        Expr root = parse("0/0");
        // Symbolic replacement leaves 0/0 as written rather than folding it.
        assertEquals("0/0", root.replace(selection.expression).toString());
    }

    @Test
    public void setUnionAndIntersection() {
        Expr root = parse("{1,2}∪{2,3}");
        assertEquals("{1,2,3}", root.replace(selection.expression).toString());
        root = parse("{1,2,3}∩{2,3,4}");
        assertEquals("{2,3}", root.replace(selection.expression).toString());
    }

    @Test
    public void fractionsAddExactly() {
        Expr root = parse("1/2+3/4");
        // 1/2+3/4 is 2/4+3/4=5/4; 2/3-(a-1/3) is 2/3+1/3-a=1-a.
        assertEquals("5/4", root.replace(selection.expression).toString());
        root = parse("2/3-(a-1/3)");
        assertEquals("1-a", root.replace(selection.expression).toString());
    }

    @Test
    public void quotientOfPowersSubtractsExponents() {
        Expr root = parse("a*c^5/c^2");
        // c^5/c^2 becomes c^(5-2).
        assertEquals("a⋅c^3", root.replace(selection.expression).toString());
    }

    @Test
    public void moveAcrossEqualsTurnsReciprocalIntoFactor() {
        Expr root = parse("a=.{1/b}*c");
        // The marked 1/b crosses the equals sign and becomes a factor b on the other side.
        assertEquals("a⋅b=c", root.replaceRef(selection).toString());
        root = parse("a*.{1/b}=c");
        assertEquals("a=b⋅c", root.replaceNode(selection).toString());
    }

    @Test
    public void moveRightIntoNestedSumKeepsSigns() {
        Expr root = parse(".{a}+(b+c)");
        // The marked operand moves into the nested group: under minus, b takes the sign and c is
        // subtracted, and a subtracted exponent turns into division by a^c.
        assertEquals("b+(a+c)", root.replaceNode(selection).toString());
        root = parse(".{a}-(b+c)");
        assertEquals("-b+(a-c)", root.replaceNode(selection).toString());
        root = parse(".{a}*(b*c)");
        assertEquals("b⋅(a⋅c)", root.replaceNode(selection).toString());
        root = parse("a^(b-.{c})");
        assertEquals("a^b/a^c", root.replaceNode(selection).toString());
        root = parse("a/(b*.{c})=d");
        assertEquals("a/b=c⋅d", root.replaceNode(selection).toString());
    }

    @Test
    public void distributeLogarithmOfProductAndPower() {
        Expr root = parse(".{ln(x*y)}");
        // The log of a product splits into a sum; the log of a power becomes a product.
        assertEquals("ln(x)+ln(y)", root.removeFrom(selection.expression).toString());
        root = parse(".{ln(x^y)}");
        assertEquals("y⋅ln(x)", root.removeFrom(selection.expression).toString());
    }
}
