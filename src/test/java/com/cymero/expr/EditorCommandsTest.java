/*
 * Drives ExpressionEditor's algebra commands the way the editor does. Each case parses typed text
 * into the root with edit, picks a node by its printed form with find, runs one command, then
 * compares the printed root, the status text and the collected error messages. The instance
 * initializer subscribes the errors list to the editor's error log and resets the class-wide
 * Fraction style before every case. edit clears errors only after the root is set, so the list
 * holds only what the command under test reports.
 */
package com.cymero.expr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.c.a.expr.DivisionStyle;
import com.c.a.expr.Equation;
import com.c.a.expr.Expr;
import com.c.a.expr.ExpressionHolder;
import com.c.a.expr.Fraction;
import com.c.a.expr.FunctionDefinition;
import com.c.a.expr.Integral2;
import com.c.a.expr.RuleSet;
import com.c.a.expr.Rewrites;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

/**
 * The editor's algebra commands as the user runs them: typed text parsed by MathParser becomes the
 * edited expression, a node of it is selected, ExpressionEditor's command runs, and the expression
 * shown (toString) and the error messages are checked.
 */
public class EditorCommandsTest {
    /**
     * A fresh editor per test method, since JUnit creates a new instance for each one; evaluate
     * replaces its engine without affecting other cases.
     */
    final ExpressionEditor ed = new ExpressionEditor();
    /**
     * Collects every object the error log hands its listeners; cases compare its toString, so one
     * message reads as "[must be quadratic]".
     */
    final List<Object> errors = new ArrayList<>();
    {
        // Registered in the instance initializer, so it is in place on each fresh editor before
        // any test method runs.
        ed.errorLog.addListener(errors::add);
        // Every Fraction.matches sets this class-wide style, and copies of fractions follow it
        // (÷ or /): start each case as the app starts.
        Fraction.mode = DivisionStyle.dup;
    }

    /** Makes text the edited expression; returns its first node shown as selected, null for none. */
    Expr edit(String text, String selected) {
        // The reason "typed" becomes the status, which exchangeSides relies on when exchange
        // changes nothing.
        ed.setRootExpression(MathParser.getInstance().parseExpression(text), "typed");
        // Cleared after setRootExpression, so any message raised while setting the root is
        // dropped.
        errors.clear();
        // With null no node is chosen, for commands that act on the whole root; otherwise the
        // first match in pre-order is returned, so "x" in "x+x=3" picks the leftmost x.
        return selected == null ? null : find(ed.getRoot(), selected);
    }

    /**
     * Searches depth-first, parent before children, comparing each node's printed form, so a
     * parent that prints the same as a child wins; returns null when nothing matches. The string
     * must use printed symbols such as ⋅, not the typed *.
     */
    static Expr find(Expr e, String shown) {
        if (e.toString().equals(shown)) return e;
        for (int i = 0; i < e.childCount(); i++) {
            Expr found = find(e.child(i), shown);
            if (found != null) return found;
        }
        return null;
    }

    @Test public void simplify() {
        // The selected 2^4 is evaluated in place, and the status names the command followed by the
        // selection's printed form.
        ed.simplify(edit("x=2^4", "2^4"));
        assertEquals("x=16", ed.getRoot().toString());
        assertEquals("simplify 2^4", ed.status);
        // With no selection, simplify still acts on the root: x+0 becomes x.
        ed.simplify(edit("x+0", null));
        assertEquals("x", ed.getRoot().toString());
    }

    @Test public void distribute() {
        ed.distribute(edit("a*(b+c)=d", "a⋅(b+c)"));
        assertEquals("a⋅b+a⋅c=d", ed.getRoot().toString());
    }

    @Test public void factor() {
        // The common factor x is taken out of the selected left side: x^2+2⋅x becomes x⋅(x+2).
        ed.factor(edit("x^2+2*x=0", "x^2+2⋅x"));
        assertEquals("x⋅(x+2)=0", ed.getRoot().toString());
        ed.factor(edit("2*x+2*y", null));
        assertEquals("2⋅(x+y)", ed.getRoot().toString());
    }

