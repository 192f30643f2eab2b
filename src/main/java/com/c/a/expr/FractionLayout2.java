/*
 * Lays out a fraction with the numerator raised and the denominator lowered, both at three
 * quarters of the current size and placed side by side. A short slanted bar is drawn between them.
 * layout stores lineThickness, which draw reads, so layout must run first.
 */
package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;

class FractionLayout2 extends Fraction {
/**
 * Visual layout of a fraction.
 */


    int lineThickness;    
    int barOffset;

  
    
    @Override
    public void draw(Renderer r) {
    	
        left.draw(r);
        right.draw(r);
        
        // With lineThickness 12 the bar runs from (x-6, y+6) to (x+6, y-6), starting one unit
        // inside the denominator's box.
        int x = right.bounds.left + 1;
        int y = left.bounds.baseline + 2;
        
        int height = lineThickness / 2;
        int width = (lineThickness / 2);
        
        // fraction bar
        // a slash from lower left to upper right: drawLine draws a line, drawRect a box
        r.drawLine( x - height, y + height, x + width, y - width );
    }
   
    
    @Override
    public void layout(Renderer r, Position pos) {
        bounds.left = pos.line;
        bounds.baseline = pos.column;
        int em = pos.offset;
        // With em 16, both parts get size 12 and barOffset is 6, so their baselines sit 6 above
        // and 6 below the fraction's baseline.
        pos.offset = lineThickness = (em * 3) / 4;
        barOffset = pos.offset / 2;
        int width = 0;

        pos.column = bounds.baseline - barOffset;
        left.layout(r, pos);

        // A numerator that descends below its baseline is laid out again, raised by that descent.
        if( left.bounds.below > 0 ) {
            pos.line = bounds.left;
            pos.column -= left.bounds.below;
            left.layout(r, pos);
        }
        
        pos.line = bounds.left + left.bounds.width + width;
        pos.column = bounds.baseline + barOffset;
        right.layout(r, pos);
        
        // If the denominator's top reaches above the numerator's baseline, it is laid out again,
        // lower by the overlap.
        if( (right.bounds.baseline - right.bounds.above) < (bounds.baseline - barOffset) ) {
            pos.line = bounds.left + left.bounds.width + width;
            pos.column += (bounds.baseline - barOffset) - (right.bounds.baseline - right.bounds.above);
            right.layout(r, pos);
        }
        
        // Restores em and the baseline. pos.line ends past the fraction.
        pos.offset = em;
        bounds.above = bounds.baseline - (left.bounds.baseline - left.bounds.above);
        bounds.below = (right.bounds.baseline + right.bounds.below) - bounds.baseline;
        bounds.width = (right.bounds.left + right.bounds.width) - bounds.left;
        
        pos.line = bounds.left + bounds.width;
        pos.column = bounds.baseline;
    }
}
