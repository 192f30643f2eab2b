package com.cymero.expr;

/**
 *
 * View that hosts the html page of an HtmlExprRenderer
 */
public interface ExprView
{
  int getDpi();
  float getZoom();
  /**
   * The value is a percent.
   */
  void setZoom(float percent);
  void scrollTo(int x, int y);
  void setScrollEnabled(boolean v);
  void navigate(String target);

  void showHtml(String html);
  /**
   * Each call must return a new value, because it names the image files.
   */
  int nextId();
  void finish2();
}
