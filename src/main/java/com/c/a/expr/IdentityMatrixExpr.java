package com.c.a.expr;

/**
 * Pushes a binary operation into the entries of a matrix on its right side.
 */
class IdentityMatrixExpr extends MatrixExpr implements ExpressionVisitor, DivisionVisitor
{
  public IdentityMatrixExpr(Variable ne)
  {
    super(ne);
  }
  @Override
  public Expr transform(Fraction fraction)
  {
    return transformMatrix(fraction);
  }
  @Override
  public Expr transform(PowerExpression power)
  {
    return transformMatrix(power);
  }
  @Override
  public Expr transform(Product product)
  {
    return transformMatrix(product);
  }
  @Override
  public Expr transform(RelationalExpr relExpr)
  {
    return relExpr;
  }
  @Override
  public Expr transform(AdditionNode2 addition)
  {
    return transformMatrix(addition);
  }
  /**
   * Entry (i,j) becomes the operation applied to the identity entry and the old entry, then
   * expanded. For a 2x2 matrix, (0,0) gets 1 and (0,1) gets 0 as its left side. The matrix is
   * changed in place and replaces expr.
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
          Expr diag = (i == j) ? factory.number(1.0) : factory.number(0.0);
          Expr eij = factory.createBinary(expr,diag,m.getElement(i, j)).expand();
          m.setElement(i, j, eij);
        }
      }
    }
    return result;
  }

  @Override
  public Expr simplify(Fraction fraction)
  {
    return fraction;
  }
  @Override
  public Expr simplify(PowerExpression power)
  {
    return power;
  }
  @Override
  public Expr simplify(Product product)
  {
    return product;
  }
  /**
   * Relational expressions pass through transform unchanged but are distributed here. The other
   * kinds do the reverse.
   */
  @Override
  public Expr simplify(RelationalExpr relExpr)
  {
    return transformMatrix(relExpr);
  }
  @Override
  public Expr simplify(AdditionNode2 addition)
  {
    return addition;
  }
  @Override
  public String toString()
  {
    // Prints without the "[]" used by MatrixExpr.
    return inner.toString();
  }
}