    @Test public void canonify() {
        edit("y=1+x+x^2+x", null);
        // gather takes no argument and works on the whole root, combining like terms and ordering
        // by falling degree: 1+x+x^2+x gives x^2+2⋅x+1.
        ed.gather();
        assertEquals("y=x^2+2⋅x+1", ed.getRoot().toString());
        assertEquals("gather", ed.status);
        edit("y=a-(-b)", null);
        // The double negation in a-(-b) collapses to a+b.
        ed.gather();
        assertEquals("y=a+b", ed.getRoot().toString());
        // A logical expression is minimised over its truth table.
        edit("a∧b∨a", null);
        ed.gather();
        assertEquals("a", ed.getRoot().toString());
        edit("¬a∨b∧a", null);
        ed.gather();
        assertEquals("¬a∨b", ed.getRoot().toString());
    }

    @Test public void moveTerm() {
        // Within a sum, moveLeft swaps the selected term with its left neighbour.
        ed.moveLeft(edit("a+b+c", "c"));
        assertEquals("a+c+b", ed.getRoot().toString());
        // Moving a term across the equals sign negates it: 3 leaves the left side and -3 goes in
        // front of the right side.
        ed.moveRight(edit("x+3=5", "3"));
        assertEquals("x=-3+5", ed.getRoot().toString());
        // Moving 5 out of the right side leaves 0 there and subtracts 5 on the left.
        ed.moveLeft(edit("x+3=5", "5"));
        assertEquals("x+3-5=0", ed.getRoot().toString());
        // The long moves send the term to the far end of its side rather than one place over.
        ed.moveLongLeft(edit("a+b+c=5", "c"));
        assertEquals("c+a+b=5", ed.getRoot().toString());
        ed.moveLongRight(edit("a+b+c=5", "a"));
        assertEquals("b+c+a=5", ed.getRoot().toString());
    }

    @Test public void isolate() {
        // Solving for the selected x isolates it and evaluates the other side, (7-3)/2 = 2.
        ed.solve(edit("2*x+3=7", "x"));
        assertEquals("x=2", ed.getRoot().toString());
        // Outside an equation the equation holding the selection is solved in place.
        ed.solve(edit("(2*x+3=7,y=1)", "x"));
        assertEquals("(x=2,y=1)", ed.getRoot().toString());
    }

    @Test public void differentiate() {
        ed.differentiate(edit("y=x^2", "x"));
        // Both sides are wrapped in ɗ…ɗx for the selected variable but left unevaluated; a later
        // simplify on the right side does the differentiation.
        assertEquals("ɗyɗx=ɗ(x^2)ɗx", ed.getRoot().toString());
        ed.simplify(find(ed.getRoot(), "ɗ(x^2)ɗx"));
        assertEquals("ɗyɗx=2⋅x", ed.getRoot().toString());
        // Another variable's power is a constant.
        ed.simplify(edit("z=ɗ(y^2)ɗx", "ɗ(y^2)ɗx"));
        assertEquals("z=0", ed.getRoot().toString());
        ed.differentiate(edit("f(x)→x^3", "x"));
        // On a function definition, the name gains a prime and only the body is wrapped.
        assertEquals("f’(x)→ɗ(x^3)ɗx", ed.getRoot().toString());
    }

