/*
 * Deferred step of setVerticalPosition: it re-enables scrolling on the renderer's view, then
 * scrolls vertically to the stored position unless that is 0.
 */
package com.cymero.expr;

/**
 * this is used by setVerticalPosition
 *
 */
class ScrollTask implements Runnable {
  final HtmlExprRenderer owner;
  private final int scrollPosition;

  ScrollTask(HtmlExprRenderer outer, int pos)
  {
    owner = outer;
    scrollPosition = pos;
  }

  @Override
  public void run()
  {
    owner.view.setScrollEnabled(true);
    if (scrollPosition != 0) {
      owner.view.scrollTo(0, scrollPosition);
    }
  }
}
