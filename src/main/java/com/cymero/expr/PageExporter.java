/*
 * Base for exporters that take a page's expressions and an output directory and return a string.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

import java.io.File;

public abstract class PageExporter {
  public abstract String export(Expr mathPage, Expr originalPage, File outputDir);

  public abstract void setMode(int newMode);
}
