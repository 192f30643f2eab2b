package com.c.a.expr;

/**
 *  Vector and Matrix Operations
 */
abstract class MatrixOps2
{
	static Tuple wrap(Expr e)
	{
		// Builds a one-member tuple.
		Tuple ret = Expr.factory.makeSet();
		ret.add(e);
		return ret;
	}
	
	/**
	 * Concatenate two tuples, vectors, etc. (e.g. (x), (y) concats to (x, y)).
	 * A tuple given as first argument is extended in place.
	 * @param a
	 * @param b
	 * @return
	 */
	public static Tuple concat(ExprBase a, ExprBase b)
	{
		Tuple d;
		int i;

		// A Tuple given as a is extended and returned itself; other kinds are copied into a new
		// tuple first. For example, (x) with (y, z) gives (x, y, z).
		if (a instanceof Tuple)
		{
			d = (Tuple)a;
		}
		else
		{
			d = Expr.factory.makeSet();
			for (i = 0; i < a.getSize(); ++i)
			{
				d.add(a.getOperand(i));
			}
		}

		for (i = 0; i < b.getSize(); ++i)
		{
			d.add(b.getOperand(i));
		}
		
		return d;
	}
	

	/**
	 * Cross product, assuming three dimensions. Other operands are combined
	 * symbolically.
	 * @param a
	 * @param b
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static Expr crossProduct(ExprContainer a, ExprContainer b)
	{
		// [u_1, u_2, u_3] * [v_1, v_2, v_3] = [u_2*v_3-u_3*v_2,
		// -u_1*v_3+u_3*v_1,
		// u_1*v_2-u_2*v_1]

		Expr dp;
		final Expr u_1, u_2, u_3, v_1, v_2, v_3, p1, p2, p3;
		// Computed member by member only when both sides have a default and size 3. For example,
		// (1, 0, 0) with (0, 1, 0) gives p3 = 1*1 - 0*0 = 1, so the result is (0, 0, 1).
		if (a.hasDefault() && b.hasDefault()
				&& a.getSize() == 3
				&& b.getSize() == 3)
		{
			// Operands are copied below so the result shares no nodes with the inputs.
			u_1 = a.getOperand(0);
			u_2 = a.getOperand(1);
			u_3 = a.getOperand(2);
			v_1 = b.getOperand(0);
			v_2 = b.getOperand(1);
			v_3 = b.getOperand(2);

			p1 = Expr.factory.subtraction(
					Expr.factory.product(u_2.copy(), v_3.copy()).derive(),
					Expr.factory.product(u_3.copy(), v_2.copy()).derive()).derive();

			p2 = Expr.factory.subtraction(
					Expr.factory.product(u_3.copy(), v_1.copy()).derive(),
					Expr.factory.product(u_1.copy(), v_3.copy()).derive()).derive();

			p3 = Expr.factory.subtraction(
					Expr.factory.product(u_1.copy(), v_2.copy()).derive(),
					Expr.factory.product(u_2.copy(), v_1.copy()).derive()).derive();
			
			dp = MatrixOps2.wrap(p1);
			((Tuple)dp).add(p2);
			((Tuple)dp).add(p3);
		}
		else
		{
			// Die Dimension ist unbekant, multipliziere
			// die Matrixen explizit auf.
			dp = Expr.factory.productExpr(a.toExpr(), b.toExpr());
		}

		return dp;
	}
	
	/**
	 * Applies the absolute value to each entry; real entries become 1.
	 */
	public static Expr vectorize(ExprBase v)
	{
		Expr ret;
		// Without a default the whole vector is wrapped in one absolute value.
		if (v.hasDefault())
		{
			Tuple t = Expr.factory.makeSet();
			for (int i = 0; i < v.getSize(); ++i)
			{
				Expr e = v.getOperand(i);
				if (e.isReal())
				{
					t.add(Expr.factory.makeConstant(1.0));
				}
				else 
				{
					t.add(Expr.factory.absoluteValue(e));
				}
			}
			ret = t;
		}
		else
		{
			ret = Expr.factory.absoluteValue(v.toExpr());
		}
		return ret;
	}
	
	
	public static Expr elementwise(BinaryExpr op, ExprContainer a, ExprContainer  b)
	{
		Expr ret;
		if (a.hasDefault() && b.hasDefault() && a.getSize() == b.getSize()) 
		{
			Tuple t = Expr.factory.makeSet();
			for (int i = 0, c = a.getSize(); i < c; ++ i)
			{
				Expr p, q;
				p = a.getOperand(i);
				q = b.getOperand(i);
				// Real entries are wrapped as one-element tuples before the operator is rebuilt
				// around them.
				if (p.isReal())
				{
					p = wrap(p);
				}
				if (q.isReal())
				{
					q = wrap(q);
				}
				t.add(Expr.factory.cloneComposite(op, p, q));
			}
			ret = t;
		}
		else
		{
			ret = Expr.factory.cloneComposite(op, a.toExpr(), b.toExpr());
		}
		
		return ret;
	}

	/**
	 * Calculating dot product .
	 * @param a
	 * @param b
	 */
	public static Expr dotProduct(ExprBase a, ExprBase b)
	{
		Expr dp;
		// For example, (1, 2) with (3, 4) gives 0 + 3 = 3, then 3 + 8 = 11. Two empty operands
		// give 0. Sizes that differ are multiplied symbolically.
		if (a.hasDefault() && b.hasDefault()
				&& a.getSize() == b.getSize())
		{
			dp = Expr.factory.makeConstant(0.0);
			// Compute sum(D) (a(i)*b(i))
			Expr p;
			for (int i = 0; i < a.getSize(); ++i)
			{
				p = Expr.factory.product(a.getOperand(i), b.getOperand(i)).derive();
				dp = Expr.factory.addition(dp, p).derive();
			}
		}
		else
		{
			// Die Dimension ist unbekant, multipliziere
			// die Matrixen explizit auf.
			dp = Expr.factory.product(a.toExpr(), b.toExpr());
		}

		return dp;
	}
	
	@SuppressWarnings("unchecked")
	public static Expr outerProduct(ExprBase a, ExprBase b)
	{
		Expr dotProduct;
		
		// The rows follow a's size and the columns follow b's, so (a, b) with (c, d, e) gives a 2
		// by 3 matrix.
		if (a.hasDefault() && b.hasDefault())
		{
			Tuple row;
			dotProduct = Expr.factory.makeEmpty();
			Matrix m = (Matrix)dotProduct;

			final int left = a.getSize();
			final int top = b.getSize();
			
			for (int y = 0; y < left; ++y)
			{
				row = Expr.factory.makeSet();
				for (int x = 0; x < top; ++x)
				{
					row.add(Expr.factory.product(a.getOperand(y).copy(), b.getOperand(x).copy()).derive());
				}
				m.appendRow(row);
			}
		}
		else 
		{
			dotProduct = Expr.factory.productExpr(a.toExpr(), b.toExpr());
		}
		
		return dotProduct;
	}
}