    @Test public void integrate() {
        // Like differentiate, integrate wraps both sides in ∫…ɗx without evaluating them.
        ed.integrate(edit("y=2*x", "x"));
        assertEquals("∫y ɗx=∫2⋅x ɗx", ed.getRoot().toString());
        ed.simplify(find(ed.getRoot(), "∫2⋅x ɗx"));
        // The power rule gives x^2/2, and the constant factor 2 stays outside, unsimplified.
        assertEquals("∫y ɗx=2⋅(x^2/2)", ed.getRoot().toString());
        ed.simplify(edit("y=∫x*x ɗx", "∫x⋅x ɗx"));
        // The variable times itself integrates by the power rule to x^3/3.
        assertEquals("y=x^3/3", ed.getRoot().toString());
        // A subtracted sum keeps its signs; sin(x^2) has no elementary antiderivative.
        ed.simplify(edit("y=∫x-(x^2+x) ɗx", "∫x-(x^2+x) ɗx"));
        // Each term is integrated on its own and the results are not combined: x gives x^2/2,
        // while -(x^2+x) gives -x^3/3-x^2/2.
        assertEquals("y=x^2/2-x^3/3-x^2/2", ed.getRoot().toString());
        ed.simplify(edit("y=∫sin(x^2) ɗx", "∫sin (x^2) ɗx"));
        // When no rule applies, the integral stays exactly as it was.
        assertEquals("y=∫sin (x^2) ɗx", ed.getRoot().toString());
        ed.simplify(edit("y=∫arccsc(x) ɗx", "∫arccsc x ɗx"));
        assertEquals("y=x⋅arccsc x+ln(|x|+√(x^2-1))", ed.getRoot().toString());
        // A derivative's definition integrates back to the function.
        ed.integrate(edit("f'(x)→3*x^2", "x"));
        // Integrating a derivative definition f'(x)→… yields an equation for f(x), not a
        // definition.
        assertEquals("f(x)=∫3⋅x^2 ɗx", ed.getRoot().toString());
    }

    @Test public void uSubstitution() {
        // The selected inner x^2+1 is to become u; findIntegral locates the integral enclosing the
        // selection, which applyUSubstitution takes as its first argument.
        Expr inner = edit("∫2*x*(x^2+1)^3ɗx", "x^2+1");
        ed.applyUSubstitution(Rewrites.findIntegral(ed.getRoot(), inner), inner);
        // The integrand is divided by du/dx, here 2⋅x, and the differential records u(x)→x^2+1.
        assertEquals("∫2⋅x⋅u^3/(2⋅x) ɗ(u(x)→x^2+1)", ed.getRoot().toString());
        // simplify(null) acts on the whole root and cancels the 2⋅x factor.
        ed.simplify(null);
        assertEquals("∫u^3 ɗ(u(x)→x^2+1)", ed.getRoot().toString());
        Integral2 integral = (Integral2) ed.getRoot().child(0);
        // unsubstitute puts x^2+1 back in place of u and multiplies by its derivative, left
        // unevaluated.
        ed.unsubstitute(integral, integral.limit);
        assertEquals("∫(x^2+1)^3⋅ɗ(x^2+1)ɗx ɗx", ed.getRoot().toString());

        // With no enclosing integral, the command logs an error and leaves the root as typed.
        ed.applyUSubstitution(null, edit("x^2+1=0", "x^2+1"));
        assertEquals("x^2+1=0", ed.getRoot().toString());
        assertEquals("[selection is not a subexpression of an integral]", errors.toString());
    }

    @Test public void substitute() {
        Expr y = edit("x+y=3", "y");
        // substitute returns the equation y=2⋅x and puts 2⋅x in place of the selected y.
        assertEquals("y=2⋅x", ed.substitute(y, MathParser.getInstance().parseStrict("2*x"), false).toString());
        assertEquals("x+2⋅x=3", ed.getRoot().toString());
        // Callers pass the dialog's "all" box inverted: false replaces every equal term, true
        // only the selected one.
        ed.substitute(edit("x+x=3", "x"), MathParser.getInstance().parseStrict("y"), false);
        assertEquals("y+y=3", ed.getRoot().toString());
        ed.substitute(edit("x+x=3", "x"), MathParser.getInstance().parseStrict("y"), true);
        assertEquals("y+x=3", ed.getRoot().toString());
    }

