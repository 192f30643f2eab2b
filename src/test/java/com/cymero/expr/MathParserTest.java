/*
 * Checks that typed text survives MathParser's round trip. check parses text, compares toString
 * with the expected printed form, then parses that form again to confirm it prints unchanged, so
 * every expected string must itself be valid input. error expects parsing to throw an
 * EvalException and returns its message; it fails the case if parsing succeeds or another
 * exception type is thrown. The cases cover numbers, operators and precedence, implicit products,
 * functions, bracketed forms, calculus, sets, relations, rules and error messages, and the last
 * case runs the shared AlgebraRuleSuite.
 */
package com.cymero.expr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.c.a.expr.Equation;
import com.c.a.expr.Expr;
import com.c.a.expr.FormulaWrapper;
import com.c.a.expr.FunctionDefinition;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Typed text through MathParser to the expression the user sees (toString), which reads back the same. */
public class MathParserTest {
    /**
     * One shared parser, taken from the singleton accessor, serves every case.
     */
    static final MathParser parser = MathParser.getInstance();

    /** Parses text, checks the printed result, and that the printed result parses to itself. */
    static Expr check(String text, String shown) {
        Expr e = parser.parseExpression(text);
        // The typed text is the assertion message, so a failure names its input.
        assertEquals(text, shown, e.toString());
        // Parsing the printed form must print it unchanged, so printed expressions can be typed
        // back in.
        assertEquals("read back " + shown, shown, parser.parseExpression(shown).toString());
        return e;
    }

    /** The message of the EvalException that parsing text ends in. */
    static String error(String text) {
        try {
            parser.parseExpression(text);
        } catch (Exception e) {
            // Any other exception type fails here, with its text in the message.
            assertTrue(text + ": " + e, e instanceof EvalException);
            return e.getMessage();
        }
        // Reached only when parsing succeeded; fail throws, so the null below is never returned.
        fail(text + " parsed");
        return null;
    }

    @Test public void numbers() {
        check("3", "3");
        check("2.5", "2.5");
        // A leading point is printed with a zero, and a number beyond long range keeps every
        // digit.
        check(".5", "0.5");
        check("1.5e3", "1.5e3");
        check("12345678901234567890", "12345678901234567890");
    }

    @Test public void signs() {
        check("-3", "-3");
        // Repeated and mixed signs print as typed rather than simplified.
        check("--a", "--a");
        check("a+-b", "a+-b");
        check("±a+b", "±a+b");
        check("a±b", "a±b");
        // Negation takes one operand: -a^2 is (-a)^2 and -a*b is (-a)*b.
        assertEquals("-a", parser.parseStrict("-a^2").child(0).toString());
        assertEquals("-a", check("-a*b", "-a⋅b").child(0).child(0).toString());
    }

    @Test public void binaryOperatorsAndPrecedence() {
        check("a*b", "a⋅b");
        check("a×b", "a×b");
        check("a÷b", "a÷b");
        check("x$/y", "x÷y");
        check("a/b", "a/b");
        // Child paths show the grouping: after the wrapper, the sum's right operand is the whole
        // b⋅c^d, so ^ binds tighter than ⋅, and ⋅ tighter than +.
        assertEquals("b⋅c^d", check("a+b*c^d", "a+b⋅c^d").child(0).child(1).toString());
        // Subtraction groups to the left, power to the right, and a negated exponent ends at the
        // next ⋅.
        assertEquals("a-b", check("a-b-c", "a-b-c").child(0).child(0).toString());
        assertEquals("b^c", check("a^b^c", "a^b^c").child(0).child(1).toString());
        assertEquals("a^-b", check("a^-b*c", "a^-b⋅c").child(0).child(0).toString());
    }

    @Test public void implicitProducts() {
        check("2x", "2⋅x");
        check("x y", "x⋅y");
        check("2 sin x", "2⋅sin x");
        check("2(x+1)", "2⋅(x+1)");
        check("(a+b)(a-b)", "(a+b)⋅(a-b)");
        check("3√x", "3⋅√x");
        check("2π", "2⋅π");
        check("|x||y|", "|x|⋅|y|");
        // An implicit product after a division binds no tighter than the division: a/2x is
        // (a/2)⋅x.
        assertEquals("a/2", check("a/2x", "a/2⋅x").child(0).child(0).toString());
    }

