/*
 * Holds the root of an expression tree and applies editing steps to it: most steps pick a node,
 * rewrite root through Expr, Rewrites or a helper class, then close the step. A shared cursor and
 * a nested/denested flag tie the steps together. resolveTarget moves the cursor through
 * root.replaceInPlace and marks the root denested. finishStep acts only when the root is denested:
 * it expands the root, marks it nested again and publishes the status. Steps that skip
 * resolveTarget set the flag to denested themselves, so that finishStep still runs. Status changes
 * reach listeners with the editor itself, and failures reach errorLog as strings.
 */
package com.cymero.expr;

import com.c.a.expr.CompositeFunction;
import com.c.a.expr.Constant;
import com.c.a.expr.DivisionBuilder;
import com.c.a.expr.Equation;
import com.c.a.expr.EvalMode;
import com.c.a.expr.Expr;
import com.c.a.expr.ExprContainer;
import com.c.a.expr.ExprException;
import com.c.a.expr.ExpressionHolder;
import com.c.a.expr.FormulaWrapper;
import com.c.a.expr.FractionLayout;
import com.c.a.expr.FunctionDefinition;
import com.c.a.expr.Integral2;
import com.c.a.expr.Matrix;
import com.c.a.expr.PatternVariable;
import com.c.a.expr.PolyDivider;
import com.c.a.expr.QuadraticChecker;
import com.c.a.expr.RelationalExpr;
import com.c.a.expr.Rewrites;
import com.c.a.expr.Solvable;
import com.book.core.IntPair;
import com.book.core.Notifier;