    @Test public void transformByRule() {
        // As EditorController offers a workspace rule: on the resolved selection, applied by replaceTarget.
        Expr selected = edit("y=sin a^2+cos a^2", "sin a^2+cos a^2");
        // child(0) of the parsed wrapper is the rule; a copy of it is placed in a new
        // ExpressionHolder before it is used.
        RuleSet rule = (RuleSet) MathParser.getInstance().parseExpression("ʈsin ?x^2+cos ?x^2→1")
                .child(0).copy().replaceInPlace(new ExpressionHolder(null));
        // resolveTarget maps the selection to the node a rule should act on; applyTo returns the
        // rewrite, or null when the pattern does not match, as for y below.
        Expr result = rule.applyTo(ed.resolveTarget(selected));
        ed.clearSelection();
        assertNull(rule.applyTo(find(ed.getRoot(), "y")));
        // replaceTarget puts the result in place of the selection and builds the status from the
        // reason and the selection's printed form.
        ed.replaceTarget(selected, result, true, "transform");
        assertEquals("y=1", ed.getRoot().toString());
        assertEquals("transform sin a^2+cos a^2", ed.status);
    }

    @Test public void exchangeSides() {
        edit("x+1=y", null);
        ed.exchange();
        assertEquals("y=x+1", ed.getRoot().toString());
        edit("x<3", null);
        // An inequality is not exchanged: the root stays as it was and the status keeps the
        // "typed" set by edit.
        ed.exchange();
        assertEquals("x<3", ed.getRoot().toString());
        assertEquals("typed", ed.status);
    }

    @Test public void toDefinition() {
        // EditorController's conversions name the function with a free symbol and call these.
        MathParser parser = MathParser.getInstance();
        // An equation whose left side is a lone symbol becomes a definition named by that symbol,
        // y; otherwise the given name f is used, with the left side as the body.
        assertEquals("y(x)→x^2+1", Rewrites.simplifyOperand((Equation) parser.parseExpression("y=x^2+1"), "f").toString());
        assertEquals("f(x)→x^2+1", Rewrites.simplifyOperand((Equation) parser.parseExpression("x^2+1=0"), "f").toString());
        Expr root = parser.parseExpression("x^2+1");
        // tryEval turns a bare expression (the child of the parsed wrapper) into a definition
        // named f.
        assertEquals("f(x)→x^2+1", Rewrites.tryEval(root, "f", root.child(0)).toString());
        HashSet symbols = new HashSet();
        Rewrites.collectSymbols(symbols, parser.parseExpression("f+g⋅x"));
        // collectSymbols gathers f, g and x, so h is the first candidate not already taken.
        assertEquals("h", Rewrites.freshName(symbols, "f", "g", "h", "x"));
    }

    @Test public void evaluate() {
        ModelRegistry registry = new ModelRegistry();
        registry.putEntry((FunctionDefinition) MathParser.getInstance().parseExpression("f(x)→x^2+1"));
        registry.putEntry((FunctionDefinition) MathParser.getInstance().parseExpression("v()→(1,2,3)"));
        // Function definitions are looked up through engine; this registry makes f and v known and
        // leaves g undefined.
        ed.engine = () -> registry;
        ed.evaluate(edit("y=f(3)+2", "f(3)+2"));
        // f(3) is 3^2+1 = 10, and adding 2 gives 12.
        assertEquals("y=12", ed.getRoot().toString());
        ed.evaluate(edit("y=2*v()", "2⋅v()"));
        // The scalar multiplies each entry of v's tuple: 2⋅(1,2,3) = (2,4,6).
        assertEquals("y=(2,4,6)", ed.getRoot().toString());
        // An unknown function leaves the root unchanged and logs exactly one error.
        ed.evaluate(edit("y=g(3)", "g(3)"));
        assertEquals("y=g(3)", ed.getRoot().toString());
        assertEquals("[=g(3) is undefined]", errors.toString());
    }

    @Test public void rectify() {
        // The nested sum is flattened into a single sum.
        ed.rectify(edit("x=a+(b+c)", "a+(b+c)"));
        assertEquals("x=a+b+c", ed.getRoot().toString());
    }