    @Test public void functions() {
        check("sin(x)", "sin x");
        check("sin 2x", "sin 2⋅x");
        // sin 2x and sin(2x) print differently, so the extent of the bracket is kept.
        check("sin(2x)", "sin (2⋅x)");
        // The power of a function's value: sin x^2 is (sin x)^2, as the rule files write it.
        check("cos^2 x + sin(x)^2", "cos x^2+sin x^2");
        check("exp x", "exp x");
        // ln prints its argument in brackets, unlike sin and exp.
        check("ln x", "ln(x)");
        check("log(2,x)", "log(2,x)");
        check("root(3,x)", "root(3,x)");
        check("√(x+1)", "√(x+1)");
        check("n!", "n!");
    }

    @Test public void inverseFunctions() {
        // A function name raised to -1 is read as its inverse.
        check("sin^-1 x", "arcsin x");
        check("tan^(-1) x", "arctan x");
        check("cot^-1 x", "arccot x");
        check("arccos x", "arccos x");
        // A matrix keeps ^-1 as a power.
        check("[(1,2),(3,4)]^-1", "[(1,2),(3,4)]^-1");
    }

    @Test public void subscripts() {
        check("x_1", "x_1");
        check("x_(n+1)", "x_(n+1)");
        check("x_i_2", "x_i_2");
        check("x__2", "x__2");
        check("x_1^2", "x_1^2");
        check("x_1(t)", "x_1(t)");
    }

    @Test public void absoluteValueAndNorms() {
        check("|x-1|", "|x-1|");
        check("||x|-1|", "||x|-1|");
        check("|[(1,2),(3,4)]|", "|[(1,2),(3,4)]|");
        // # before a set reads as its size and prints with bars.
        check("#{1,2}", "|{1,2}|");
        check("‖(1,2)‖", "‖(1,2)‖");
    }

    @Test public void floorAndCeiling() {
        check("⌊x/2⌋+⌈x/2⌉", "⌊x/2⌋+⌈x/2⌉");
    }

    @Test public void sumsAndProducts() {
        check("∑1,n,i^2 ɗi", "∑1,n,i^2ɗi");
        check("$S1,n,2,i$di", "∑1,n,2,iɗi");
        check("∏1,n,(1+1/i) ɗi", "∏1,n,(1+1/i)ɗi");
        // A sum's term ends at ɗi, so the +1 after it lies outside, and the sum is bracketed in
        // print.
        check("∑1,n,i ɗi+1", "(∑1,n,iɗi)+1");
    }

    @Test public void integralsAndDerivatives() {
        check("∫x^2 ɗx", "∫x^2 ɗx");
        // $ sequences are typed forms of symbols: $i and $d print as ∫ and ɗ, just as $S, $t, $/
        // and $L do in other cases.
        check("$i x $dx+1", "∫x ɗx+1");
        check("∫0,π,sin x ɗx", "∫0,π,sin x ɗx");
        check("∫2x⋅cos(x^2) ɗ(u(x)→x^2)", "∫2⋅x⋅cos (x^2) ɗ(u(x)→x^2)");
        check("|0,1,x^2 ɗx", "|0,1,x^2 ɗx");
        check("|x^2 ɗx", "|x^2 ɗx");
        check("ɗx^2 ɗx", "ɗx^2ɗx");
        // The partial derivative's operand is bracketed in print when it is a product.
        check("∂x^2*y ∂x", "∂(x^2⋅y)∂x");
    }

    @Test public void matricesAndTuples() {
        check("[(1,2),(3,4)]", "[(1,2),(3,4)]");
        // A single bracketed list becomes a matrix of one-element tuples, each printed as (,a).
        check("[1,2]", "[(,1),(,2)]");
        check("[]", "[]");
        check("A[]", "A[]");
        check("a[1,2]", "a[1,2]");
        check("(1,2)", "(1,2)");
        check("(,a)", "(,a)");
        check("(,)", "(,)");
        check("v()", "v()");
    }

