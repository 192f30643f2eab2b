/*
 * Represents a postfix term over one operand and rewrites the expressions around it during
 * expansion. Each visitPre or visitPost callback changes the nodes it is given in place and
 * returns the node that takes their place. A product of two such terms becomes the negated product
 * of their operands. Integer powers follow a four-step cycle. removeFrom spreads the term over
 * sums and products. asPair splits a sum into a (rest, operand) pair. An operand equal to 1 is
 * hidden, so only the marker is shown.
 */
package com.c.a.expr;

import com.cymero.expr.ExpressionPredicates;
import com.cymero.expr.Renderer;
import com.book.core.Pair;
import com.book.core.Position;

/** A postfix term written with a trailing ɨ after its operand. */
public class FractionTerm extends PostfixOp implements ExpressionVisitor
{ /** Splits a sum c + xɨ, where c passes ExpressionPredicates, into (c, x),
		and a plain xɨ into (0, x). Otherwise returns null. */
	public static Pair asPair(Expr e) {
		Pair result = null;
		if (e instanceof AdditionNode2) {
			AdditionNode2 a = (AdditionNode2) e;
			// The left addend is kept only when ExpressionPredicates.hasNoMatch accepts it; both
			// halves must be found, or the result stays null.
			Expr l = ExpressionPredicates.hasNoMatch(a.left) ? a.left : null;
			Expr r = a.right instanceof FractionTerm ? ((FractionTerm)a.right).operand : null;
			if (l != null && r != null)
				result = new Pair(l, r);
		}
		else if (e instanceof FractionTerm) {
			// A bare term is paired with the constant 0 as its non-term part.
			Expr l = factory.makeConstant(0.0);
			Expr r = ((FractionTerm)e).operand;
			result = new Pair(l, r);
		}
		return result;
	}

	/** A unit operand is drawn as the bare symbol. */
	private boolean isUnitOperand() {
		return operand instanceof Numeric && ((Numeric) operand).value() == 1.0;
	}

	@Override
	public Expr copy() {
		// copyTerm copies the operand, so the copy shares no nodes with this term.
		return copyTerm();
	}
	
	public FractionTerm copyTerm() {
		return Expr.factory.fractionTerm(operand.copy());
	}

	@Override
	public boolean isReal() { return false; }
	@Override
	public boolean isConstant() { return false; }

	@Override
	public String toString() {
		String t = operand.toString();
		// The operand is wrapped in parentheses when this term's precedence compares greater than
		// or equal to the operand's.
		t = precedence().compareTo(operand.precedence()) >= 0 ?
				"(" + t + ")" : t;
		return t + "ɨ";
	}

	@Override
	public void draw(Renderer g) {
		// When the operand is the numeric 1, only the marker (prefix) is drawn.
		if (!isUnitOperand()) operand.draw(g);
		prefix.draw(g);
	}

	@Override
	public void layout(Renderer g, Position pos) {
		bounds.left = pos.line;
		bounds.baseline = pos.column;
		if (isUnitOperand()) {
			prefix.layout(g, pos);
			bounds.above = prefix.bounds.above;
			bounds.below = prefix.bounds.below;
		}
		else {
			// Operand and marker are laid out one after the other, each moving pos.line on; the
			// width is taken from the total advance.
			operand.layout(g, pos);
			prefix.layout(g, pos);
			bounds.above = Math.max(operand.bounds.above, prefix.bounds.above);
			bounds.below = Math.max(operand.bounds.below, prefix.bounds.below);
		}
		bounds.width = pos.line - bounds.left;
	}

	@Override
	public Expr visitPost(Fraction f) {
		// f.right is cast to a term, which throws if it is not one. That term is unwrapped into
		// f.right, f becomes that term's operand, and the negation of this visitor term is
		// returned.
		FractionTerm conversion = (FractionTerm) f.right;
		f.right = conversion.operand;
		conversion.operand = f;
		return factory.negation(this);
	}
	@Override
	public Expr visitPre(Fraction f) {
		// When the fraction's right side is also a term, both sides are unwrapped and the fraction
		// is expanded. Otherwise the fraction takes this operand as its left side and becomes the
		// new operand, so the term ends up outside it.
		if (f.right instanceof FractionTerm) {
			f.left = operand;
			f.right = ((FractionTerm)f.right).operand;
			return f.expand();
		}
		else {
			f.left = operand;
			operand = f;
			return this;
		}
	}