    @Test public void division() {
        ed.divideOut(edit("(x^2-1)/(x-1)", null));
        // divideOut factors the numerator but leaves the cancellation as a separate step.
        assertEquals("(x-1)⋅(x+1)/(x-1)", ed.getRoot().toString());
        ed.divideOut(edit("x+1", null));
        assertEquals("[x+1: must be division]", errors.toString());

        // On success divideBy returns null and rewrites the dividend as quotient times divisor
        // plus remainder: x^2-1 divided by x-2 gives quotient x+2 and remainder 3, since
        // (x-2)(x+2) = x^2-4.
        assertNull(ed.divideBy(edit("x^2-1=0", "x^2-1"), MathParser.getInstance().parseStrict("x-2")));
        assertEquals("(x-2)⋅(x+2)+3=0", ed.getRoot().toString());
        // On failure it returns the message instead and leaves the root untouched.
        assertEquals("sin x: unacceptable for polynomial conversion",
                ed.divideBy(edit("x^2-1=0", "x^2-1"), MathParser.getInstance().parseStrict("sin x")));
        assertEquals("x^2-1=0", ed.getRoot().toString());
    }

    @Test public void quadraticFormula() {
        ed.quadratic(edit("x^2+5*x+6=0", "x^2+5⋅x+6"));
        // The formula's roots become factors, left unevaluated: with a=1, b=5 and c=6 the
        // discriminant 25-24 shows as √1.
        assertEquals("(x-(-5+√1)/2)⋅(x-(-5-√1)/2)=0", ed.getRoot().toString());
        // Complete the square.
        ed.completeSquare(edit("y=x^2+6*x+5", "x^2+6⋅x+5"));
        // The result has the form a⋅(x+b/(2a))^2+(c-b^2/(4a)) with a=1, b=6 and c=5, again
        // unevaluated.
        assertEquals("y=1⋅(x+6/(2⋅1))^2+(5-6^2/(4⋅1))", ed.getRoot().toString());
        // A cubic is rejected with an error and the root is left unchanged.
        ed.completeSquare(edit("x^3+1", null));
        assertEquals("x^3+1", ed.getRoot().toString());
        assertEquals("[must be quadratic]", errors.toString());
    }

    @Test public void rowEchelon() {
        // Row reduction of this invertible 2×2 matrix ends at the identity.
        ed.reduceRowEchelon(edit("m=[(1,2),(3,4)]", "[(1,2),(3,4)]"));
        assertEquals("m=[(1,0),(0,1)]", ed.getRoot().toString());
    }

    @Test public void splitZeroProduct() {
        edit("(x-1)*(x-2)=0", null);
        // split acts on the root and produces one equation per factor of a product equal to zero.
        ed.split();
        assertEquals("(x-1=0,x-2=0)", ed.getRoot().toString());
        assertEquals("split", ed.status);
        edit("x*y=1", null);
        // A product equal to a nonzero value is not split.
        ed.split();
        assertEquals("x⋅y=1", ed.getRoot().toString());
    }

    @Test public void partialFractions() {
        // The result is an equation with unknown numerators A and B over each linear factor; when
        // the subject is not a division, the result is null and an error is logged.
        assertEquals("1/((x-1)⋅(x-2))=A/(x-1)+B/(x-2)", ed.decomposeExpression(edit("1/((x-1)*(x-2))", null)).toString());
        assertNull(ed.decomposeExpression(edit("x+1", null)));
        assertEquals("[subject must be division]", errors.toString());
    }

    @Test public void denestRenest() {
        List<String> shown = new ArrayList<>();
        // Records the status at each published change, so the list shows the order of updates.
        ed.listeners.addListener(arg -> shown.add(ed.status));
        // Renesting a sum that was not denested publishes nothing; the recorded list has no entry
        // for it.
        ed.renest(edit("x=a+b", "a+b"));
        ed.denest(find(ed.getRoot(), "a+b"));
        // renest with null reverses the earlier denest and restores x=a+b.
        ed.renest(null);
        assertEquals("[typed, denest, renest]", shown.toString());
        assertEquals("x=a+b", ed.getRoot().toString());
    }