    @Test public void sets() {
        check("{1,2,3}", "{1,2,3}");
        // The empty set prints as Ø, while a name in front of braces keeps them.
        check("{}", "Ø");
        check("S{}", "S{}");
        check("A∪B∩C\\D", "A∪B∩C\\D");
        check("{x^2|x∈1,5}", "{x^2|x∈1,5}");
        check("(x^2|x∈1,10,2)", "(x^2|x∈1,10,2)");
    }

    @Test public void equationsAndRelationsComeBare() {
        // Equations come back bare, while plain expressions come in a FormulaWrapper, which
        // parseStrict leaves out.
        assertTrue(check("x+1=2", "x+1=2") instanceof Equation);
        check("a<=b", "a≤b");
        check("a!=b", "a≠b");
        check("x$Ly", "x≤y");
        check("x∈A", "x∈A");
        assertTrue(check("1+2", "1+2") instanceof FormulaWrapper);
        assertEquals("1+2", parser.parseStrict("1+2").toString());
    }

    @Test public void definitions() {
        // = with a call on the left stays an Equation; only → builds a FunctionDefinition.
        assertTrue(check("f(x)=x^2", "f(x)=x^2") instanceof Equation);
        assertTrue(check("f(x)→x^2+1", "f(x)→x^2+1") instanceof FunctionDefinition);
        check("g(x,y)→x y", "g(x,y)→x⋅y");
    }

    @Test public void logicAndChoices() {
        check("a∧b∨c", "a∧b∨c");
        check("¬a", "¬a");
        check("x>0?x:-x", "x>0?x:-x");
        check("if(x>0→x,x≤0→-x)", "if(x>0→x,x≤0→-x)");
    }

    @Test public void rules() {
        // Rules come wrapped; pattern variables ?x print as their names, which a rule reads back as patterns.
        assertTrue(check("ʈa+b→b+a", "ʈa+b→b+a") instanceof FormulaWrapper);
        check("$ta→b", "ʈa→b");
        check("ʈ?x^2→?x⋅?x,?x>0", "ʈx^2→x⋅x,x>0");
        check("ʈln(?a÷?b)→ln ?a-ln ?b", "ʈln(a÷b)→ln(a)-ln(b)");
        check("?(a+...)", "?(a+...)");
        check(".{x}+1", ".{x}+1");
    }

    @Test public void errorsEndInEvalExceptionWithMessage() {
        assertEquals("empty expression", error(" "));
        assertEquals("unbalanced bracket: expected ')' but found end of input", error("(1+2"));
        assertEquals("unbalanced bracket: unexpected ')'", error("1+2)"));
        assertEquals("unbalanced bracket: expected '⌉' but found '⌋'", error("⌈x⌋"));
        assertEquals("unexpected end of input", error("3*+"));
        assertEquals("missing operand after '⋅'", error("3*"));
        assertEquals("missing operand after '+' before ')'", error("(a+)"));
        assertEquals("missing operand before '='", error("=a"));
        assertEquals("unknown symbol '@'", error("x@y"));
        assertEquals("log needs two arguments", error("log(2)"));
        assertEquals("∑ needs lower bound, upper bound and term", error("∑1,n ɗi"));
        assertEquals("expected 'ɗ' but found end of input", error("∫x"));
        assertEquals("a rule must have the form ʈpattern→result", error("ʈa"));
        // Failures of the nodes built and of the stack end the same way.
        assertEquals("invalid manifest function T_foo(x)", error("ʈ?x→T_foo(x)"));
        // Brackets one hundred thousand deep go past the parser's nesting limit.
        assertEquals("expression nested too deeply", error("(".repeat(100000) + "x"));
    }

    @Test public void everyRegressionCaseParses() {
        List<String> messages = new ArrayList<>();
        // Only messages are recorded; errors and clears are ignored.
        AlgebraRuleSuite suite = new AlgebraRuleSuite(new StatusListener() {
            public void clearStatus() { }
            public void showMessage(String message) { messages.add(message); }
            public void showError(String message) { }
        });
        suite.runAll();
        // A case whose problem or answer fails to parse shows "<text>: <message>" before the
        // closing run time and tally.
        assertEquals(messages.toString(), 2, messages.size());
        assertTrue(messages.get(1), suite.getTestCount() > 200);
    }
}
