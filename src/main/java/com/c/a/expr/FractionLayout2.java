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
    	
        numerator.draw(r);
        denominator.draw(r);
        
        // The bar spans lineThickness/2 on either side of a point just inside the denominator and
        // below the numerator's baseline.
        int x = denominator.bounds.x + 1;
        int y = numerator.bounds.y + 2;
        
        int height = lineThickness / 2;
        int width = (lineThickness / 2);
        
        // fraction bar
        r.fillRect( x - height, y + height, x + width, y - width );
    }
   
    
    /**
     * Bar thickness is 3/4 of em. The numerator sits half of that above the baseline and the
     * denominator half below: em 16 gives 12 and 6.
     */
    @Override
    public void layout(Renderer r, Position pos) {
        bounds.x = pos.x;
        bounds.y = pos.y;
        int em = pos.width;
        pos.width = lineThickness = (em * 3) / 4;
        barOffset = pos.width / 2;
        int width = 0;

        pos.y = bounds.y - barOffset;
        numerator.layout(r, pos);

        // A numerator with descent is laid out again, raised by that descent, so it clears the
        // bar.
        if( numerator.bounds.descent > 0 ) {
            pos.x = bounds.x;
            pos.y -= numerator.bounds.descent;
            numerator.layout(r, pos);
        }
        
        pos.x = bounds.x + numerator.bounds.width + width;
        pos.y = bounds.y + barOffset;
        denominator.layout(r, pos);
        
        // If the denominator's top reaches above the bar line, it is moved down by the overlap and
        // laid out again.
        if( (denominator.bounds.y - denominator.bounds.ascent) < (bounds.y - barOffset) ) {
            pos.x = bounds.x + numerator.bounds.width + width;
            pos.y += (bounds.y - barOffset) - (denominator.bounds.y - denominator.bounds.ascent);
            denominator.layout(r, pos);
        }
        
        // Restores em and the baseline. pos.x ends past the fraction.
        pos.width = em;
        bounds.ascent = bounds.y - (numerator.bounds.y - numerator.bounds.ascent);
        bounds.descent = (denominator.bounds.y + denominator.bounds.descent) - bounds.y;
        bounds.width = (denominator.bounds.x + denominator.bounds.width) - bounds.x;
        
        pos.x = bounds.x + bounds.width;
        pos.y = bounds.y;
    }
}