// Wraps an Expr AST root and provides cursor-based editing operations.
public class ExpressionEditor {
public ExpressionEditor() {
	super();
}

/**
 * Returns an equation of copies of the target and its replacement, or null when e is null. With
 * onlyThisNode only the resolved subtree is replaced, otherwise every equal term.
 */
public Expr substitute(Expr e, Expr e2, boolean onlyThisNode) {
	Equation l = null;
	if (e == null) {
        return null;
    } else {
        String statusMsg = "substitute"
                + " "
                + e.toString();

        resolveTarget(e);
        // resolveTarget may move the cursor, so the node to replace is read back from
        // cursor.expression rather than taken from e.
        Expr t = cursor.expression;

        // A Constant replacement is first bound through e.bindConstant; any other e2 is used as
        // given.
        Expr replacement = e2 instanceof Constant ? e.bindConstant((Constant)e2) : e2;
        if (onlyThisNode) {
            root = root.substitute(t, replacement);
        } else {
            root = root.replaceSubtree(t, replacement);
        }

        finishStep(statusMsg);
        l = Expr.factory.equation(e.copy(), replacement
                .copy());

    }
	return l;
}

/**
 * Rewrites root with Rewrites.applySubstitution for the integral i, expression e and new
 * differential, after denesting at i; the node that resolveTarget returns is not passed on.
 */
public void applyUSubstitution(Integral2 i, Expr e, Expr newDx) {
	// Move the cursor to the integral before rewriting it.
	resolveOperand(resolveTarget(i));
	root = Rewrites.applySubstitution(root, i, e, newDx);
	finishStep("u-substitute");
}

/**
 * Tries Rewrites.uSubstitute on the resolved operand of e unless that operand is itself an
 * Integral2. On failure the message is logged and relaxStep closes the step with status "relax".
 * The later finishStep then finds the root nested and does nothing, so the status stays "relax".
 */
@SuppressWarnings("unused")
public void applyUSubstitution(Integral2 i, Expr e) {
	Expr c = resolveOperand(resolveTarget(e));
	if (!(c instanceof Integral2)) {
		try {
			root = Rewrites.uSubstitute(root, c);
		} catch (Exception ex) {
			logError(ex.getMessage());
			relaxStep();
		}
	}
	finishStep("u-substitute");
}

/**
 * Acts only when e is the very object held in i.limit (identity, not equality); it then denests at
 * e, calls i.evaluate2() and closes the step.
 */
public void unsubstitute(Integral2 i, Expr e) {

	if (i.limit == e) {
		Expr c = resolveOperand(resolveTarget(e));
		i.evaluate2();
		finishStep("u-unsubstitute");
	}

}

public void spread(Expr e) {
	// Takes the operand of e, or of root when e is null, without moving the cursor.
	Expr child = resolveOperand(e);
	// Set by hand because resolveTarget is not called; without it finishStep would skip
	// re-expansion and the status update.
	nesting = NestingState.denested;
	root = Rewrites.combineOperands(root, child);
	finishStep("spread");
}

public void moveLongRight(Expr e) {

	// Acts only when e is non-null and root is Solvable; otherwise root, cursor and nesting are
	// untouched and no status is sent.
	if (!(e == null) && root instanceof Solvable) {
		String statusMsg = "move long right"
				+ " "
				+ e.toString();
		Expr t = resolveTarget(e);
		root = ((Solvable) root).solveRight(t);
		finishStep(statusMsg);
	}
}

public void moveLongLeft(Expr e) {

	// Same guard as moveLongRight; the rewrite uses solveLeft.
	if (!(e == null) && root instanceof Solvable) {
		String statusMsg = "move long left"
				+ " "
				+ e.toString();
		Expr t = resolveTarget(e);
		root = ((Solvable) root).solveLeft(t);
		finishStep(statusMsg);
	}
}

public void distributeLong(Expr e) {

	// Same guard as moveLongRight; the rewrite uses solveFor.
	if (!(e == null) && root instanceof Solvable) {
		String statusMsg = "distribute long" + " " + e.toString();
		Expr t = resolveTarget(e);
		root = ((Solvable) root).solveFor(t);
		finishStep(statusMsg);
	}
}

public void applyDistributeLong(Expr e) {
	if (!(e == null) && root instanceof Solvable) {
		String statusMsg = "distribute long" + " " + e.toString();
		resolveTarget(e);
		finishStep(statusMsg);
	}
}

/** Applies a modification to the selected relation or equation, or to the
 *  root formula or function definition when it leaves the value unchanged.
 *  @param modification the modification to apply
 *  @param e the expression to modify
 */
public void applyModification(Expr modification, Expr e) {
	String statusMsg = "modify " + modification.toString();
	Expr t = resolveTarget(e);
	// The resolved node is unwrapped to its first child when it is a FormulaWrapper.
	t = resolveOperand(t);
	// When no branch applies, finishStep is not called and the editor stays denested after
	// resolveTarget.
	if (t instanceof RelationalExpr) {
		RelationalExpr rExpr = (RelationalExpr) t;
		statusMsg = "modify " + rExpr.toString() + " apply " + modification.toString();
		// makeUnit supplies the placeholder that replaceSubtree swaps for each side of the
		// relation.
		PatternVariable p = Expr.factory.makeUnit();
		// The left side is built from a copy and the right side from modification itself, so the
		// two sides do not start from one object.
		Expr left  = modification.copy().replaceSubtree(p, rExpr.left);
		Expr right = modification.replaceSubtree(p, rExpr.right);
		// A new comparison with the same operator replaces the old node in root.
		RelationalExpr newRExpr = Expr.factory.comparison(rExpr.op.toString(), left, right);
		this.root = this.root.replaceSubtree(t, newRExpr);
		finishStep(statusMsg);
	} else if (t instanceof Equation) {
		Equation equation = (Equation) t;
		PatternVariable p = Expr.factory.makeUnit();
		// The equation's sides are reassigned in place, so root itself is not reassigned.
		equation.left = modification.copy().replaceSubtree(p, equation.left);
		equation.right = modification.replaceSubtree(p, equation.right);
		finishStep(statusMsg);
	} else if (root instanceof FormulaWrapper) {
		FormulaWrapper fw = (FormulaWrapper) root;
		PatternVariable p = Expr.factory.makeUnit();
		// An expanded copy of the modification is compared with the expanded placeholder; on a
		// mismatch an error is logged and the step closes with an empty status.
		if (!modification.copy().expand().expandAll().matches(p.copy().expandAll())) {
			logError("modification cannot be applied because it would change expression");
			statusMsg = "";
		} else {
			fw.inner = modification.replaceSubtree(p, fw.inner);
		}
		finishStep(statusMsg);
	} else if (root instanceof FunctionDefinition) {
		FunctionDefinition fd = (FunctionDefinition) root;
		PatternVariable p = Expr.factory.makeUnit();
		if (!modification.copy().expand().expandAll().matches(p.copy().expandAll())) {
			logError("modification cannot be applied because it would change expression");
			statusMsg = "";
		} else {
			fd.right = modification.replaceSubtree(p, fd.right);
		}
		finishStep(statusMsg);
	}
}

public void solve(Expr e) {
	// A null e does nothing.
	if (!(e == null)) {
		Expr t = resolveTarget(e);
		// An Equation root is rewritten as a whole. Any other root first has an equation gathered
		// by collectTerms, and a null result leaves root as it was.
		if (root instanceof Equation) {
			root = Rewrites.rewriteRelation(root, t);
		} else {
			ExpressionHolder d = new ExpressionHolder(null);
			Equation equation = Rewrites.collectTerms(root, d, t);
			if (equation != null) {
				Expr solved = Rewrites.rewriteRelation(equation, t);
				root.substitute(equation, solved);
			}
		}
		finishStep("solve");
	}
}

public void trim(Expr e) {
	Expr child = resolveOperand(e);
	// Set by hand, as in spread, so that finishStep runs.
	nesting = NestingState.denested;
	root = Rewrites.clearPending(root, child);
	finishStep("trim");
}

public void simplify(Expr e)
{
	String statusMsg = "simplify";
	Expr t = resolveTarget(e);
	// With a resolved node, root.replace gets its operand; when resolveTarget yields null, the
	// whole root is expanded instead.
	if (t != null) {
		statusMsg = "simplify"  + " " + t.toString();
		Expr child = resolveOperand(t);
		root = root.replace(child);
	} else {
		root = root.expand();
	}
	finishStep(statusMsg);
}

/**
 * Evaluates sub expressions of expression
 */
public void evaluate(Expr t)
{
	String navigateStatus;
	// A null t means the whole root, reported with the plain "eval" status.
	if (t == null) {
		t = root;
		navigateStatus = "eval";
	} else {
		navigateStatus = "eval" + " " + t.toString();
	}
    ModelRegistry registry = engine.getRegistry();
	// The target is first checked by a Solver built on the engine's registry, so engine must be
	// set. When solve fails, the errors are logged and the step is left open, still denested.
	Solver updater = new Solver(registry);

	t = resolveTarget(t);
	Expr target = cursor.expression;

	updater.enqueue(target);
	if (!updater.solve()) {
		logError(updater.getErrors());
	} else {
		// evalMode is static and shared by every Expr, so it is switched to eval only around this
		// call and restored to symbolic in the finally block, even when evaluate throws.
		Expr.evalMode = EvalMode.eval;
		try {
			Expr solution = target.evaluate();
			// A container that reports a default has removeFrom applied with itself before it is
			// substituted.
			if (solution instanceof ExprContainer && ((ExprContainer)solution).hasDefault()) {
				solution = solution.removeFrom(solution);
			}
			root = root.substitute(target, solution);
		} catch (Exception exception) {
			// Only the exception text and its first stack frame are logged.
			logError(exception.toString() + "\n" + exception.getStackTrace()[0]);
		} finally {
			Expr.evalMode = EvalMode.symbolic;
		}
		finishStep(navigateStatus);
	}
}

private void logError(String message) {
    errorLog.notifyListeners(message);
}

/**
 * Forces nested so that resolveTarget(null) runs replaceInPlace on the new root and denests it;
 * finishStep then sees denested and notifies listeners with statusMsg.
 */
public void setRootExpression(Expr rootExpression, String statusMsg) {
	this.root = rootExpression;
	nesting = NestingState.nested;
	resolveTarget(null);
	finishStep(statusMsg);
}

/**
 * Each call notifies listeners, passing the editor itself.
 */
public void setStatus(String statusMsg)	{
	status = statusMsg;
	listeners.notifyListeners(this);
}

/**
 * Closes a step only if one is open: when nesting is already nested, nothing is expanded and no
 * listener hears statusMsg. For example, relaxStep called right after a finished step does
 * nothing.
 */
private void finishStep(String statusMsg) {
	Expr t = root;
	if (nesting == NestingState.denested) {
		t.expandAll();
		nesting = NestingState.nested;
		setStatus(statusMsg);
	}
}

public Expr getRoot() {
	return root;
}

// Unwraps a FormulaWrapper to its first child; null stands for the root.
private Expr resolveOperand(Expr e) {
	if (e == null) {
        e = root;
    }

	return e instanceof FormulaWrapper ? e.child(0) : e;
}

/**
 * root must be set while nesting is nested, because replaceInPlace is called on it. Only the first
 * call of a step denests; later calls just store e in the cursor and return it.
 */
Expr resolveTarget(Expr e) {
	// Moves the cursor to the requested node, denesting the root once
	Expr t = root;
	cursor.expression = e;
	if (nesting == NestingState.nested) {
		t.replaceInPlace(cursor);
		t = cursor.expression;
		nesting = NestingState.denested;
	}
	return cursor.expression;
}

/**
 * Returns root.substituteIn's result, or null with no root; it neither opens nor closes a step, so
 * listeners are not notified.
 */
public Expr replaceSymbol(IntPair bounds, Expr value) {
	return root == null ? null : root.substituteIn(bounds, value);
}

public boolean isSelfOrWrapped(Expr e) {
	// Compares by identity: true for root itself or for the inner of a FormulaWrapper root.
	return e == root || (root instanceof FormulaWrapper && ((FormulaWrapper)root).inner == e);
}

public Expr decomposeExpression(Expr e)
{
	Expr t = resolveOperand(resolveTarget(e));

	DivisionBuilder dlg = new DivisionBuilder();
	Expr expr = null;
	// checkDivisor returns null on success, otherwise an error message.
	String msg = dlg.checkDivisor(t);
	if (msg == null) {
		expr = dlg.toExpression();
	}
	// The step is closed before the error is reported, and a failed check returns null.
	finishStep("decompose");
	if (msg != null) {
		errorLog.notifyListeners(msg);
	}

	return expr;
}

public void protect(Expr e)
{
	Expr c = resolveOperand(e);
	nesting = NestingState.denested;
	root = Rewrites.wrapTarget(root, c);
	finishStep("protect");
}

public void reduceRowEchelon(Expr e) {
	Expr c = resolveOperand(resolveTarget(e));
	Matrix m;
	// Only a Matrix operand is row-reduced, in place; any other node still closes the step.
	if (c instanceof Matrix) {
		m = (Matrix)c;
		m.rowReduce();
	}
	finishStep("rowEchelon");
}

public void rectify(Expr e) {
	String statusMsg = "rectify";
	Expr t = resolveTarget(e);
	// When nothing is resolved, the root's operand is used and the status stays plain.
	if (t == null) {
		t = root;
		t = resolveOperand(t);
	} else {
		statusMsg = "rectify" + " " + t.toString();
	}
	Rewrites.evaluateAll(root, t);
	finishStep(statusMsg);
}

public void completeSquare(Expr e) {
	Expr c = resolveOperand(resolveTarget(e));
	QuadraticChecker qc = new QuadraticChecker();
	String msg = qc.validateQuadratic(c);
	// A null message means c passed validateQuadratic; the error, if any, is reported after the
	// step closes.
	if (msg == null) {
		root.substitute(c, qc.buildFormula());
	}
	finishStep("complete square");
	if (msg != null) {
		errorLog.notifyListeners(msg);
	}
}

public void quadratic(Expr e) {
	Expr c = resolveOperand(resolveTarget(e));
	Rewrites.visitAll(root, c);
	finishStep("quadratic");
}

public void conjugate(Expr e) {
	Expr c = resolveOperand(resolveTarget(e));
	Rewrites.applyVisitor(root, c);
	finishStep("conjugate");
}

public void invert(Expr t)	{
	String statusMsg = "invert";
	// A null t targets the whole root with the bare "invert" status.
	if (t == null) {
		t = root;
	} else {
		statusMsg = "invert"
				+ " "
				+ t.toString();
	}
	t = resolveTarget(t);

	Rewrites.applyCollectRule(root, t);
	finishStep(statusMsg);
}

public void cross(Expr t)
{
	String statusMsg = "cross";
	if (t == null) {
		t = root;
	} else {
		statusMsg = "cross"
				+ " "
				+ t.toString();
	}
	t = resolveTarget(t);
	// The cursor still holds the node resolveTarget returned, so this is the same node as t.
	Rewrites.applyVisitorReversed(root, cursor.expression);
	finishStep(statusMsg);
}

public void exchange() {
	// Only an Equation root with an equals operator has its two children swapped in place; any
	// other root is left alone and no status is sent.
	if (root instanceof Equation) {
		Equation equation = (Equation)root;
		if (equation.hasEqualsOperator()) {
			// swap the two sides of the equation
			Expr child0 = this.root.child(0);
			this.root.setChild(0, this.root.child(1));
			this.root.setChild(1, child0);
			// Set directly because no resolveTarget ran; finishStep needs it in order to notify.
			nesting = NestingState.denested;
			finishStep("exchange");
		}
	}
}

public void moveRight(Expr t) {
	String statusMsg = "move right";
	if (t == null) {
		t = root;
	} else {
		statusMsg = "move right" + " " + t.toString();
	}
	t = resolveTarget(t);
	// The cursor is reset to the resolved node before replaceNode reads it.
	cursor.expression = t;
	root = root.replaceNode(cursor);
	finishStep(statusMsg);
}

public void moveLeft(Expr t) {
	String statusMsg = "move left";
	if (t == null) {
		t = root;
	} else {
		statusMsg = "move left"	+ " " + t.toString();
	}
	Expr c = resolveOperand(resolveTarget(t));
	// Unlike moveRight, the cursor gets the unwrapped operand before replaceRef reads it.
	cursor.expression = c;
	root = root.replaceRef(cursor);
	t = cursor.expression;
	finishStep(statusMsg);
}

public void setRoot(Expr f) {
	setRootExpression(f, "set root");
}

/**
 * On success listeners are notified twice, first with "set root" from setRoot and then with
 * "split"; a null from asFraction changes nothing.
 */
public void split() {
	Expr e = Rewrites.asFraction(root);
	if (e != null) {
		setRoot(e);
		setStatus("split");
	}
}

public void deleteTerm(Expr t)
{
	String statusMsg = "delete";
	if (t == null) {
		t = this.root;
	} else {
		statusMsg = "delete" + " " + t.toString();
	}
	t = resolveTarget(t);
	// Only a FunctionDefinition root whose left side is a CompositeFunction loses the resolved
	// argument; any other root just closes the step.
	if (this.root instanceof FunctionDefinition) {
		FunctionDefinition fd = (FunctionDefinition) this.root;
		if (fd.left instanceof CompositeFunction) {
			this.root = fd.removeArgument(t);
		}
	}
	finishStep(statusMsg);
}

/**
 * Opens a step and announces it without closing it; renest closes it through finishStep, so the
 * root is re-expanded only once renest follows.
 */
public void denest(Expr expr) {
	resolveTarget(expr);
	setStatus("denest");
}

public void renest(Expr expr) {
	finishStep("renest");
}

public void replaceTarget(Expr t, Expr replacement, boolean onlyThisNode, String statusMsg) {
	// With a null t the whole root is targeted and statusMsg is used unchanged; otherwise the
	// target's text is appended.
	if (t == null) {
		t = root;
	} else {
		statusMsg = statusMsg + " " + t.toString();
	}
	Expr target = resolveTarget(t);
	if (onlyThisNode) {
		root = root.substitute(target, replacement);
	} else {
		root = root.replaceSubtree(target, replacement);
	}
	finishStep(statusMsg);
}