    @Test public void shapes() {
        // widen pads the shorter tuple with zeros up to the longer length; narrow cuts the longer
        // one down to the shorter.
        ed.widen(edit("(1,2)+(3,4,5)", null));
        assertEquals("(1,2,0)+(3,4,5)", ed.getRoot().toString());
        ed.narrow(edit("(1,2)+(3,4,5)", null));
        assertEquals("(1,2)+(3,4)", ed.getRoot().toString());
        // trim drops trailing zeros.
        ed.trim(edit("(1,2,0,0)", null));
        assertEquals("(1,2)", ed.getRoot().toString());
        // spread adds tuples of equal length entry by entry: (1+3, 2+4).
        ed.spread(edit("(1,2)+(3,4)", null));
        assertEquals("(4,6)", ed.getRoot().toString());
    }

    @Test public void protect() {
        // protect marks the selection with .{ }, and protecting the same term again removes the
        // mark.
        ed.protect(edit("x=a+b", "a+b"));
        assertEquals("x=.{a+b}", ed.getRoot().toString());
        ed.protect(find(ed.getRoot(), "a+b"));
        assertEquals("x=a+b", ed.getRoot().toString());
    }

    @Test public void conjugate() {
        // The fraction is multiplied by the conjugate over itself, (1-√2)/(1-√2), without
        // simplifying.
        ed.conjugate(edit("1/(1+√2)", null));
        assertEquals("1/(1+√2)⋅((1-√2)/(1-√2))", ed.getRoot().toString());
    }

    @Test public void modifyBothSides() {
        // The ? in the template stands for each side in turn, so both sides change alike.
        ed.applyModification(MathParser.getInstance().parseStrict("?-1"), edit("x+1=3", null));
        assertEquals("x+1-1=3-1", ed.getRoot().toString());
        ed.applyModification(MathParser.getInstance().parseStrict("2*?"), edit("x+1<3", null));
        assertEquals("2⋅(x+1)<2⋅3", ed.getRoot().toString());
        // On a bare expression the template would change the value, so it is refused with an
        // error.
        ed.applyModification(MathParser.getInstance().parseStrict("2*?"), edit("x+1", null));
        assertEquals("x+1", ed.getRoot().toString());
        assertEquals("[modification cannot be applied because it would change expression]", errors.toString());
    }

    @Test public void undoRedo() {
        // As AlgebraView does: every published step is pushed; undo and redo re-enter the text.
        UndoLog log = new UndoLog();
        // Each published step is recorded with the root text and status after it, so the log holds
        // the typed, distribute and exchange states in that order.
        ed.listeners.addListener(arg -> log.push(ed.getRoot().toString(), ed.status));
        ed.distribute(edit("a*(b+c)=d", "a⋅(b+c)"));
        ed.exchange();
        // Undo from the newest state returns the entry before it: the distributed form, with its
        // reason.
        UndoEntry entry = log.undo();
        ed.setRootExpression(MathParser.getInstance().parseExpression(entry.text), entry.reason);
        assertEquals("a⋅b+a⋅c=d", ed.getRoot().toString());
        assertEquals("distribute a⋅(b+c)", entry.reason);
        // A second undo reaches the typed text; after that there is nothing left and undo returns
        // null.
        assertEquals("a⋅(b+c)=d", log.undo().text);
        assertNull(log.undo());
        // Redo moves forward one step; pushing new text after it discards the exchange entry, so
        // redo then returns null.
        assertEquals("a⋅b+a⋅c=d", log.redo().text);
        log.push("x=1", "typed");
        assertNull(log.redo());
        // The log now holds typed, distribute and x=1.
        assertEquals(3, log.position());
    }
}
