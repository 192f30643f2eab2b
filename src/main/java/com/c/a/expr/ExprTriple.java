package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;

/**
 * Lays out, draws, moves and prints an operand between a left and a right delimiter as one
 * bracketed group. The delimiters are not set here and must be assigned before moveBy, draw,
 * layout or toString, all of which dereference them.
 */
public abstract class ExprTriple extends  PrefixOp {
         Delimiter leftPart;                         
         Delimiter rightPart;                 

         ExprTriple() {
        }
               
         @Override
         public void moveBy(int baseline,int column)
         {this.bounds.left += baseline;
          this.bounds.baseline += column;
          this.leftPart.moveBy(baseline,column);
          operand.moveBy(baseline, column);
          this.rightPart.moveBy(baseline,column);
         }
         
		@Override
		 public void draw(Renderer toolkit) {
			drawAll(toolkit,new Layoutable[]{this.leftPart,operand,this.rightPart});
		}
		
		@Override
		public void layout(Renderer toolkit,Position origin)
		{layoutRow(toolkit,origin,this.bounds,new Layoutable[]{this.leftPart,operand,this.rightPart});			
			// After the row is laid out, both delimiters share the operand's bounds object rather
			// than a copy, so any later change to the operand's bounds shows through their
			// metrics.
			this.leftPart.metrics = operand.bounds;
			this.rightPart.metrics = operand.bounds;
		}

		@Override
		public Precedence precedence() {
			// Reports primary whatever the operand is.
			return Precedence.primary;
		}

		@Override
		public Expr expandAll() {
			// Only the operand is expanded; the delimiters and this node are kept.
			this.operand = this.operand.expandAll();		
			return this;
		}
		
		@Override
		 public String toString() {
            return new StringBuilder().append(this.leftPart.toString()).append(operand.toString()).append(this.rightPart.toString()).toString();
    }
   
}