    public void distribute(Expr e) {
		Expr c = resolveTarget(e);
		// The status text comes from the resolved node before it is unwrapped.
		String statusMsg = c == null ? "distribute" : "distribute" + " " + c.toString();
		c = resolveOperand(c);
		root = root.removeFrom(c);
		finishStep(statusMsg);
    }

    public void gather() {
		// Only for a Solvable root; nesting is not touched. Status "gather" is set after success
		// or failure, twice on success. ExprException messages are logged bare, and other
		// exceptions with their first stack frame.
		if (root instanceof Solvable) {
			try {
				root = ((Solvable)root).solve();
				setStatus("gather");
			} catch (ExprException ex) {
				errorLog.notifyListeners(ex.getMessage());
			} catch (Exception ex) {
				logError(ex.getMessage() + "\n" + ex.getStackTrace()[0].toString());
			}
			setStatus("gather");
		}

    }

    /**
     * Forgets the node that resolveTarget moved to; the nesting state and root are left as they are.
     */
    public void clearSelection() {
		cursor.expression = null;
    }

    public void relaxStep() {
		finishStep("relax");
    }

    public boolean matches(Expr f) {
		return root.containsSub(f);
	}

    /**
     * Divides a copy of the operand by e2 through PolyDivider, and on success the quotient
     * replaces the operand in root. The error is returned rather than logged, with null meaning
     * success; e2 must not be null.
     */
    public String divideBy(Expr e1, Expr e2) {
		String statusMsg = "divide by"
				+ " "
				+ e2.toString();
		Expr t = resolveTarget(e1);
		Expr c = resolveOperand(t);
		FractionLayout e = Expr.factory.fractionLayout(c.copy(), e2);
		PolyDivider dlg = new PolyDivider();
		String msg = dlg.validateDivision(e);
		if (msg == null) {
			Expr product = dlg.divide();
			root = root.replaceSubtree(c, product);
		}
		finishStep(statusMsg);
		return msg;
	}

