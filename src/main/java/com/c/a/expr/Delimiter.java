package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;

public class Delimiter extends Atom {
   public BoundingBox metrics;
   DelimiterType type;
   /**
    * Indexed by DelimiterType ordinal, so this order must match the enum exactly. The empty type
    * maps to "".
    */
   static String[] symbols = new String[]{"", "(", ")", "∫", "|", "{", "}", "<", ">", "∑", "∏", "[", "]", "\u230a", "\u230b", "\u2308", "\u2309"};

   /**
    * Starts with no height above or below the baseline.
    */
   public Delimiter(DelimiterType delimiterType) {
      this.setName(symbols[delimiterType.ordinal()]);
      this.type = delimiterType;
      this.bounds.above = 0;
      this.bounds.below = 0;
   }

   @Override
   public void reportError(Renderer displayAdapter) {
      // The empty type draws nothing. Types without a case of their own go to setFace.
      switch(this.type) {
      case lparen:
         displayAdapter.setStroke(this);
         break;
      case rparen:
         displayAdapter.setShadow(this);
         break;
      case integral:
         displayAdapter.setPen(this);
         break;
      case stick:
         displayAdapter.setOutline(this);
         break;
      case lbrace:
         displayAdapter.setBrush(this);
         break;
      case rbrace:
         displayAdapter.setTextColor(this);
         break;
      case summation:
         displayAdapter.setHighlight(this);
         break;
      case product:
         displayAdapter.setFont(this);
         break;
      case lbracket:
         displayAdapter.setFill(this);
         break;
      case rbracket:
         displayAdapter.setBackground(this);
         break;
      case empty:
         break;
      default:
         displayAdapter.setFace(this);
      }

   }

   @Override
   public void reportErrorAt(Renderer displayAdapter, Position cursor) {
      this.bounds.left = cursor.line;
      this.bounds.baseline = cursor.column;
      // The empty type collapses to zero size. The integral type is drawn as a label, and all
      // others go through setColor.
      switch(this.type) {
      case integral:
         displayAdapter.drawLabel("⌠", this, cursor);
         break;
      case empty:
         this.bounds.width = 0;
         this.bounds.above = 0;
         this.bounds.below = 0;
         break;
      default:
         displayAdapter.setColor(this, cursor);
      }

      // Advances the cursor past this delimiter so the next element starts at its right edge.
      cursor.line = this.bounds.left + this.bounds.width;
   }
}
