/*
 * A visitor that, before a fraction, power, product, addition or relational node is visited,
 * spreads that node over a Matrix right operand. Each entry is replaced by a composite built from
 * the visited node, the matching identity constant and that entry, and the result is expanded. The
 * matrix is changed in place and returned in place of the node. Nodes without a Matrix on the
 * right, and every post-visit callback, return the node unchanged.
 */
package com.c.a.expr;

class IdentityMatrixExpr extends MatrixExpr implements ExpressionVisitor, DivisionVisitor
{
  public IdentityMatrixExpr(Variable ne)
  {
    super(ne);
  }
  @Override
  public Expr visitPre(Fraction fraction)
  {
    return transformMatrix(fraction);
  }
  @Override
  public Expr visitPre(PowerExpression power)
  {
    return transformMatrix(power);
  }
  @Override
  public Expr visitPre(Product product)
  {
    return transformMatrix(product);
  }
  @Override
  public Expr visitPost(RelationalExpr relExpr)
  {
    return relExpr;
  }
  @Override
  public Expr visitPre(AdditionNode2 addition)
  {
    return transformMatrix(addition);
  }
  /**
   * The loop rewrites and returns the same Matrix object held in expr.right, so anything else
   * holding that matrix sees the new entries.
   */
  protected Expr transformMatrix(BinaryExpr expr)
  {
    Expr result = expr;
    if (expr.right instanceof Matrix)
    {
      Matrix m = (Matrix)expr.right;
      result = m;
      // combine each entry with the matching identity-matrix entry
      for (int i = 0; i < m.rowCount; i++)
      {
        for (int j = 0; j < m.columnCount; j++)
        {
          // Diagonal positions (i == j) use constant 1.0 and all others 0.0. For a 2x2 matrix that
          // gives 1.0 at (0,0) and (1,1) and 0.0 at (0,1) and (1,0).
          Expr diag = (i == j) ? factory.makeConstant(1.0) : factory.makeConstant(0.0);
          // cloneComposite takes the original node, the identity constant and the current entry.
          // The result is expanded before it is written back into the same position.
          Expr eij = factory.cloneComposite(expr,diag,m.getElement(i, j)).expand();
          m.setElement(i, j, eij);
        }
      }
    }
    return result;
  }

  @Override
  public Expr visitPost(Fraction fraction)
  {
    return fraction;
  }
  @Override
  public Expr visitPost(PowerExpression power)
  {
    return power;
  }
  @Override
  public Expr visitPost(Product product)
  {
    return product;
  }
  /**
   * Like the other kinds, a relational expression is distributed when the identity is its left
   * operand.
   */
  @Override
  public Expr visitPre(RelationalExpr relExpr)
  {
    return transformMatrix(relExpr);
  }
  @Override
  public Expr visitPost(AdditionNode2 addition)
  {
    return addition;
  }
  @Override
  public String toString()
  {
    // Prints only the inner variable, without the "[]" suffix that MatrixExpr.toString adds.
    return inner.toString();
  }
}
