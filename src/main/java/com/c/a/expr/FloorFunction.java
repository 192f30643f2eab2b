/*
 * Floor of one operand, drawn between floor delimiters; replace folds a constant operand to its
 * number, for example ⌊-2.5⌋ gives -3.
 */
package com.c.a.expr;

class FloorFunction extends ExprTriple {

    public FloorFunction() {
        leftPart = new Delimiter(DelimiterType.ltFloor);
        rightPart = new Delimiter(DelimiterType.rtFloor);
    }

  @Override
  public double value() {
        return Math.floor(operand.value());
    }
 
    @Override
    public Expr replace(Expr a) {
        
        Expr t = this;
       
        if( a != this && a != null )
            operand = operand.replace(a);
        else if( operand.isConstant() )
            return factory.signedConstant(value());
        
        return t;
    }
}
