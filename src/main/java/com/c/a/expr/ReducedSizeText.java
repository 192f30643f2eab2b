/*
 * Lays out the wrapped text at three quarters of the cursor size, then restores the size for the
 * siblings that follow.
 */
package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;

class ReducedSizeText extends LayoutWrapper {
   @Override
   public void layout(Renderer displayAdapter, Position cursor) {
      int originalSize = cursor.offset;
      cursor.offset = originalSize * 3 / 4;
      super.layout(displayAdapter, cursor);
      cursor.offset = originalSize;
   }
}
