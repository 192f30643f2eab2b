package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;

public class FactorialExpression extends PostfixOp {
/**
 *  FactorialExpression.java
 *
 *  Handles factorial, for example, 5! = 120.
 *
 */    

private static int[] factorials = {1, 1, 2, 6, 24, 120, 720, 5040, 40320, 362880, 3628800, 39916800, 479001600};

    /**
     * The table holds 0! to 12!, and 12! is the largest factorial that fits an int. Negative
     * operands give 1.0; integers up to 12 come from the table.
     */
    @Override
    public double value() {
        
        double f = operand.value();
        
        if( f < 0.0) return 1.0;
    
        if( f < 13.0 )
            return factorials[(int)f];
        
        // Past 12 the product runs on in double from 12!: 14 → 12!·13·14. A non-integer multiplies
        // up to its floor, so any such value below 13 takes its floor's entry in the table. Past 170 the double overflows to
        // Infinity.
        double n = factorials[factorials.length-1];
        
        for( int i = factorials.length; i <= f;  i++ )
            n *= i;
        
        return n;
    }
        
    @Override
    public void draw(Renderer r) {
        operand.draw(r);
        prefix.draw(r);
    }

    
    @Override
    public void layout(Renderer r, Position pos) {
        bounds.left = pos.line;
        bounds.baseline = pos.column;
        
        operand.layout(r, pos);
        prefix.layout(r, pos);
        
        bounds.width = pos.line - bounds.left;
        bounds.above = Math.max(prefix.bounds.above,  operand.bounds.above);
        bounds.below = Math.max(prefix.bounds.below, operand.bounds.below);
   }
    
    
    @Override
    public boolean isConstant() {
        // In symbolic mode a factorial is never constant, so it is not folded.
        if( evalMode == EvalMode.symbolic )
            return false;
        return operand.isConstant();
    }

  
    
    @Override
    public String toString() {
        String o = operand.toString();
        
        // The operand is bracketed when it binds more loosely, e.g. (a+b)!.
        if( precedence().compareTo( operand.precedence() ) > 0 )
            o = '(' + o + ')';
        
        return o + prefix.toString();
    }
}