    public void factor(Expr t) {
		String statusMsg = "factor";
		if (t == null) {
			t = root;
		} else {
			statusMsg = "factor" + " " + t.toString();
		}
		t = resolveTarget(t);
		// root is replaced by root.reciprocalOf at the resolved node; a null t means the whole
		// root.
		this.root = root.reciprocalOf(t);
		finishStep(statusMsg);
    }

    public void divideOut(Expr e) {
		Expr c = resolveOperand(resolveTarget(e));
		PolyDivider dlg = new PolyDivider();
		// Same check-then-report order as decomposeExpression, using PolyDivider.validateDivision.
		String msg = dlg.validateDivision(c);
		if (msg == null) {
			root.substitute(c, dlg.buildResult());
		}
		finishStep("divide");
		if (msg != null) {
			errorLog.notifyListeners(msg);
		}
    }

    public void narrow(Expr e) {
		Expr c = resolveOperand(e);
		nesting = NestingState.denested;
		root = Rewrites.tightenBounds(root, c);
		finishStep("narrow");
	}

    public void widen(Expr e) {
		Expr c = resolveOperand(e);
		nesting = NestingState.denested;
		root = Rewrites.normalizeOperands(root, c);
		finishStep("widen");
    }

    public void differentiate(Expr diff) {
		// Requires a non-null diff and either an Equation root with an equals operator or a
		// FunctionDefinition root; any other case changes nothing and sends no status.
		if (root instanceof Equation && ((Equation)root).hasEqualsOperator() && diff != null) {
			Expr c = resolveOperand(resolveTarget(diff));
			root = Rewrites.simplifySides((Equation)root, c);
			finishStep("differential");
		} else if (root instanceof FunctionDefinition && diff != null) {
			Expr c = resolveOperand(resolveTarget(diff));
			root = Rewrites.mergeBinary((FunctionDefinition)root, c);
			finishStep("differential");
		}
    }


