package com.c.a.expr;

import java.util.Hashtable;

/**
 * Named constraints that take one argument alongside the expression.
 */
class ParamConstraintMatcher extends Matcher {
	static Hashtable constraints = new Hashtable();
	private ParamConstraint constraint;
	private Object argument;
	
	static {
		constraints.put("cf", new PatternFormConstraint("cf(%s,%s)"));
		constraints.put("is", new InstanceOfConstraint("%s instanceof %s"));
	}
	
	public ParamConstraintMatcher(String constraintType, Expr argument) {
		this.constraint = (ParamConstraint)constraints.get(constraintType);
		this.argument = argument;
		
		if (constraint == null)
			throw sneakyThrow(new Exception("invalid constraint " + constraintType.toString()));
		
		// PatternFormConstraint casts the argument to PatternVariable and reads its binding at
		// match time.
		if (constraintType.equals("cf") && !(argument instanceof PatternVariable))
			throw sneakyThrow(new Exception("parameter to cf must be pattern"));
		
		// For "is" the argument is replaced by its simple class name; matching compares the
		// expression's simple class name with it.
		if (constraintType.equals("is"))
			this.argument = this.argument.getClass().getSimpleName();
	}
	
	@Override
	public boolean matches(Expr e) {
		return constraint != null ? constraint.matches(e, argument) : false;
	}
	
	public String toString() {
		return constraint == null ? "?" : constraint.pattern;
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
