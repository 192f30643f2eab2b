/*
 * Pattern ?(...) that matches a product or sum where the ellipsis stands for the operands not
 * named. create checks the argument, and the private constructor finds which side holds the
 * ellipsis, recording mode 0 for left or 2 for right and keeping the other side as inner. matches
 * checks the target's operator on the matching side and matches inner against the outermost
 * operand there. It then binds the RepeatWildcard sequence to the whole target and that operand,
 * so the wildcard can later yield the rest. Errors leave as unchecked throws through sneakyThrow.
 */
package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;

/** pattern ?(...) over a binary operator where ... stands for the remaining operands */

public class OptionalPattern extends PatternVariable {
	LayoutWrapper openParen = factory.wrapper("(");
	LayoutWrapper closeParen = factory.wrapper(")");
	public BinaryExpr body;
	public RepeatWildcard sequence;
	public Expr inner;
	public int mode; // 0 when ... is the left operand, 2 when it is the right operand

	protected OptionalPattern() {
		kind = KIND_PLAIN;
	}
	
	private OptionalPattern(Expr expr) {
		try {
			if (!(expr instanceof Product || expr instanceof AdditionNode2))
				throw new Exception("... must be operand of *,+,-");
			
			body = (BinaryExpr)expr;
			
			Expr p;
			// With the ellipsis on the left, mode stays 0 and the right side is the pattern.
			if (body.left instanceof PatternVariable && body.left.toString().equals("...")) {
				p = body.right;
			} else if (body.right instanceof PatternVariable && body.right.toString().equals("...")) {
				mode = 2;
				p = body.left;
			} else
				throw new Exception("?() must contain ...");
			
			inner = p;
			
			// Braces are looked through for the check, but inner keeps the braced form.
			if (p instanceof BracesExpr)
				p = p.child(0);
			
			// A one-character constant unchanged by lowercasing, such as x, is accepted as a named
			// pattern; X or ab is rejected.
			if (p instanceof Constant) {
				String pat = p.toString();
				if (pat.length()==1 && pat.toLowerCase().equals(pat))
					p = factory.patternNamed(pat);
				else
					throw new Exception(pat+" in ?() must be a pattern");
			}
			
			if (! (p instanceof PatternVariable))
				throw new Exception(p.toString()+" in ?() must be a pattern");
			
			sequence = new RepeatWildcard();
			kind = KIND_PLAIN;
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}
	

	private boolean matchLeft(Expr expr,BinaryExpr m) {
		if (expr instanceof PatternVariable) {
			PatternVariable pv = (PatternVariable)expr;
			// An already bound variable must occur among the target's left operands; an unbound
			// one binds to the leftmost operand.
			if (pv.getBinding2().expression != null)
				return m.containsLeft(pv.getBinding2().expression);
			else
				return pv.matches(m.getLeftmost());
		}
		
		return expr.matches(m.getLeftmost());
	}

	private boolean matchRight(Expr expr,BinaryExpr m) {
		if (expr instanceof PatternVariable) {
			PatternVariable pv = (PatternVariable)expr;
			if (pv.getBinding2().expression != null)
				return m.containsRight(pv.getBinding2().expression);
			else
				return pv.matches(m.getRightmost());
		}
		
		return expr.matches(m.getRightmost());
	}
	
	public static PatternVariable create(Expr expr) {
		try {
			if (expr instanceof BinaryExpr) {
				BinaryExpr binary = (BinaryExpr)expr;
				if (binary.left instanceof PatternVariable
						|| binary.right instanceof PatternVariable)
				return new OptionalPattern(expr);
			}

			throw new Exception("argument of ?() must be binary operator");

		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}

	public Expr child(int child) {
		// Adding mode orders children as written: with mode 0, child 0 is the sequence and child 1
		// is inner; with mode 2, child 0 gives 2 (inner) and child 1 gives 3, which falls to the
		// default (sequence).
		switch (child+mode) {
		case 0: 
			return sequence;
		case 1:
		case 2:
			return inner;
		default: 
			return sequence;
		}
	}

	public void setChild(int child,Expr value) {
		switch (child+mode) {
		case 0: 
			sequence = (RepeatWildcard)value;
			break;
		case 1:
		case 2:
			inner = value;
			break;
		default: 
			sequence = (RepeatWildcard)value;
			break;
		}
	}

	public void draw(Renderer renderer) {
		name.draw(renderer);
		openParen.draw(renderer);
		body.draw(renderer);
		closeParen.draw(renderer);
	}
	
	public void layout(Renderer renderer,Position pos) {
		bounds.left = pos.line;
		bounds.baseline = pos.column;

		name.layout(renderer,pos);
		openParen.layout(renderer,pos);
		body.layout(renderer,pos);
		closeParen.layout(renderer,pos);
		
		bounds.width = pos.line-bounds.left;
		bounds.above = body.bounds.above;
		bounds.below = body.bounds.below;
	}
	
	public Expr replaceInPlace(ExpressionHolder ref) {
		return this;
	}

	public boolean matches(Expr expr) {
		// A pattern already bound to an expression never matches again.
		if (binding.expression != null) 
			return false;

		if (expr instanceof BinaryExpr) {
			BinaryExpr m = (BinaryExpr) expr;
			if (mode == 0) {
				// Ellipsis on the left: the operator nearest the right end must be body's
				// operator, and inner is matched against the right end.
				if (m.getRightOperator().toString().equals(body.op.toString())) {
					Expr p = inner;
					if (p instanceof BracesExpr)
						p = p.child(0);
					if (matchRight(p, m)) {
						// The sequence is given the bound expression, not the variable, as the
						// operand to take out.
						if (p instanceof PatternVariable)
							p = ((PatternVariable)p).getBinding2().expression;
						
						sequence.bind(m,p);
						binding.expression = m;
						return true;
					}
				}
			} else {
				if (m.getLeftOperator().toString().equals(body.op.toString())) {
					Expr p = inner;
					if (p instanceof BracesExpr)
						p = p.child(0);
					if (matchLeft(p, m)) {
						if (p instanceof PatternVariable)
							p = ((PatternVariable)p).getBinding2().expression;
						
						sequence.bind(m,p);
						binding.expression = m;
						return true;
					}
				}
			}
		} else if (expr instanceof OptionalPattern) {
			// Two optional patterns match when their ellipsis sides agree.
			OptionalPattern opt = (OptionalPattern) expr;
			return mode == opt.mode;
		}
		return false;
	}

	public Precedence precedence() {
		return Precedence.primary;
	}

	public int childCount() {
		return 2;
	}

	public Expr copy() {
		// The copy gets a fresh, unbound RepeatWildcard, and its own binding holder is new but
		// starts with the same expression.
		OptionalPattern copy = new OptionalPattern();
		if (binding != null) 
			copy.binding = new ExpressionHolder(binding.expression);
		copy.name = (Atom)name.copy();
		copy.inner = inner.copy();
		copy.body = (BinaryExpr)body.copy();
		copy.mode = mode;
		copy.sequence = new RepeatWildcard();
		return copy;
	}

	public Expr expandAll() {
		return this;
	}

	public String toString() {
		return "?("+body.toString()+")";
	}

	/** rethrows any throwable unchanged without declaring it */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