    public void integrate(Expr diff) {
		// Same guards as differentiate, using negateSides and mergeBinaryMinus.
		if (root instanceof Equation && ((Equation)root).hasEqualsOperator() && diff != null) {
			Expr c = resolveOperand(resolveTarget(diff));
			root = Rewrites.negateSides((Equation)root, c);
			finishStep("integral");
		} else if (root instanceof FunctionDefinition && diff != null) {
			Expr c = resolveOperand(resolveTarget(diff));
			root = Rewrites.mergeBinaryMinus((FunctionDefinition)root, c);
			finishStep("integral");
		}
    }
	@Override
	public String toString() {
		// Shows "(null)" before any root is set.
		String s = root == null ? "(null)" : root.toString();
		return s;
	}

	/**
	 * Last status text; setStatus updates it before notifying listeners.
	 */
	public String status = "";
	public Notifier listeners = new Notifier();
	/**
	 * Receives error messages as strings.
	 */
	public Notifier errorLog = new Notifier();
	public Notifier notices = new Notifier();
	/**
	 * Supplies the registry that evaluate needs; it must be set before evaluate is called.
	 */
	public HasModelRegistry engine;
	/**
	 * Starts nested, so the first resolveTarget call denests the root.
	 */
	private NestingState nesting = NestingState.nested;
	private Expr root;
	/**
	 * Shared by all steps: resolveTarget and the move methods write it, while replaceInPlace,
	 * replaceNode and replaceRef read it.
	 */
	private ExpressionHolder cursor = new ExpressionHolder(null);
}
