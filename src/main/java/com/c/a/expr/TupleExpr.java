package com.c.a.expr;

/**
 * A bold tuple variable. As a TaggedMarker, NormExpr.value treats it as a tuple.
 */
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
    if (!(target.expression instanceof TupleExpr))
      return false;
    return matches((TupleExpr)target.expression);
  }
  @Override
  public Expr getOperand(int index)
  {
    return ((ExprBase)binding.expression).getOperand(index);
  }
  /**
   * Unlike the matrix and set variables, the bound value is evaluated twice and returned whatever
   * its type. Only an unbound tuple stays symbolic.
   */
  @Override
  public Expr evaluate()
  {
    return binding != null ? binding.expression.evaluate().evaluate() : this;
  }
  @Override
  public Expr getOperandAt(int index)
  {
    return ((ExprBase)binding.expression).getOperandAt(index);
  }
  @Override
  public boolean hasDefault()
  {
    // Reports a default only in eval mode with an ExprBase binding.
    if (evalMode == EvalMode.eval && binding != null && binding.expression instanceof ExprBase)
      return ((ExprBase)binding.expression).hasDefault();
    return false;
  }
  @Override
  public ExprList getSpec()
  {
    return factory.newTuple();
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
    return factory.tupleVariable((Variable)inner.copy());
  }
  @Override
  public String toString()
  {
    // A wrapped "v" prints as "v()".
    return inner.toString()+"()";
  }
  @Override
  public boolean isEmpty()
  {
    return true;
  }
  @Override
  public boolean isValid()
  {
    if (binding != null)
      return ((ExprBase)binding.expression).isValid();
    return false;
  }
  @Override
  public ValueProvider getValues()
  {
    if (binding != null)
      return ((ExprBase)binding.expression).getValues();
    return null;
  }
  @Override
  public ChildIterator getRange()
  {
    // This and getSize need a binding. Otherwise they throw.
    return ((ExprBase)binding.expression).getRange();
  }
  @Override
  public int getSize()
  {
    return ((ExprBase)binding.expression).getSize();
  }
}
