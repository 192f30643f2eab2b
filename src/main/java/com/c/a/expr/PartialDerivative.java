/*
 * Derivative node with the differentiated expression on the left and the variable on the right.
 * replace divides left by right unless left is an Integral. An Integral2 over the same variable
 * cancels it to left through accept.
 */
package com.c.a.expr;

public class PartialDerivative extends BinaryOp {

	@Override
	public Expr accept(Integral2 expr) {
		if (expr.variable.matches(right))
			return left;
		
		return this;
	}

	/** builds the operator box from the variable */
	public PartialDerivative(Expr op1,Expr op2) {
		left = op1;
		right = op2;
		operatorBox = factory.fractionLayout(factory.wrapper("\u2202"),factory.boxNode(op2, "\u2202"));
	}

	public Expr replace(Expr other) {
		if (this == other) {
			try {
				if (left instanceof Integral) // wait for Integral to replace
					return this;

				// If divideBy throws, the node stays as it is.
				return left.divideBy(right);
			} catch (Exception e) {
				// should show error, but for now replace by dummy
				return this;
			}
		} else
			return super.replace(other);

	}

	@Override
	public Expr replaceRef(ExpressionHolder ref) {
		return Expr.defaults.visit(this,ref);
	}

	public Expr replaceNode(ExpressionHolder ptr) {
		return Expr.printer.visit(this, ptr);
	}

	public PartialDerivative copyPair() {
		return factory.partialDerivative(left.copy(),right.copy());
	}

	public Expr removeFrom(Expr expr) {
		if (this == expr || expr == null) {
		// Distributes over a sum: the derivative of a+b becomes one of a plus one of b. Each part
		// is then passed to its own removeFrom so it is distributed further.
		if (left instanceof AdditionNode2) {
			AdditionNode2 node = ((AdditionNode2)left);
			node.left = factory.partialDerivative(node.left,right.copy());
			node.right = factory.partialDerivative(node.right,right);
			node.left = node.left.removeFrom(node.left);
			node.right = node.right.removeFrom(node.right);
			return node;
		}
		}
		right = right.removeFrom(expr);
		left = left.removeFrom(expr);
		return this;
	}
	
	public Expr copy() { return copyPair(); }

}
