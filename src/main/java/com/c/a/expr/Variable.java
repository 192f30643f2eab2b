package com.c.a.expr;

import com.cymero.expr.FontStyle;
import com.cymero.expr.Renderer;
import com.book.core.Position;

import java.util.HashSet;

public abstract class Variable extends Atom implements ExprFilter,
		Comparable
{
	public FunctionDefinition binding;

	@Override
	public int compareTo(Object obj)
	{
		return compareName((Variable) obj);
	}

	public abstract boolean isSymbolic();

	private FontStyle style = FontStyle.italic;

	/**
	 * Check if the name ends with a prime mark.
	 * 
	 * @return The variable's primed mode.
	 */
	public boolean isPrime()
	{
		// A one-character name never counts as primed, even if that character is the mark.
		return name.length() > 1 && name.endsWith("\u2019");
	}

	/**
	 * To make a variable prime is to add "\u2019" to the end of it.
	 */
	public Variable prime()
	{
		Variable v = (Variable) copy();
		v.name = v.name + "\u2019";
		return v;
	}
	
	/**
	 * Removes the last character (the prime mark) from a copy of the variable.
	 * 
	 * @return
	 */
	public Variable unprime()
	{
		Variable v = (Variable) copy();
		// Drops the last character whether or not it is a prime; an empty name throws
		// StringIndexOutOfBoundsException.
		v.name = v.name.substring(0, v.name.length() - 1);
		return v;
	}

	/**
	 *@return the value of the bound definition,
	 *or 0 if none is bound
	 */
	@Override
	public double value()
	{
		// An unbound variable evaluates to 0.0, and toFraction gives zero in the same way.
		return (binding != null) ? binding.right.value() : 0.0;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Expr accept(Integral2 op)
	{
		Expr ret;
		
		// With respect to itself the result is x^2/2. Otherwise the integral is kept, with the
		// variable copied and any limit copied too.
		if (matches(op.variable))
		{
			ret = factory.divide(factory.powerExpr(this,
					factory.makeConstant(2.0)), factory.makeConstant(2.0));
		}
		else
		{
			Integral2 i = factory.integral2(this,
					op.variable.copy());
			if (op.limit != null)
			{
				i.limit = (FunctionDefinition) (op.limit.copy());
			}
			ret = i;
		}
		return ret;
	}

	@Override
	public void draw(Renderer astringBuilder)
	{
		astringBuilder.setFontStyle(style);
		super.draw(astringBuilder);
		astringBuilder.setNormal();
	}

	@Override
	public void layout(Renderer astringBuilder, Position bounds)
	{
		astringBuilder.setFontStyle(style);
		super.layout(astringBuilder, bounds);
		astringBuilder.setNormal();
	}

	public void setStyle(FontStyle style)
	{
		this.style = style;
	}

	@Override
	public void collectInto(HashSet set)
	{
		set.add(this);
	}

	@Override
	public boolean accepts(FunctionDefinition def)
	{
		return (!(def.left instanceof Variable)) ? false : matches((Variable) def.left);
	}

	public int compareName(Variable var)
	{
		return !( var instanceof Variable) ? kind().compareTo(var.kind())
				: toString().compareTo(var.toString());
	}
	
	@Override
	public void process(FunctionDefinition def) {
		binding = def;
	}
	
	@Override
	public boolean isConstant()
	{
		// Symbolic mode or a missing binding always counts as non-constant.
		return (evalMode == EvalMode.symbolic || binding == null) ? false : binding.right
				.isConstant();
	}

	@Override
	public Expr evaluate()
	{
		return (binding != null) ? binding.right.evaluate() : this;
	}

	@Override
	public ExprKind kindOf(Expr otherFun)
	{
		if (matches(otherFun))
		{
			return ExprKind.alg;
		}
		else
		{
			return ExprKind.other;
		}
	}

	@Override
	public Expr multiply(Expr other)
	{
		return matches(other) ? factory.makeConstant(1.0) : factory.quotient(this,
				other.copy());
	}

	@Override
	public boolean equals(Object obj)
	{
		// equals and hashCode both go by toString, which keeps them consistent; matches compares
		// only the name.
		return (!(obj instanceof Variable)) ? false : ((toString().equals(obj.toString())));
	}

	@Override
	public Expr divideBy(Expr rd)
	{
		return matches(rd) ? factory.makeConstant(1.0)
				: factory.makeConstant(0.0);
	}

	@Override
	protected SignedFraction toFraction()
	{
		if (binding == null)
		{
			return factory.makeConstant(0.0).toFraction();
		}
		else
		{
			return binding.right.toFraction();
		}
	}
	
	@Override
	public boolean matches(Expr e)
	{
		return (!(e instanceof Variable)) ? false : (name.equals(((Variable) e).name));
	}

	@Override
	public int hashCode()
	{
		return toString().hashCode();
	}

	/**
	 * @return the algebraic kind of this element.
	 */
	@Override
	public ExprType kind()
	{
		return ExprType.variable;
	}

	@Override
	public boolean isStructurallyConstant()
	{
		return isConstant();
	}

	/**
	 * A variable also carries over its binding.
	 */
	@Override
	public Expr copy()
	{
		Variable v = (Variable)super.copy();
		// The copy shares the same binding reference.
		v.binding = binding;
		return v;
	}
	
	@Override
	public Expr unwrap()
	{
		return binding != null ? binding.right.unwrap() : this;
	}
}
