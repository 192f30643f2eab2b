/*
 * A bold-styled variable standing for a set. List queries forward to binding.right cast to
 * ExprList2. Evaluation, validity, values, defaults and membership first test that a binding
 * exists, and fall back to this, false or null when it does not. It matches only another SetExpr2
 * whose inner variable matches. Copying goes through toCanonicalSet.
 */
package com.c.a.expr;

public class SetExpr2 extends StyledExpr implements ExprList2, Annotation
{
  public SetExpr2(Variable inner)
  {
    super(inner);
  }
  public SetExpr2 toCanonicalSet()
  {
    // copy() delegates here, so both return a new set built by the factory around inner.copy()
    // rather than the same inner object.
    return factory.setOf((Variable)inner.copy());
  }
  @Override
  public boolean accepts(FunctionDefinition target)
  {
    if (!(target.left instanceof SetExpr2))
      return false;
    return matches((SetExpr2)target.left);
  }
  @Override
  public Expr getOperand(int index)
  {
    return ((ExprList2)binding.right).getOperand(index);
  }
  @Override
  public Expr evaluate()
  {
    Expr last = this;
    if (binding != null)
    {
      Expr expr = binding.right.evaluate();
      // Only a list result is evaluated again; anything else leaves this expression as the result.
      if (expr instanceof ExprList2)
        last = expr.evaluate();
    }
    return last;
  }
  @Override
  public Expr getOperandAt(int index)
  {
    return ((ExprList2)binding.right).getOperandAt(index);
  }
  @Override
  public boolean hasDefault()
  {
    if (evalMode == EvalMode.eval && binding != null && binding.right instanceof ExprList2)
      return ((ExprList2)binding.right).hasDefault();
    return false;
  }
  @Override
  public ExprList getSpec()
  {
    return factory.makeNil();
  }
  @Override
  public boolean matches(Expr expression)
  {
    if (!(expression instanceof SetExpr2))
      return false;
    return inner.matches(((SetExpr2)expression).inner);
  }
  @Override
  public boolean contains(Expr e)
  {
    // Membership is checked only in eval mode with a list on the right side. Otherwise every
    // element is reported as absent.
    if (evalMode == EvalMode.eval && binding != null && binding.right instanceof ExprList2)
      return ExprUtil.containsElement((ExprList2)binding.right,e);
    return false;
  }
  @Override
  public ValueShape getShape()
  {
    return ValueShape.set;
  }
  @Override
  public Expr copy()
  {
    return toCanonicalSet();
  }
  @Override
  public String toString()
  {
    // An inner variable printing as S gives S{}.
    return inner.toString()+"{}";
  }
  @Override
  public boolean isEmpty()
  {
    // Unlike MatrixExpr and TupleExpr, this reports non-empty even when there is no binding.
    return false;
  }
  @Override
  public boolean isValid()
  {
    if (binding != null)
      return ((ExprBase)binding.right).isValid();
    return false;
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
    // Like the other forwarding accessors, this assumes a binding whose right side is an
    // ExprList2.
    return((ExprList2)binding.right).getRange();
  }
  @Override
  public int getSize()
  {
    return((ExprList2)binding.right).getSize();
  }
}
