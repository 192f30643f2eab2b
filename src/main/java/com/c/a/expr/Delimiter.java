/*
 * Represents one bracket, sign or other delimiter glyph as an atom, where the delimiter type picks
 * both the symbol stored as its name and the renderer call that draws and lays it out. Parentheses
 * sets metrics to its own bounds after layout, so both of its delimiters see the full box of the
 * wrapped expression.
 */
package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;

public class Delimiter extends Atom {
   /**
    * Box of the enclosing expression, assigned from outside after layout; nothing in this class
    * reads or writes it.
    */
   public BoundingBox metrics;
   DelimiterType type;
   /**
    * Indexed by DelimiterType.ordinal(), so its order must match the enum's declaration order
    * entry for entry. A type added without a symbol here makes the constructor throw
    * ArrayIndexOutOfBoundsException.
    */
   static String[] symbols = new String[]{"", "(", ")", "∫", "|", "{", "}", "<", ">", "∑", "∏", "[", "]", "\u230a", "\u230b", "\u2308", "\u2309"};

   public Delimiter(DelimiterType delimiterType) {
      this.setName(symbols[delimiterType.ordinal()]);
      this.type = delimiterType;
      // Vertical extents start at zero until layout fills them.
      this.bounds.above = 0;
      this.bounds.below = 0;
   }

   @Override
   public void draw(Renderer displayAdapter) {
      // The empty type draws nothing. Types without a case of their own go to drawFitted.
      switch(this.type) {
      case lparen:
         displayAdapter.drawLParen(this);
         break;
      case rparen:
         displayAdapter.drawRParen(this);
         break;
      case integral:
         displayAdapter.drawIntegralSign(this);
         break;
      case stick:
         displayAdapter.drawStick(this);
         break;
      case lbrace:
         displayAdapter.drawLBrace(this);
         break;
      case rbrace:
         displayAdapter.drawRBrace(this);
         break;
      case summation:
         displayAdapter.drawSumSign(this);
         break;
      case product:
         displayAdapter.drawProductSign(this);
         break;
      case lbracket:
         displayAdapter.drawLBracket(this);
         break;
      case rbracket:
         displayAdapter.drawRBracket(this);
         break;
      case empty:
         break;
      default:
         displayAdapter.drawFitted(this);
      }

   }

   @Override
   public void layout(Renderer displayAdapter, Position cursor) {
      // cursor.line is the horizontal position and cursor.column the baseline, as in every other
      // layout method here.
      this.bounds.left = cursor.line;
      this.bounds.baseline = cursor.column;
      // The empty type collapses to zero size. The integral type is laid out as the text ⌠, and all
      // others go through layoutAtom.
      switch(this.type) {
      case integral:
         displayAdapter.layoutText("⌠", this, cursor);
         break;
      case empty:
         this.bounds.width = 0;
         this.bounds.above = 0;
         this.bounds.below = 0;
         break;
      default:
         displayAdapter.layoutAtom(this, cursor);
      }

      // Moves the cursor past this delimiter so the next sibling starts at its right edge; an
      // empty delimiter has width 0 and leaves the cursor where it was.
      cursor.line = this.bounds.left + this.bounds.width;
   }
}
