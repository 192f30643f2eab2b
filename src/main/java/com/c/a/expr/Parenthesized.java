/*
 * A parenthesized series, drawn between ( and ) wrappers, that behaves as a vector when combined
 * with other operands. Negation and other prefix operators are pushed into its init instead of
 * wrapping the whole. Products with containers or scalars become dot or cross products through
 * MatrixOps2. elementAt hands out per-element value providers evaluated through the generator.
 * Replacement tries the init as a constant base before expanding.
 */
package com.c.a.expr;

@SuppressWarnings("rawtypes")
public class Parenthesized extends Series implements OperandRewriter,
		Resolver, ExprBase, ReducibleVisitor, TermVisitor
{
	public Parenthesized()
	{
		prefix = factory.wrapper("(");
		suffix = factory.wrapper(")");
	}

	/**
	 * @return the init if the initial is real and not dependent on the variable.
	 */
	@Override
	public Expr getBase()
	{
		// The init counts as a base only when it is real and free of the series variable;
		// otherwise null makes replace expand instead.
		return getInit().isReal() && !getInit().containsAny(variable) ? getInit() : null;
	}
	
	@Override
	public Variable apply(Variable var)
	{
		return factory.tupleExpr(var);
	}
	
	@Override
	public Expr visitNegation(Negation op)
	{
		init = factory.prefixWith(op, init);
		return this;
	}
	
	@Override
	public Expr getLeft(PrefixOp op)
	{
		if (op instanceof AbsoluteValue)
		{
			if (init.isReal())
			{
				// A real init collapses under absolute value to the constant 1, the same rule
				// vectorize applies to real tuple entries.
				init = factory.makeConstant(1.0);
			}
			else 
			{
				init = factory.absoluteValue(init);
			}
		}
		else 
		{
			init = factory.prefixWith(op, init);
		}
		return this;
	}

	@Override
	public Expr replace(Expr node)
	{
		Expr ret;
		// Only a targeted or null node tries the base first; any other node is passed to the
		// superclass replace.
		if (node == this || node == null)
		{
			ret = getBase();
			if (ret == null)
			{
				// No constant base, so fall back to the expanded form.
				ret = expand();
			}
		}
		else
		{
			ret = super.replace(node);
		}
		
		return ret;
	}

	@Override
	public Expr replaceRef(ExpressionHolder node)
	{
		return Expr.defaults.visit(this, node);
	}

	@Override
	public Expr getRight(PrefixOp expr)
	{
		init = factory.prefixWith(expr, init);
		return this;
	}

	@Override
	public Expr replaceNode(ExpressionHolder holder)
	{
		return Expr.printer.visit(this, holder);
	}

	@Override
	public Expr visitPrefix(PrefixOp op)
	{
		init = factory.prefixWith(op, init);
		return this;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Expr simplifyLeft(BinaryExpr expr)
	{
		Expr ot = expr.right;

		Expr dp = this;

		// A scalar right operand is repeated to the tuple size, e.g. size 3 and s give (s, s, s),
		// so crossProduct can pair entries.
		if (ot.getShape() == ValueShape.scalar)
		{
			// Repeat a scalar to the size of the tuple.
			ot = factory.repeat(getSize(), ot);
		}
		else if (ot instanceof IndexedExpr)
		{
			// An indexed right operand resolves the product itself.
			return ((OperandRewriter)ot).simplifyRight(expr);
		}
		
		if (ot instanceof ExprContainer)
		{
			dp = MatrixOps2.crossProduct(this, (ExprContainer)(ExprBase)ot);
		}
		// A right operand that is not a container leaves this expression as the result.
		return dp;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Expr simplifyRight(BinaryExpr e)
	{
		Expr ob = e;
		Expr ot = e.left;
		Expr dp;

		if (e.left.isReal())
		{
			// Repeat the scalar left operand to the size of the tuple.
			ExprBase od = (ExprBase) factory.repeat(getSize(), ot);
			dp = MatrixOps2.dotProduct(od, (ExprBase)e.right);
		}
		else
		{
			// A non-real left operand leaves the binary expression unchanged.
			dp = ob;
		}

		return dp;
	}

	/**
	 * @param i
	 * @return the element of the matrix/tuple.
	 */
	public ValueProvider elementAt(int i)
	{
		ValueProvider ret;
		// A non-tuple init, or an index at or beyond the tuple size, gives null instead of an
		// evaluator.
		if (getInit() instanceof Tuple
				&& i < ((Tuple) getInit()).getSize())
		{
			// The generator must exist first, because ElementEvaluator.getLow evaluates through
			// owner.generator.
			this.ensureGenerator();
			ret = new ElementEvaluator(this, i);
		}
		else
		{
			ret = null;
		}

		return ret;
	}

	@Override
	public ExprList getSpec()
	{
		return factory.makeSet();
	}

	@Override
	public boolean matches(Expr e)
	{
		boolean ret = false;

		if (e instanceof Parenthesized)
		{
			Parenthesized sr = (Parenthesized) e;
			// Equal only when init, body and variable all match; any other expression type never
			// matches.
			if ((getInit().matches(sr.getInit()))
					&& (body.matches(sr.body))
					&& (variable.matches(sr.variable)))
			{
				ret = true;
			}
		}

		return ret;
	}

	@Override
	public Expr visitPre(BinaryExpr expr)
	{
		Expr dp = expr;
		Expr ot = expr.right;
		if (ot instanceof ExprBase)
		{
			dp = MatrixOps2.dotProduct((ExprBase) this, (ExprBase) ot);
		}
		else if (ot.isReal())
		{
			// A real right operand is repeated to the tuple size, turning scalar multiplication
			// into a dot product.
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
			dp = MatrixOps2.dotProduct(factory.repeat(getSize(), ot), this);
		}
		return dp;
	}

	@Override
	public ValueShape getShape()
	{
		return ValueShape.tuple;
	}

	@Override
	public Expr copy()
	{
		// Rebuilds through the factory from copies of the init, body and variable.
		return factory.parenthesized(getInit().copy(), (ExprContainer)body.copy(), (Constant) variable.copy());
	}
}
