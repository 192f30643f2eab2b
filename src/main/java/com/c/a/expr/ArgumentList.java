/*
 * Holds a parenthesised, comma-separated list of expressions, with one drawable separator per gap
 * kept beside the argument array. initDelimiters must run after args is set, because the separator
 * count follows the argument count. layout places the parentheses, arguments and separators along
 * the shared flow position, and moveBy and draw walk the same interleaved order. The list's
 * children are exactly its arguments.
 */
package com.c.a.expr;

import java.util.ArrayList;
import java.util.Arrays;

import com.cymero.expr.Renderer;
import com.book.core.Position;

public class ArgumentList extends Expr
{
	Delimiter openParen;
	Expr[] args;
	LayoutWrapper[] separators;
	Delimiter closeParen;
	
	/**
	 * Three arguments get two comma wrappers. An empty list gets one space wrapper instead, so
	 * separators[0] always exists and is what draw, layout and moveBy use for "()".
	 */
	private void initDelimiters()
	{
		openParen = new Delimiter(DelimiterType.lparen);
		closeParen = new Delimiter(DelimiterType.rparen);
		if(args.length > 0)
		{
			separators = new LayoutWrapper[args.length-1];
			for(int k=0;k<args.length-1;k++)
				separators[k] = Expr.factory.wrapper(",");
		}
		else
		{
			separators = new LayoutWrapper[1];
			separators[0] = Expr.factory.wrapper(" ");						
		}
	}
	/**
	 * Copies the list's elements into a fresh array. The list is raw, so a non-Expr element makes
	 * toArray throw an ArrayStoreException.
	 */
	public ArgumentList(ArrayList args)
	{
		this.args = new Expr[args.size()];
		args.toArray(this.args);
		initDelimiters();
	}
	
	/**
	 * Keeps the caller's array itself, so later setChild, sortArgs and the swaps in replaceRef and
	 * replaceNode change that array too.
	 */
	public ArgumentList(Expr[] args)
	{
		this.args = args;
		initDelimiters();
	}

	@Override public Expr copy()										{	return copyArgs();				}
	@Override public int childCount()									{	return args.length;		}
	@Override public Expr child(int pos)								{	return args[pos];				}
	/**
	 * If the target is an argument at index 1 or later, it trades places with its left neighbour
	 * and the search stops. Otherwise every argument is visited recursively and replaced by what
	 * it returns. For (a,b,c) with target c the result is (a,c,b).
	 */
	@Override public Expr replaceRef(ExpressionHolder eh)				{ Expr result = this;
																		  if(eh.expression != this)
																		  {
																			for(int k=1;k<args.length;k++)
																			{
																				Expr arg = args[k];
																				if(arg == eh.expression)
																				{
																					args[k] = args[k-1];
																					args[k-1] = arg;
																					return result;
																				}
																			}
																			
																			for(int k=0;k<childCount();k++)
																					setChild(k, child(k).replaceRef(eh));
																			}
																		  return result;									}

	@Override public ExprType kind() { return ExprType.function; }
	
	/**
	 * Builds s, then the arguments joined by commas with no spaces, then e. toString passes "("
	 * and ")", so arguments a and b give "(a,b)" and an empty list gives "()".
	 */
	public String join(String s, String e)
	{
		for(int k=0;k<args.length-1;k++)
			s += args[k].toString()+",";
		if(args.length > 0)
			s += args[args.length-1].toString();
		s += e;
		return s;
	}
	
	@Override
	public void moveBy(int ds, int de)
	{
		bounds.left += ds;
		bounds.baseline += de;
		openParen.moveBy(ds, de);

		// Separator k lies between argument k and argument k+1, so the last argument is moved
		// after the loop.
		for(int k=0;k<args.length-1;k++)
		{
			separators[k].moveBy(ds, de);
			args[k].moveBy(ds, de);
		}
		if(args.length > 0)
			args[args.length-1].moveBy(ds, de);
		else
			separators[0].moveBy(ds, de);
		closeParen.moveBy(ds, de);
	}
	
	@Override
	public void setChild(int pos, Expr expr)
	{
		args[pos] = expr;
	}

