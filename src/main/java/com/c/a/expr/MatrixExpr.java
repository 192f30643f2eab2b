/*
 * A bold-styled variable standing for a matrix whose contents come from its binding. Operand,
 * entry, slot, length, range and size queries cast binding.right to IndexedExpr and forward to it.
 * Evaluation, validity, values, the special value and the default check first test that a binding
 * exists. When there is none, they fall back to this expression, false, null or an empty result.
 * Matching compares the inner variables of two MatrixExprs, and copying wraps a copy of the inner
 * variable.
 */
package com.c.a.expr;

public class MatrixExpr extends StyledExpr implements IndexedExpr, ParsedExpr
{
  public MatrixExpr(Variable ne)
  {
    super(ne);
  }
  @Override
  public Matrix getSpecial()
  {
    // The special matrix comes from the bound value only when the evaluated right side is itself a
    // ParsedExpr. An unbound expression, or any other result, gives factory.makeEmpty().
    if (binding != null)
    {
      Expr expr = binding.right.evaluate();
      if (expr instanceof ParsedExpr)
        return ((ParsedExpr)expr).getSpecial();
    }
    return factory.makeEmpty();
  }
  @Override
  public boolean accepts(FunctionDefinition target)
  {
    // Unlike SetExpr2 and TupleExpr, this checks the definition's right side rather than its left,
    // and compares through StyledExpr.matches.
    if (!(target.right instanceof MatrixExpr))
      return false;
    return super.matches((MatrixExpr)target.right);
  }
  @Override
  public Expr getOperand(int index)
  {
    // Needs a binding whose right side is an IndexedExpr; otherwise the field access or cast
    // throws at run time.
    return ((IndexedExpr)binding.right).getOperand(index);
  }
  @Override
  public Expr evaluate()
  {
    Expr last = this;
    if (binding != null)
    {
      Expr expr = binding.right.evaluate();
      // The evaluated right side is evaluated a second time only when it is indexed. Otherwise
      // this unevaluated expression is returned.
      if (expr instanceof IndexedExpr)
        last = expr.evaluate();
    }
    return last;
 }
  @Override
  public Expr getOperandAt(int index)
  {
    return ((IndexedExpr)binding.right).getOperandAt(index);
  }
  @Override
  public Expr getEntry(int i, int j)
  {
    return ((IndexedExpr)binding.right).getEntry(i, j);
  }
  @Override
  public Expr getSlot(int i, int j)
  {
    return ((IndexedExpr)binding.right).getSlot(i,j);
  }
  @Override
  public boolean hasDefault()
  {
    // A default is reported only in eval mode and only when the right side is indexed.
    if (evalMode == EvalMode.eval && binding != null && binding.right instanceof IndexedExpr)
      return ((IndexedExpr)binding.right).hasDefault();
    return false;
  }
  @Override
  public ExprList getSpec()
  {
    return factory.makeEmpty();
  }
  @Override
  public boolean matches(Expr expression)
  {
    if (!(expression instanceof MatrixExpr))
      return false;
    return inner.matches(((MatrixExpr)expression).inner);
  }
  @Override
  public int lengthOf(int dimension)
  {
    return ((IndexedExpr)binding.right).lengthOf(dimension);
  }
  @Override
  public boolean contains(Expr e)
  {
    return false;
  }
  @Override
  public ValueShape getShape()
  {
    return ValueShape.matrix;
  }
  @Override
  public Expr copy()
  {
    return factory.matrixExpr((Variable)inner.copy());
  }
  @Override
  public String toString()
  {
    // An inner variable printing as A gives A[].
    return inner.toString()+"[]";
  }
  @Override
  public boolean isValid()
  {
    if (binding != null)
      return ((ExprBase)binding.right).isValid();
    return false;
  }
  @Override
  public boolean isEmpty()
  {
    // Reports empty whether or not a binding exists.
    return true;
  }
  @Override
  public ValueProvider getValues()
  {
    if (binding != null)
      return ((ExprBase)binding.right).getValues();
    return null;
  }
  @Override
  public ChildIterator getRange()
  {
    return((IndexedExpr)binding.right).getRange();
  }
  @Override
  public int getSize()
  {
    return((IndexedExpr)binding.right).getSize();
  }
}
