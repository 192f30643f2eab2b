package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;

/** A generic function of one or more variable arguments. This
    supports the notation of calling a function like y(x,z). 
    Must be instantiated with a variable node to identify the function, 
    and the argument values. */
public class CompositeFunction extends Expr implements ExprFilter {

	protected Expr function;
	public ArgumentList args;
	
	/* Must call process to ensure this is set before calling evaluate */
	public FunctionDefinition definition;
	
	/** Defines the current arguments to this function.  This is set when
	    the function is evaluated. */
	public double[] params;
	public Expr[] argExprs;
	
	public CompositeFunction(Variable f, ArgumentList args) {
		this.function = f;
		this.args = args;
		// Both delimiters are replaced with empty ones, overriding whatever the argument list was
		// built with.
		args.openParen = new Delimiter(DelimiterType.empty); 
		args.closeParen = new Delimiter(DelimiterType.empty); 
	}
  
	@Override
	public boolean isReal() { return function.getShape() == ValueShape.scalar; }
	@Override
  public int childCount() { return args.childCount(); }
	@Override
	public Expr child(int i) { return args.child(i); }
	@Override
	public void setChild(int i, Expr e) { args.setChild(i, e); }
	@Override
	public ExprType kind() { return ExprType.function; }
	@Override
	public ValueShape getShape() { return function.getShape(); }
	@Override
	public Precedence precedence() { return Precedence.primary; }
	
	@Override
	public boolean isSubsetOf(Expr e) { return true; }

	@Override
	public Expr copy() {
		return factory.compositeFunction((Variable) function.copy(), 
				args.copyArgs());
	}
	
	public String functionLabel() {
		return function.toString();
	}
	
	@Override
	public String toString() {
    String f = function.toString();
    return f + args.toString();
	}

	public void setFunction(Variable v) {
		this.function = v;
	}
	
	@Override
	public void process(FunctionDefinition def) {
		this.definition = def;
	}
	
	@Override
	public double value() {
		// Arguments are evaluated in this call's context, then the body runs on the definition's
		// target. process must have set definition first, and its left side must be a
		// CompositeFunction or the cast throws.
		double[] args = new double[this.args.childCount()];
		for(int i = 0; i < this.args.childCount(); i++)
			args[i] = this.args.child(i).value();
		return ((CompositeFunction)definition.left).evaluateWith(args,
				definition.right);
	}

	/**
	 * The previous params are saved and put back, so a nested or recursive call on the same target
	 * does not leave the caller's arguments overwritten.
	 */
	public double evaluateWith(double[] args, Expr def) {
		double[] prev = this.params;
		this.params = args;
		double val = def.value();
		this.params = prev;
		return val;
	}

	/**
	 * Same save-and-restore as evaluateWith, but for argument expressions used during symbolic
	 * evaluation.
	 */
	public Expr simplifyWith(Expr[] args, Expr def) {
		Expr[] prev = this.argExprs;
		this.argExprs = args;
		Expr val = def.evaluate();
		this.argExprs = prev;
		return val;
	}

	@Override
	public Expr accept(Integral2 integral) {
		if (args.childCount() == 1 && args.child(0).matches(integral.variable)) {
			Integral2 result = factory.integral2(this, integral.variable.copy());
			if (integral.limit != null) 
				result.limit = (FunctionDefinition)integral.limit.copy();
			return result;
		}
		return super.accept(integral);
	}
	
	@Override
	public boolean isConstant() {
		// This depends only on the evaluation mode, not on the arguments.
		return evalMode != EvalMode.symbolic;
	}
	
	public boolean hasOnlyVariables() {
		// True when every argument is a variable.
		for(int i = 0; i < args.childCount(); i++)
			if (!(args.child(i) instanceof Variable)) return false;
		return true;
	}
	
  public Variable asFunction() {
    return function instanceof Variable ? (Variable) function : 
      ((PatternVariable) function).toSymbol();
  }
	
  @Override
	public Expr evaluate() {
		// Any non-constant argument, or a non-real function, sends evaluation down the symbolic
		// path.
		boolean allConst = function.isReal();
    Expr[] args = new Expr[this.args.childCount()];
		for(int i = 0; i < args.length; i++) {
			args[i] = this.args.child(i).evaluate();
			allConst &= args[i].isConstant();
		}
		CompositeFunction current = (CompositeFunction)definition.left;
		if (!allConst || !current.isConstant()) {
			// if any arguments are not constants, keep them in the
			// expression by replacing variables with the given argument 
			// expressions.
			Expr e = current.simplifyWith(args, definition.right);
			// A symbolic result that turned out constant is collapsed into a single number node.
			if (e.isConstant()) e = factory.signedConstant(e.value());
			return e;
		}
		// all arguments are numerical constants. Evaluate the function.
		double[] a = new double[args.length];
		for(int i = 0; i < a.length; i++) a[i] = args[i].value();
		double r = current.evaluateWith(a, definition.right);
		return factory.signedConstant(r);
	}
	
