/*
 * A unary expression node: a prefix wrapper followed by one operand, its only child. Layout,
 * drawing, moving and replacement are delegated to the prefix and operand. Evaluation folds a real
 * constant operand into a signed constant. When removal targets this node and the operand is a
 * Resolver, the operand decides the result through getLeft or getRight, which lets containers
 * absorb the operator.
 */
package com.c.a.expr;

/**
 * An expression made of a prefix operator, such as a negation, and its
 * operand.
 */
public abstract class PrefixOp extends Expr implements Derivable
{
	public LayoutWrapper prefix;

	public Expr operand;

	@Override
	public Expr child(int i) {
		// Every index yields the operand, since childCount is 1.
		return operand;
	}

	@Override
	public Expr replaceRef(ExpressionHolder holder) {
		this.operand = operand.replaceRef(holder);
		return this;
	}

	@Override
	public void moveBy(int line, int column) {
		this.bounds.left += line;
		this.bounds.baseline += column;
		this.prefix.moveBy(line, column);
		this.operand.moveBy(line, column);
	}

	@Override
	public void setChild(int i, Expr e) {
		operand = e;
	}

	@Override
	public void draw(com.cymero.expr.Renderer alignedString) {
		prefix.draw(alignedString);
		operand.draw(alignedString);
	}

	@Override
	public void layout(com.cymero.expr.Renderer alignedString, com.book.core.Position bounds) {
		this.bounds.left = bounds.line;
		this.bounds.baseline = bounds.column;
		prefix.layout(alignedString, bounds);
		operand.layout(alignedString, bounds);
		
		// Width is the sum and above and below are the maxima of prefix and operand, e.g. widths 5
		// and 12 give 17.
		this.bounds.width = prefix.bounds.width
				+ operand.bounds.width;
		this.bounds.above = Math.max(prefix.bounds.above,
				operand.bounds.above);
		this.bounds.below = Math.max(prefix.bounds.below,
				operand.bounds.below);
	}
	
	@Override
	public Expr replaceNode(ExpressionHolder node) {
		operand = operand.replaceNode(node);
		return this;
	}

	@Override
	public Expr evaluate() {
		operand = operand.evaluate();
		// Only a real, constant operand is folded; value() of this node supplies the number.
		if (operand.isReal() && operand.isConstant())
			return factory.signedConstant(value());
		else
			return expand();
	}
	
	@Override
	public Expr derive() {
		return this;
	}

	@Override
	public Expr removeFrom(Expr node)
	{
		// Return this
		Expr ret = this;
		// True when node is this node or null; only then may a Resolver operand absorb the
		// operator.
		if (!(node != this && node != null) && operand instanceof Resolver)
		{
			ret = ((Resolver) operand).getLeft(this);
		}
		else
		{
			operand = operand.removeFrom(node);
		}
		return ret;
	}

	@Override
	public boolean matches(Expr e)
	{
		boolean ret;
		// Exact class comparison, so two different prefix operators never match even with equal
		// operands.
		if (getClass() == e.getClass())
		{
			final PrefixOp prefixOp = ((PrefixOp)e);
			ret = operand.matches(prefixOp.operand);
		}
		else
		{
			ret = false;
		}
		return ret;
	}

	@Override
	public Precedence precedence()
	{
		return Precedence.unop;
	}

	public Expr removeFromRight(Expr node)
	{
		Expr ret = this;
		if ((node == this || node == null) && operand instanceof Resolver)
		{
			ret = ((Resolver) operand).getRight(this);
		}
		return ret;
	}

	@Override
	public boolean isStructurallyConstant()
	{
		return operand.isStructurallyConstant();
	}

	@Override
	public boolean isReal()
	{
		return operand.isReal();
	}

	@Override
	public ValueShape getShape()
	{
		return operand.getShape();
	}

	@Override
	public int childCount()
	{
		return 1;
	}

	@Override
	public Expr copy()
	{
		PrefixOp exp = null;

		try
		{
			// A new instance of the runtime class is made reflectively, so subclasses need an
			// accessible no-argument constructor; any reflection failure falls back to a Negation.
			exp = (PrefixOp) Class.forName(getClass().getName()).newInstance();
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
			exp = new Negation();
		}
		catch (InstantiationException e)
		{
			e.printStackTrace();
			exp = new Negation();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
			exp = new Negation();
		}

		return ExprFactory.initBinding( 
				(LayoutWrapper) copyOf(prefix),
				copyOf(operand),
				exp);
	}

	@Override
	public Expr expandAll()
	{
		operand = operand.expandAll();
		// An operand whose precedence ordinal is below this node's and that is not rational is
		// wrapped in parentheses, e.g. a sum under a negation.
		if (operand.precedence().ordinal() < precedence().ordinal()
				&& !operand.isRational())
		{
			operand = factory.parentheses(operand);
		}
		return this;
	}

	@Override
	public String toString()
	{
		String g = operand.toString();
		// Parentheses are added only to the printed string when this operator outranks its
		// operand; the tree is unchanged.
		if (precedence().compareTo(operand.precedence()) > 0)
		{
			g = '(' + g + ')';
		}

		return prefix.toString() + g;
	}
}
