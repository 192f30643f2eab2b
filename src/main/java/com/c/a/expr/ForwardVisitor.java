/*
 * Same contract as BackwardVisitor with the declarations in another order: a node and an
 * ExpressionHolder go in, and a replacement Expr comes out. Nothing here decides when the methods
 * run or what the holder contains.
 */
package com.c.a.expr;

/**
 * One overload per node type, each returning the replacement expression. Overloads are chosen by
 * static type, so a node typed only as BinaryExpr reaches visit(BinaryExpr, ...). Covers the same 24
 * node types as BackwardVisitor.
 */
public interface ForwardVisitor {
    Expr visit(SetUnion setUnion, ExpressionHolder expressionHolder);

    Expr visit(Subtraction subtraction, ExpressionHolder expressionHolder);

    Expr visit(Summation sumExpr2, ExpressionHolder expressionHolder);

    Expr visit(Integral integral, ExpressionHolder expressionHolder);

    Expr visit(Fraction fraction, ExpressionHolder expressionHolder);

    Expr visit(SetIntersection setIntersection, ExpressionHolder expressionHolder);

    Expr visit(AdditionNode additionNode, ExpressionHolder expressionHolder);

    Expr visit(Integral2 integral2, ExpressionHolder expressionHolder);

    Expr visit(NaturalLog naturalLog, ExpressionHolder expressionHolder);

    Expr visit(Logarithm logarithm, ExpressionHolder expressionHolder);

    Expr visit(Product product, ExpressionHolder expressionHolder);

    Expr visit(Parenthesized parenthesized, ExpressionHolder expressionHolder);

    Expr visit(LogicalAnd logicalAnd, ExpressionHolder expressionHolder);

    /**
     * Catches nodes typed as BinaryExpr and subtypes without an overload of their own. Nodes
     * statically typed as AdditionNode, Subtraction or LogicalOr reach their own overloads, since
     * Java picks the most specific applicable one.
     */
    Expr visit(BinaryExpr composite, ExpressionHolder expressionHolder);

    Expr visit(TrigFunction trigFunction, ExpressionHolder expressionHolder);

    Expr visit(AbsoluteValue absoluteValue, ExpressionHolder expressionHolder);

    Expr visit(PartialDerivative partialDerivative, ExpressionHolder expressionHolder);

    Expr visit(RelationalExpr relationalExpr, ExpressionHolder expressionHolder);

    Expr visit(LogicalOr logicalOr, ExpressionHolder expressionHolder);

    Expr visit(ProductExpr3 productExpr3, ExpressionHolder expressionHolder);

    Expr visit(PowerExpression powerExpression, ExpressionHolder expressionHolder);

    Expr visit(Inequality inequality, ExpressionHolder expressionHolder);

    Expr visit(AdditiveOp additiveOp, ExpressionHolder expressionHolder);

    Expr visit(Antiderivative antiderivative, ExpressionHolder expressionHolder);
}