	@Override
	public boolean matches(Expr e) {
		if (e instanceof CompositeFunction) {
			CompositeFunction f = (CompositeFunction) e;
			// Both the function name and the whole argument list must match. Any other node type
			// never matches.
			if (!function.matches(f.function)) return false;
			return args.matches(f.args); 
		}
		return false;
	}

	/**
	 * Arguments are compared by position and shape only, so f(x) accepts a definition written as
	 * f(t).
	 */
	@Override
	public boolean accepts(FunctionDefinition def) {
		// conditions to accept:
		if (!(def.left instanceof CompositeFunction)) 
			// it must be a definition with arguments
			return false;
		CompositeFunction f = (CompositeFunction) def.left;
		// - function pattern must match
		if (!function.matches(f.function)) return false;
		// - argument base types must match
		if (args.childCount() != f.args.childCount()) return false;
		for(int i = 0; i < args.childCount(); i++)
			if (args.child(i).getShape() != f.args.child(i).getShape())
				return false;
		return true;
	}
	
	@Override
	public void moveBy(int line, int position) {
		bounds.left += line;
		bounds.baseline += position;
		function.moveBy(line, position);
		args.moveBy(line, position);
	}
	
	@Override
	public void draw(Renderer g) {
		function.draw(g);
		args.draw(g);
	}
	
	@Override
	public Expr replaceRef(ExpressionHolder holder) {
	  // When the holder refers to this node itself, the arguments are left untouched.
	  if (holder.expression != this) {
  		// replace any arguments
  		args = (ArgumentList) args.replaceRef(holder);
	  }
		return this;
	}
	
	@Override
	public Expr replace(Expr change) {
	  // Only a one-argument call on a primed Variable converts. f'(x) becomes the derivative of
	  // f(x) with respect to a copy of x. This node is renamed in place before it is wrapped.
	  if (change == this && function instanceof Variable &&
	      args.childCount() == 1) {
	    Variable f = (Variable) function;
	    if (f.isPrime()) {
	      Variable name = f.unprime();
	      // a primed function name becomes the derivative of the unprimed one.
	      setFunction(name);
	      return factory.partialDerivative(this, args.child(0).copy());
	    }
	  }
	  return super.replace(change);
	}
	
	@Override
	public Expr replaceNode(ExpressionHolder holder) {
		if (holder.expression != this)
			args = (ArgumentList) args.replaceNode(holder);
		return this;
	}
	
	@Override
	public void layout(Renderer g, Position pos) {
		bounds.left = pos.line;
		bounds.baseline = pos.column;
		function.layout(g, pos);
		// The arguments are laid out at three quarters of the offset and shifted right by a
		// quarter of it. With offset 40 they get 30 and move 10 columns; with offset 10 integer
		// division gives 7 and 2. Both values are restored afterwards.
		int savePosition = pos.offset;
		pos.offset = savePosition * 3 / 4;
		pos.column += savePosition * 1 / 4;
		args.layout(g, pos);
		pos.offset = savePosition;
		pos.column = bounds.baseline;
		// Height above and below the baseline is the larger of the function's and the arguments'
		// extents, measured from this node's baseline.
		bounds.above = Math.max(function.bounds.above, bounds.baseline-args.bounds.baseline+args.bounds.above);
		bounds.below = Math.max(function.bounds.below, args.bounds.baseline+args.bounds.below-bounds.baseline);
		bounds.width = pos.line - bounds.left;
	}
	
	@Override
	public Expr multiply(Expr coef) {
		Expr result;
		// With one argument, the result is d/d(arg) of a copy of this, times arg*coef, then
		// differentiated. With several arguments, this node itself (not a copy) is wrapped as a
		// derivative with respect to coef.
		if (this.args.childCount() == 1) {
			Expr arg = this.args.child(0);
			PartialDerivative deriv = factory.partialDerivative(copy(), arg.copy());
			Expr rest = arg.multiply(coef);
			result = factory.product(deriv, rest).derive();
		}
		else
			result = factory.partialDerivative(this, coef.copy());
		return result;
	}
}
