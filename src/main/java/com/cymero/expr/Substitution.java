package com.cymero.expr;

import com.c.a.expr.Equation;
import com.c.a.expr.ExpressionHolder;
import com.c.a.expr.Expr;
import com.c.a.expr.PatternVariable;
import com.c.a.expr.VariableNormalizer;

/**
 * A two-way rewrite rule whose left and right sides share wildcard holders. The analysis fields
 * below are static and shared by every instance, so compile must not run nested or concurrently.
 */
public class Substitution {

	public Expr equation;
	public Expr left;
	public Expr right;

	public boolean forward;
	public boolean backward;

	/**
	 * Rules created while this is true become permanent. parse sets it from its system flag and
	 * clears it when done.
	 */
	public static boolean loading = true;

	private boolean permanent;
	private boolean pending;
	private Expr wildcardDefault = Expr.factory.makeConstant(1.0);
	private ExpressionHolder[] slots;

	static WildcardBindings bindings = new WildcardBindings();
	static WildcardRecorder recorder = new WildcardRecorder(bindings);
	static WildcardReplacer replacer = new WildcardReplacer(bindings);
	static WildcardResolver resolver = new WildcardResolver(bindings);
	static VariableNormalizer scope = new VariableNormalizer();

	public Substitution(Expr left, Expr right)
	{
		this.left = left;
		this.right = right;
		// Captured at construction, so later changes to loading do not alter this rule.
		permanent = loading;
	}

	public static Substitution fromEquation(Equation eq)
	{
		return fromTerms(eq.left, eq.right);
	}

	public static Substitution fromTerms(Expr left, Expr right)
	{
		ExpressionHolder hc = new ExpressionHolder(null);
		// Both sides go through the same scope normaliser and the same holder, so a variable on
		// the left and on the right resolves to one binding.
		left = left.transform(scope);
		right = right.transform(scope);
		left = left.replaceInPlace(hc);
		right = right.replaceInPlace(hc);

		Substitution subs = new Substitution(left, right);
		subs.compile(null, null, false);
		subs.equation = Expr.factory.equation("=", left, right);

		return subs;
	}

	public static Substitution fromStrings(String left, String right)
	{
		ExpressionHolder hc = new ExpressionHolder(null);
		Expr expLeft = MathParser.getInstance().parseStrict(left);
		expLeft = expLeft.replaceInPlace(hc);
		Expr expRight = MathParser.getInstance().parseStrict(right);
		expRight = expRight.replaceInPlace(hc);
		return fromTerms(expLeft, expRight);
	}

	/**
	 * Each mask has one bit per wildcard kind. Example: left kinds 1 and 3 give 0b1010, right kind
	 * 1 gives 0b0010. Then forward is true and backward is false. Throws unchecked for a bound
	 * star on the left or for predicate or subject wildcards absent from the left.
	 */
	public ExpressionHolder compile(Expr predicate, Expr noncircular, boolean spare)
	{
		// The left expression can contain all kinds of variables and
		// wildcards, pick them up.

		if(predicate == null)
			predicate = wildcardDefault;

		// Must come first, since the slots from the previous compile would otherwise be shared
		// with this rule.
		bindings.reset();
		left = left.transform(recorder);
		int maskLeft = bindings.mask;

		if(bindings.getBound() != null)
			throw sneakyThrow(new Exception("pattern ?* not reachable"));

		// We have bound all the wildcards in the left side.  Now go
		// through the right side and collect the wildcards used there.
		bindings.mask = 0;
		right = right.transform(replacer);
		int maskRight = bindings.mask;
		ExpressionHolder rightBound = bindings.getBound();
		// A bound star on the right is tracked through rightBound, not through the direction test.
		maskRight &= ~(1 << PatternVariable.KIND_STAR);

		// Lastly pick up wildcards in the predicate
		bindings.mask = 0;
		predicate.transform(replacer);
		int maskPredicate = bindings.mask;

		int maskNoncircular = 0;
		if(noncircular != null) {
			bindings.mask = 0;
			noncircular.transform(replacer);
			maskNoncircular = bindings.mask;
		}

		// We can apply a substitution from left to right if every
		// wildcard on the right also occurs on the left.
		if((maskLeft | maskRight) == maskLeft)
			forward = true;

		// We can apply the substitution from right to left if every
		// wildcard on the left also occurs on the right.
		if((maskRight | maskLeft) == maskRight)
			backward = true;

		if((maskLeft & maskPredicate) != maskPredicate)
			throw sneakyThrow(new Exception("predicate uses unmatchable wildcards"));

		if((maskLeft & maskNoncircular) != maskNoncircular)
			throw sneakyThrow(new Exception("subject uses unmatchable wildcards"));

		int boundUsed = maskLeft & maskRight;
		if(rightBound != null)
			boundUsed |= 1 << PatternVariable.KIND_STAR;

		// The resolver reads this mask and turns wildcards of kinds outside it into plain symbols.
		bindings.mask = boundUsed;
		if(maskLeft != maskRight && predicate == wildcardDefault) {
			left = left.transform(resolver);
			right = right.transform(resolver);
		}

		// Indexed like the bindings' used slots. Kinds outside the mask stay null.
		slots = bindings.collect(maskLeft | maskRight |
				(rightBound != null ? 1 << PatternVariable.KIND_STAR : 0));

		// With no wildcards at all the rule is a plain identity, usable both ways.
		if(!forward && !backward && boundUsed == 0 && maskPredicate == 0)
		{
			forward = true;
			backward = true;
		}

		return rightBound;
	}

	public void setPending(boolean pending) {
		this.pending = pending;
	}

	public boolean isPending() {
		return pending;
	}

	public boolean isPermanent()
	{
		return permanent;
	}

	/**
	 * Called before each match so a stale binding from the last match cannot constrain the next.
	 */
	public void clearSlots()
	{
		for(int i = 0; i < slots.length; i++)
			if(slots[i] != null)
				slots[i].expression = null;
	}

	public String toString()
	{
		return left.toString() + "=" + right.toString();
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

}
