/*
 * A bold-styled variable standing for a tuple bound through binding.right. Operand, range and size
 * queries cast that right side to ExprBase and forward to it. When bound, evaluation evaluates the
 * bound value twice; when unbound, it returns this. It is a TaggedMarker, which NormExpr.value
 * relies on when it casts the evaluated operand to Tuple and sums the squares of its children.
 */
package com.c.a.expr;

public class TupleExpr extends StyledExpr implements ExprBase, TaggedMarker
{
  public TupleExpr(Variable inner)
  {
    super(inner);
  }
  @Override
  public Expr getBase()
  {
    return null;
  }
  @Override
  public boolean accepts(FunctionDefinition target)
  {
    if (!(target.left instanceof TupleExpr))
      return false;
    return matches((TupleExpr)target.left);
  }
  @Override
  public Expr getOperand(int index)
  {
    return ((ExprBase)binding.right).getOperand(index);
  }
  @Override
  public Expr evaluate()
  {
    // Unlike MatrixExpr and SetExpr2, the second evaluate runs on any result type, not only on an
    // indexed or list result.
    return binding != null ? binding.right.evaluate().evaluate() : this;
  }
  @Override
  public Expr getOperandAt(int index)
  {
    return ((ExprBase)binding.right).getOperandAt(index);
  }
  @Override
  public boolean hasDefault()
  {
    // A default is reported only in eval mode and only when the bound right side is an ExprBase.
    if (evalMode == EvalMode.eval && binding != null && binding.right instanceof ExprBase)
      return ((ExprBase)binding.right).hasDefault();
    return false;
  }
  @Override
  public ExprList getSpec()
  {
    // Returns factory.makeSet(), whereas MatrixExpr returns makeEmpty and SetExpr2 returns
    // makeNil.
    return factory.makeSet();
  }
  @Override
  public boolean matches(Expr expression)
  {
    if (!(expression instanceof TupleExpr))
      return false;
    return inner.matches(((TupleExpr)expression).inner);
  }
  @Override
  public boolean contains(Expr e)
  {
    return false;
  }
  @Override
  public ValueShape getShape()
  {
    return ValueShape.tuple;
  }
  @Override
  public Expr copy()
  {
    return factory.tupleExpr((Variable)inner.copy());
  }
  @Override
  public String toString()
  {
    // An inner variable printing as v gives v().
    return inner.toString()+"()";
  }
  @Override
  public boolean isEmpty()
  {
    // Reports empty whether or not a binding exists, as MatrixExpr does.
    return true;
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
    // Needs a binding whose right side is an ExprBase; otherwise the access or cast throws.
    return ((ExprBase)binding.right).getRange();
  }
  @Override
  public int getSize()
  {
    return ((ExprBase)binding.right).getSize();
  }
}
