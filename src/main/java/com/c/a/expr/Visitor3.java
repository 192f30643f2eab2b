/*
 * Declares seventeen callbacks, each taking one concrete node type and returning an Expr. Unlike
 * ForwardVisitor and BackwardVisitor, each has its own method name, so a caller selects the
 * callback by name rather than by overloading.
 */
package com.c.a.expr;

public interface Visitor3 {
    Expr visitDivide(Fraction fraction);

    Expr visitXor(Inequality inequality);

    Expr visitMultiply(PowerExpression powerExpression);

    Expr visitAbsoluteValue(AbsoluteValue absoluteValue);

    Expr visitNot(Parenthesis parenthesis);

    Expr visitPower(Product product);

    Expr visitPlusMinus(NegationOp negationOp);

    Expr visitDifference(Subtraction subtraction);

    Expr visitNegate(Negation negation);

    Expr visitSum(AdditionNode additionNode);

    Expr visitSqrtLike(FractionTerm fractionTerm);

    Expr visitLn(NaturalLog naturalLog);

    Expr visitLog(Logarithm logarithm);

    Expr visitAbs(Quotient quotient);

    Expr visitAnd(LogicalAnd logicalAnd);

    Expr visitTerm(RelationalExpr relationalExpr);

    Expr visitOr(LogicalOr logicalOr);
}
