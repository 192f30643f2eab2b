package com.c.a.expr;

/**
 * A tuple of expressions, written in parentheses and separated by commas.
 */
public class Tuple extends ExprList implements Rewriter, OperandRewriter,
		Resolver, ExprBase, TaggedMarker, ReducibleVisitor, TermVisitor
{

	public Tuple()
	{
		// Members are separated by commas and the whole tuple is wrapped in parentheses.
		children = factory.wrapper(",");
		startMarker = new Delimiter(DelimiterType.lparen);
		endMarker = new Delimiter(DelimiterType.rparen);
	}

	/**
	 * Whether the tuple contains any member who is of the given class type or
	 * one of its subclasses.
	 */
	private boolean containsType(Class<?> cls)
	{
		// A subclass also counts, and the scan stops at the first member that matches.
		boolean ret = false;

		for (int i = 0; i < childCount(); ++i)
		{
			if (cls.isAssignableFrom(child(i).getClass()))
			{
				ret = true;
				break;
			}
		}

		return ret;
	}

	/**
	 * Remove trailing zeros from the set.
	 */
	public void removeTrailingZeros()
	{
		// Only zeros at the end are removed, so (1, 0, 2, 0, 0) becomes (1, 0, 2); an empty tuple
		// leaves the loop at once.
		while (childCount() > 0 && child(childCount() - 1).equalsValue(0.0))
		{
			truncateTo(childCount() - 1);
		}
	}

	/**
	 * @return the first member if all members match it, otherwise null. An
	 *         empty tuple returns itself.
	 */
	@Override
	public Expr getBase()
	{
		// Members are compared with matches, not identity: (x, x, x) gives x and (x, y) gives
		// null.
		Expr b = this;
		int i = 0;
		if (getSize() != 0)
		{
			b = (Expr) items.get(0);
			for (i = 1; i < items.size(); ++i)
			{
				if (!b.matches((Expr) items.get(i)))
				{
					b = null;
					break;
				}
			}
		}
		return b;
	}

	@Override
	public Variable apply(Variable var)
	{
		return factory.tupleExpr(var);
	}

	@Override
	public Expr visitPre(Product expr)
	{
		Expr dp = this;
		// A right operand that is an ExprBase without a default leaves this tuple unchanged.
		if (expr.right instanceof ExprBase)
		{
			ExprBase d = (ExprBase)expr.right;
			if (d.hasDefault())
			{
				dp = MatrixOps2.dotProduct(this, d);
			}
		}
		else
		{
			dp = super.visitPre(expr);
		}
		return dp;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Expr getLeft(PrefixOp expr)
	{
		Expr ret;

		if (expr instanceof AbsoluteValue)
		{
			ret = MatrixOps2.vectorize((ExprBase)this);
		}
		else
		{
			ret = super.getLeft(expr);
		}

		return ret;
	}

	@Override
	public Expr replace(Expr node)
	{
		Expr ret;

		// Falls back to expand when the members differ or when another node is targeted.
		if (node == this || node == null)
		{
			ret = getBase();
			if (ret != null)
			{
				return ret;
			}
		}
		ret = expand();

		return ret;
	}

	/**
	 * Moves the given member one place to the left. If it is the first member,
	 * it is split off in front of the rest of the tuple.
	 */
	@Override
	public Expr replaceRef(ExpressionHolder node)
	{
		Expr ret = this;
		Tuple t = null;
		Expr expr = node.expression;
		if (expr == this || expr == null)
		{
			// nothing to move
		}
		else if (childCount() > 0 && expr == child(0))
		{
			// A one-member tuple has nowhere to move to and stays as it is; (a, b, c) with a
			// becomes the join of (a) and (b, c).
			if (childCount() != 1)
			{
				t = new Tuple();
				items.remove(0);
				t.add(expr);
				ret = factory.sumExpr(t, this);
			}
		}
		else
		{
			// The first member was handled above, so a match here has i of at least 1 and i - 1 is
			// a valid index. Members are found by identity, and children are searched only if no
			// member is the target.
			for (int i = 0; i < childCount(); ++i)
			{
				if (child(i) == expr)
				{
					items.remove(i);
					items.add(i - 1, expr);
					return ret;
				}
			}
			for (int i = 0; i < childCount(); ++i)
			{
				setChild(i, child(i).replaceRef(node));
			}
		}
		return ret;
	}

	/**
	 * Joins the right operand onto this tuple.
	 * 
	 * @param expr
	 */
	@Override
	public Expr apply(BinaryExpr expr)
	{
		Expr ret;

		if (expr.right instanceof Matrix)
		{
			ret = ((Matrix) expr.right).undo(expr);
		}
		// Concatenation of two tuples
		else if (expr.right instanceof Tuple)
		{
			ret = MatrixOps2.concat(this, (Tuple) expr.right);
		}
		else if (expr.right.isReal())
		{
			// Appends the real operand to this tuple in place; any other operand returns the
			// expression unchanged.
			add(expr.right);
			ret = this;
		}
		else
		{
			ret = expr;
		}

		return ret;
	}

	@Override
	public Expr getOperand(int row)
	{
		// An index outside the tuple reads as 0, so a shorter tuple acts as if padded with zeros.
		return (row < 0 || row >= items.size()) ? factory.makeConstant(0.0) : (Expr) items.get(row);
	}

	/**
	 * Moves the given member one place to the right. If it is the last member,
	 * it is split off behind the rest of the tuple.
	 */
	@Override
	public Expr replaceNode(ExpressionHolder node)
	{
		Expr ret = this;
		Tuple t = null;
		Expr expr = node.expression;
		if (expr == this || expr == null)
		{
			// nothing to move
		}
		else if (childCount() > 0 && expr == child(items.size() - 1))
		{
			// Mirrors replaceRef: (a, b, c) with c becomes the join of (a, b) and (c), and a
			// one-member tuple stays unchanged.
			if (childCount() != 1)
			{
				items.remove(items.size() - 1);
				t = new Tuple();
				t.add(expr);
				ret = factory.sumExpr(this, t);
			}
		}
		else
		{
			// The last member was handled above, so i + 1 stays within the list after the removal.
			for (int i = 0; i < childCount(); ++i)
			{
				if (child(i) == expr)
				{
					items.remove(i);
					items.add(i + 1, expr);
					return ret;
				}
			}
			for (int i = 0; i < childCount(); ++i)
			{
				setChild(i, child(i).replaceNode(node));
			}
		}
		return ret;
	}

	/**
	 * Joins the left operand in front of this tuple.
	 * 
	 * @param expr
	 */
	@Override
	public Expr undo(BinaryExpr expr)
	{
		Expr ret;

		if (expr.left instanceof Matrix)
		{
			ret = ((Matrix) expr.left).apply(expr);
		}
		// Concatenation of two tuples
		else if (expr.left instanceof Tuple)
		{
			// concat extends the left tuple in place and returns it.
			ret = MatrixOps2.concat((Tuple) expr.left, (Tuple) expr.right);
		}
		else if (expr.left.isReal())
		{
			// A real left operand becomes the first member of this tuple, in place.
			items.add(0, expr.left);
			ret = this;
		}
		else
		{
			ret = expr;
		}

		return ret;
	}

	/**
	 * The evaluation of a tuple evaluates all subexpressions.
	 */
	@Override
	public Expr evaluate()
	{
		// Builds a new tuple, so this one keeps its unevaluated members.
		Tuple t = factory.makeSet();
		for (int i = 0; i < childCount(); ++i)
		{
			t.add(child(i).evaluate());
		}
		return t;
	}

	/**
	 * Cross product with the right operand. A scalar operand is first
	 * repeated to the size of the tuple.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Expr simplifyLeft(BinaryExpr expr)
	{
		Expr ot = expr.right;

		Expr dp = this;

		if (ot instanceof IndexedExpr)
		{
			dp = ((OperandRewriter)ot).simplifyRight(expr);
		}
		else
		{
			// A scalar is repeated first, so (a, b, c) with 2 is treated as (a, b, c) with (2, 2,
			// 2).
			if (ot.getShape() == ValueShape.scalar)
			{
				ot = factory.repeat(getSize(), ot);
			}

			if (ot instanceof ExprBase)
			{
				dp = MatrixOps2.crossProduct(this, (ExprContainer)ot);
			}
		}
		return dp;
	}

	@SuppressWarnings("unchecked")
	@Override
	public ExprContainer createFor(Expr exp)
	{
		return factory.repeat(getSize(), exp);
	}
	
	@Override
	public Expr simplifyRight(BinaryExpr e)
	{
		Expr ob = e;
		Expr ot = e.left;
		Expr dp;

		// Only a real left operand is handled; anything else returns the expression unchanged.
		if (e.left.isReal())
		{
			// Repeat the scalar left operand to the size of the tuple.
			ExprContainer od = (ExprContainer) factory.repeat(getSize(), ot);

			dp = MatrixOps2.crossProduct(od, (ExprContainer)e.right);
		}
		else
		{
			dp = ob;
		}

		return dp;
	}

	/**
	 * (x) padded to 3 gives (x, 0, 0); a tuple that is already long enough is left alone.
	 */
	public void padTo(int size)
	{
		while (childCount() < size)
		{
			add(factory.makeConstant(0.0));
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public Expr visitFirst(BinaryExpr node)
	{
		if (node instanceof ProductExpr)
		{
			Expr left = node.left;
			if (left.getShape() == ValueShape.scalar)
			{
				node.left = factory.repeat(getSize(), left);
			}
		}
		
		return super.visitFirst(node);
	}
	
	/**
	 * Drops members from the end; a size at or above the current count does nothing.
	 */
	public void truncateTo(int size)
	{
		while (childCount() > size)
		{
			items.remove(items.size() - 1);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public Expr visitSecond(BinaryExpr node)
	{
		Expr ret = node;
		if (ret instanceof ProductExpr)
		{
			Expr right = node.right;
			if (right instanceof IndexedExpr)
			{
				ret = ((BinaryVisitor) right).visitFirst(node);
			}
			else {
				// A scalar is wrapped as a one-element vector, so (a, b) with c gives a 2 by 1
				// matrix.
				if (right.getShape() == ValueShape.scalar)
				{
					right = factory.tuple(new Expr[]{right});
				}
				if (right instanceof ExprBase)
				{
					ret = MatrixOps2.outerProduct((ExprBase) this, (ExprBase) right);
				}
			}
		}
		else
		{
			// Element-wise products build a per-member result; any other operator falls through to
			// the default rule.
			if (ret instanceof ProductExpr2)
			{
				Expr right = node.right;
				if (right.getShape() == ValueShape.scalar)
				{
					right = factory.tuple(new Expr[]{right});
				}
				if (right instanceof ExprBase)
				{
					return MatrixOps2.elementwise(node, this, (ExprContainer)right);
				}
			}
			ret = super.visitSecond(node);
		}
		return ret;
	}

	@Override
	public ExprList getSpec()
	{
		return factory.makeSet();
	}

	@Override
	public Precedence precedence()
	{
		return Precedence.primary;
	}

	@Override
	public Expr visitPre(BinaryExpr expr)
	{
		Expr dp = expr;
		Expr ot = expr.right;
		// A real right operand is repeated to this tuple's size; anything else returns the
		// expression unchanged.
		if (ot instanceof ExprBase)
		{
			dp = MatrixOps2.dotProduct((ExprBase) this, (ExprBase) ot);
		}
		else if (ot.isReal())
		{
			dp = MatrixOps2.dotProduct((ExprBase) this, factory.repeat(getSize(), ot));
		}
		return dp;
	}
	
	@Override
	public Expr visitPost(BinaryExpr expr)
	{
		Expr dp = expr;
		Expr ot = expr.left;
		if (ot.isReal())
		{
			dp = MatrixOps2.dotProduct(factory.repeat(getSize(), ot), (ExprBase) expr.right);
		}
		return dp;
	}

	/**
	 * Splits the members into their two operands and combines the two
	 * resulting tuples with the matching rule.
	 */
	@Override
	public Expr inverted()
	{
		Expr ret = this;

		// The first kind found decides: additive before multiplicative before power, whatever the
		// other members are.
		if (containsType(AdditionNode2.class))
		{
			ret = zipPairs(new ZeroRule(), AdditionNode.class, Subtraction.class);
		}
		else if (containsType(MultiplicativeNode.class))
		{
			ret = zipPairs(new IdentityRule(), Product.class, Fraction.class);
		}
		else if (containsType(PowerExpression.class))
		{
			ret = zipPairs(new OneRule(), PowerExpression.class,
					PowerExpression.class);
		}

		return ret;
	}

	/**
	 * Zip the pairs together.
	 */
	private Expr zipPairs(Rule inv, Class<?> cls, Class<?> cls2)
	{
		Tuple a, b;
		Expr ret;
		Expr child;

		a = factory.makeSet();
		b = factory.makeSet();
		// Each split member is taken to have two children. A member of neither class pairs with
		// the rule's identity, so a and b always end up the same length.
		for (int i = 0; i < childCount(); ++i)
		{
			child = child(i);
			// Split into both operands
			if (cls.isAssignableFrom(child.getClass()))
			{
				a.add(child.child(0));
				b.add(child.child(1));
			}
			// Split into both operands, but invert the second one
			else if (cls2.isAssignableFrom(child.getClass()))
			{
				a.add(child.child(0));
				b.add(inv.unary(child.child(1)));
			}
			else
			{
				a.add(child);
				b.add(inv.neutral());
			}
		}
		ret = inv.binary(a, b);
		return ret;
	}

	@Override
	protected ExprNode getBinding()
	{
		return new CommaTupleBuilder(this);
	}

	@Override
	protected boolean canCombineWith(Expr e2)
	{
		return (e2 instanceof BinaryExpr);
	}

	@Override
	public ValueShape getShape()
	{
		return ValueShape.tuple;
	}

	@Override
	public String toString()
	{
		String ret;

		// An empty or one-member tuple is printed with a leading comma, so (x) as a tuple shows as
		// (,x).
		if (childCount() <= 1)
		{
			ret = "(," + super.toString() + ")";
		}
		else
		{
			ret = "(" + super.toString() + ")";
		}
		return ret;
	}

}