	@Override
	public Expr visitPre(PowerExpression e) {
		// The operand is expanded before it is placed back into e.left; the cast of e.left throws
		// if that is not a term.
		operand = operand.expand();
		FractionTerm term = (FractionTerm) e.left;
		if (e.right.isConstant()) {
			double k = e.right.value();
			// Non-negative integer powers repeat with period 4. For k=6 the case is 2, giving
			// -(operand^6); k=4 returns operand^4, and k=5 returns (operand^5)ɨ. Other exponents
			// leave e as is.
			if (isInteger(k) && k >= 0 && k <= Integer.MAX_VALUE) {
				// The bounds check above keeps k within int range, so the cast does not overflow.
				switch((int) k % 4) {
				case 0:
					e.left = operand;
					return e;
				case 1:
					e.left = operand;
					operand = e;
					return this;
				case 2:
					e.left = operand;
					return factory.negation(e);
				case 3:
					e.left = operand;
					operand = e;
					return factory.negation(this);
				}						
			}
		}
		return e;
	}

	@Override
	public Expr visitPost(PowerExpression e) {
		return e;
	}
	
	@Override
	public Expr reciprocalOf(Expr coef) {
		// Dividing by another term of this kind gives the constant 1.
		return coef instanceof FractionTerm ? 
				Expr.factory.makeConstant(1.0) : super.reciprocalOf(coef);
	}

	@Override
	public Expr visitPre(AdditionNode2 product) {
		// Two terms added together share one term: (a)term + (b)term becomes the term of the
		// expanded a+b. A sum whose right side is not a term is returned unchanged.
		if (product.right instanceof FractionTerm) {
			FractionTerm other = (FractionTerm) product.right;
			product.left = operand;
			product.right = other.operand;
			operand = product.expand();
			return this;
		}
		else
			return product;
	}
	
	@Override
	public Expr visitPre(Product expr) {
		if (expr.right instanceof FractionTerm) {
			FractionTerm other = (FractionTerm) expr.right;
			// (a)term · (b)term gives -(a·b), expanded.
			Product prod = factory.product(operand, other.operand);
			return factory.negation(prod).expand();
		}
		else {
			// Any other right factor is absorbed into the operand: (a)term · c becomes the term of
			// a·c.
			operand = factory.product(operand, expr.right).expand();
			return this;
		}
	}
	@Override
	public Expr visitPost(Product expr) {
			// The left factor is absorbed: c · (a)term becomes the term of c·a.
			operand = factory.product(expr.left, operand).expand();
			return this;
	}
	@Override
	public Expr visitPost(AdditionNode2 product) {
		// -(a)term + (b)term becomes the term of (-a)+b. The right side is cast without a check,
		// so it must be a term whenever the left matches.
		if (product.left instanceof Negation &&
				((Negation)product.left).operand instanceof FractionTerm) {
			Negation neg = (Negation) product.left;
			FractionTerm f1 = (FractionTerm) neg.operand;
			FractionTerm f2 = (FractionTerm) product.right;
			neg.operand = f1.operand;
			product.right = f2.operand;
			f2.operand = product;
			return f2;
		}
		else
			return product;
	}
	@Override
	public boolean isEquivalent(Expr expr) {
		// The operands are compared; an expression that is not a term is compared with the operand
		// directly.
		return expr instanceof FractionTerm ? operand.isEquivalent(((FractionTerm) expr).operand) : operand.isEquivalent(expr);
	}
	
	@Override
	public Expr removeFrom(Expr expr) {
		// Distribution happens only when expr is this term or null; every other expr goes to the
		// superclass.
		if (this != expr && expr != null) {
			return super.removeFrom(expr);
		}
		else if (operand instanceof Resolver) {
			return ((Resolver)operand).getLeft(this);
		}
		else if (operand.precedence() == Precedence.multiplicative) {
			// For a multiplicative operand, the term moves onto the left factor: (a·b)term becomes
			// ((a)term, expanded)·b.
			BinaryExpr b = (BinaryExpr) operand;
			b.left = factory.fractionTerm(b.left).expand();
			return b;
		}
		else if (operand instanceof AdditionNode2) {
			AdditionNode2 sum = (AdditionNode2) operand;
			// Each addend is wrapped in its own term, and nested sums are handled by recursion, so
			// (a+(b+c))term becomes (a)term + ((b)term + (c)term).
			FractionTerm p1 = factory.fractionTerm(sum.left);
			FractionTerm p2 = factory.fractionTerm(sum.right);
			sum.left = p1;
			sum.right = p2;
			if (p1.operand instanceof AdditionNode2) {
				sum.left = p1.removeFrom(p1);
			}
			if (p2.operand instanceof AdditionNode2) {
				sum.right = p2.removeFrom(p2);
			}
			return sum;
		}
		else {
			// In the remaining case the operand is pulled out as a factor and this term keeps a
			// unit operand, which is drawn as the bare marker: (x)term becomes x·(1)term.
			Expr op = operand;
			operand = factory.makeConstant(1.0);
			return factory.product(op, this);
		}
	}

	@Override
	public Expr expand() {
		return resolver.visitSqrtLike(this);
	}
	@Override
	public Expr expandAll() {
		return super.expandAll();
	}
}
