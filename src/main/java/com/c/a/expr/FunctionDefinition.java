/*
 * Definition node with the defined name on the left and its body on the right. createDefinition
 * tests left first and then right for a definable side. If neither side qualifies, it defines a
 * constant named by an expression's string form, set to that expression or to left minus right.
 * validate turns a bare variable into a function of the body's free variables, checks parameter
 * lists, or handles tuples element by element. Solving methods rewrite only the right side.
 */
package com.c.a.expr;

import java.util.ArrayList;
import java.util.HashSet;

public class FunctionDefinition extends BinaryExpr implements Solvable {
	
	/**
	 * Without free variables in def, f stays a bare variable. Otherwise f becomes a function of
	 * them, sorted by name.
	 */
	private static Expr buildFunctionDef(Variable f ,Expr def)
	{
		var r = (Expr)f;
		var vars = new HashSet<Variable>();
		def.collectInto(vars);
		if (vars.size() > 0)
		{//function of the variables found in the definition
			ArrayList<Expr> l = new ArrayList<>();
			for (var e: vars)
				l.add(e.copy());
			// Each variable is copied so the argument list shares no nodes with the body; the args
			// are then sorted because a HashSet has no fixed order.
			r = factory.compositeFunction(f,factory.argumentList(l));
			((CompositeFunction)r).args.sortArgs();
		}
		return r;
	}
	private static void checkParamList(CompositeFunction f) throws ExprException
	{
		// Throws on the first child that is not a Variable; an empty parameter list passes.
		for (int x = 0;x < f.childCount();x++)
		{
			if (!(f.child(x) instanceof Variable))
				throw new ExprException(f.toString() + ": invalid parameter list");
		}
	}
	public static FunctionDefinition createDefinition(Expr left ,Expr right) throws ExprException
	{
		FunctionDefinition i;
		if (left instanceof Variable)
		{
			i = factory.functionDefinition(left, right);
			i.validate();//build func equation
		}
		else if (left instanceof CompositeFunction && ((CompositeFunction)left).hasOnlyVariables())
			i = factory.functionDefinition(left, right);
		else if (!left.isNotSpecial() && right.isNotSpecial())
		{
			// When left.isNotSpecial() is false and right's is true, a constant named by left's
			// text is defined as right.
			i = factory.functionDefinition(factory.constant(left.toString()) ,right);
			i.validate();//build func equation
		}
		else if (right instanceof Variable)
		{
			i = factory.functionDefinition(right, left);
			i.validate();//build func equation
		}
		else if (right instanceof CompositeFunction && ((CompositeFunction)right).hasOnlyVariables())
			i = factory.functionDefinition(right, left);
		else if (!right.isNotSpecial() && left.isNotSpecial())
		{
			i = factory.functionDefinition(factory.constant(right.toString()) ,left);
			i.validate();//build func equation
		}
		else if (left.isConstant() && left.value() == 0)
		{
			// One side is the constant 0, so the other side is defined under its own string form;
			// e.g. 0 = x*y defines x*y's string as x*y.
			i = factory.functionDefinition(factory.constant(right.toString()), right);
			i.validate();// func = 0
		}
		else if (right.isConstant() && right.value() == 0)
		{
			i = factory.functionDefinition(factory.constant(left.toString()), left);
			i.validate();// func = 0
		}
		else
		{
			// Neither side can be defined, so the difference left - right becomes the body, named
			// by its string form.
			var s = factory.subtraction(left, right);
			i = factory.functionDefinition(factory.constant(s.toString()), s);
			i.validate();// func = 0
		}
		return i;
	}
	public boolean hasParamList()
	{
		return left instanceof CompositeFunction;
	}
	public void validate() throws ExprException
	{
		if (left instanceof Variable)
		{//func = right(var)
			// E.g. a variable f with body x+y becomes f applied to copies of x and y.
			left = buildFunctionDef((Variable)left, right);
		}
		else if (left instanceof CompositeFunction)
			checkParamList((CompositeFunction)left);
		else if (left instanceof Tuple && right instanceof Tuple)
		{//array def
			// Tuples need equal lengths. The first element that is neither a variable nor a
			// composite function throws, leaving earlier elements already rewritten.
			if (left.childCount() != right.childCount())
				throw new ExprException("unequal array lengths");
			for (int i = 0;i < left.childCount();i++)
			{
				if (left.child(i) instanceof Variable)
				{
					left.setChild(i, buildFunctionDef((Variable)left.child(i), right.child(i)));
				}
				else if (left.child(i) instanceof CompositeFunction)
					checkParamList((CompositeFunction)left.child(i));
				else
					throw new ExprException(left.child(i).toString() + ": cannot be defined");
			}
		}
		else
			throw new ExprException(left.toString() + ": cannot be defined");
	}
	public Expr solve() throws ExprException
	{
		if (right instanceof FormulaWrapper)
			right = ((FormulaWrapper)right).solve();
		else
			right = factory.formulaWrapper(right).solve();
		return this;
	}
	public Expr replace(Expr n)
	{
		var r = (Expr)this;
		if (n == this)
		{
			r = expand();
		}
		else if (n == left)
		{
			// A call with no arguments collapses to its bare function. A primed one-argument
			// function is unprimed in place and returned as the equation antiderivative(f, x) =
			// right.
			if (left instanceof CompositeFunction && left.childCount() == 0)
			{
				left = ((CompositeFunction)left).asFunction();
				return r;
			}

			else if (left instanceof CompositeFunction && left.childCount() == 1 && ((CompositeFunction)left).asFunction().isPrime())
			{//antidifferentiation
				var c = (CompositeFunction)left;
				c.setFunction(c.asFunction().unprime());
				var f = factory.antiderivative(c, c.child(0).copy());
				return factory.equation(f, right);
			}
				
			left = left.expand();
		}
		else
		{
			left = left.replace(n);
			right = right.replace(n);
		}
		return r;
	}
	public Expr withSign(boolean neg)
	{
		right = right.withSign(neg);
		return this;
	}
	public Expr replaceSubtree(Expr node ,Expr sub)
	{
		// If the node occurs on the left, only a Variable replacement is applied there and the
		// right is untouched; otherwise only the right changes.
		if (left.containsSub(node))
		{
			if (sub instanceof Variable)
			{//rename variable
				left = left.replaceSubtree(node, sub);
			}
		}
		else
			right = right.replaceSubtree(node, sub);
		return this;
	}
	public Expr evaluate()
	{
		return this;
	}
	public Expr reciprocalOf(Expr n)
	{
		if (n == this)
			n = right;
		return super.reciprocalOf(n);
	}
	public Precedence precedence()
	{
		return Precedence.definition;
	}
	public boolean isSubsetOf(Expr n)
	{
		return (left instanceof CompositeFunction && left.isSubsetOf(n) && right.isSubsetOf(n));
	}
	public Expr solveRight(Expr n)
	{
		right = Rewrites.applyInverseUntilStable(right, n);
		return this;
	}
	public Expr solveLeft(Expr n)
	{
		right = Rewrites.applyUntilStable(right, n);
		return this;
	}
	public Expr solveFor(Expr n)
	{
		right = Rewrites.parenthesize(right, n);
		return this;
	}
	public FunctionDefinition removeArgument(Expr a)
	{
		if (left instanceof CompositeFunction)
		{
			var c = (CompositeFunction)left;
			ArrayList<Expr> l = new ArrayList<>();
			// Arguments are compared by reference, so only the exact node passed in is dropped.
			for (int i = 0;i < c.args.childCount();i++)
			{
				if (c.args.child(i) != a)
					l.add(c.args.child(i));
			}
			c.args = factory.argumentList(l);
			if (c.args.childCount() != 0)
			{
				c.args.openParen = new Delimiter(DelimiterType.empty);
				c.args.closeParen = new Delimiter(DelimiterType.empty);
			}
			else
				return factory.functionDefinition(c.function, right);
		}
		return this;
	}
	public Expr asExpression()
	{
		if (left instanceof Variable)
			return (Variable)left;
		if (left instanceof CompositeFunction)
			return ((CompositeFunction)left).asFunction();
		return factory.constant(left.toString());
	}
	public CompositeFunction getParamList()
	{
		return (CompositeFunction)left;
	}
}