	@Override
	public String toString()
	{
		return join("(",")");
	}
	
	@Override
	public void draw(Renderer g)
	{
		openParen.draw(g);
		if(args.length == 0)
		{
			separators[0].draw(g);
		}
		int pos = 0;
		
		for(pos=0;pos<args.length-1;pos++)
		{
			args[pos].draw(g);
			separators[pos].draw(g);
		}
		if(args.length > 0)
			args[args.length-1].draw(g);
		closeParen.draw(g);
	}

	@Override
	public void layout(Renderer g, Position flow)
	{
		bounds.left = flow.line;
		bounds.baseline = flow.column;
		bounds.width = 0;
		
		// The height starts from the opening parenthesis and then grows to the tallest and deepest
		// argument.
		openParen.layout(g, flow);
		bounds.above = openParen.bounds.above;
		bounds.below = openParen.bounds.below;

		// For an empty list the space label sets above and below, replacing the parenthesis
		// values.
		if(args.length == 0)
		{
			separators[0].layout(g, flow);
			bounds.above = separators[0].bounds.above;
			bounds.below = separators[0].bounds.below;			
		}
		
		for(int k=0;k<args.length;k++)
		{
			args[k].layout(g, flow);
			bounds.above = Math.max(bounds.above, args[k].bounds.above);
			bounds.below = Math.max(bounds.below, args[k].bounds.below);
			if(k != args.length-1)
				separators[k].layout(g, flow);
		}
		closeParen.layout(g, flow);
		
		bounds.width = flow.line - bounds.left;
		
		// Both parentheses are stretched to the list's final height so they enclose the tallest
		// argument.
		openParen.bounds.above = closeParen.bounds.above = bounds.above;
		openParen.bounds.below = closeParen.bounds.below = bounds.below;
		bounds.width += openParen.bounds.width + closeParen.bounds.width;
	}
	
	/**
	 * Shares the argument objects rather than copying them. With four arguments, tail(1) holds the
	 * last three; a start above the length gives a negative array size.
	 */
	public ArgumentList tail(int start)
	{
		Expr[] nargs = new Expr[args.length - start];
		System.arraycopy(args, start, nargs, 0, args.length-start);
		
		return Expr.factory.argumentList(nargs);
	}

	@Override public Precedence precedence() { return Precedence.primary; }

	@Override
	public Expr replaceNode(ExpressionHolder eh)
	{
		// Mirrors replaceRef but trades the target with its right neighbour, so the last argument
		// is never swapped. For (a,b,c) with target a the result is (b,a,c).
		Expr result = this;	
		if(eh.expression != this)
		{
			for(int k=0;k<args.length-1;k++)
			{
				Expr arg = args[k];
				if(arg == eh.expression)
				{
					args[k] = args[k+1];
					args[k+1] = arg;
					return result;
				}
			}
			
			for(int k=0;k<childCount();k++)
					setChild(k, child(k).replaceNode(eh));
		}
		
			
		return result;
	}

	/**
	 * Each argument is copied through its own copy(), so the new list shares no argument nodes
	 * with this one.
	 */
	public ArgumentList copyArgs()
	{
		Expr[] nargs = new Expr[args.length];
		for(int k=0;k<args.length;k++)
			nargs[k] = args[k].copy();
		ArgumentList al = new ArgumentList(nargs);
		return al;
	}
	
	/**
	 * Arrays.sort uses natural ordering, so the elements must be mutually Comparable or a
	 * ClassCastException follows.
	 */
	public void sortArgs()
	{
		Arrays.sort(args);
	}

	@Override
	public boolean matches(Expr expr)
	{
		boolean result = false;
		// Two lists match only if they have the same length and each argument matches the one at
		// the same position.
		if(expr instanceof ArgumentList)
		{
			ArgumentList rop = (ArgumentList) expr;
			if(rop.args.length != args.length)
				return result;
			for(int k=0;k<args.length;k++)
			{
				if(!args[k].matches(rop.args[k]))
						return result;
			}
			result = true;
		}
		return result;
	}
}
