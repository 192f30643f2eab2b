package com.cymero.expr;

import com.c.a.expr.Atom;
import com.c.a.expr.Delimiter;
import com.c.a.expr.Expr;
import com.book.core.Position;

/**
 * Output surface for laying out an expression. Sizes come back as int (getWidth, getHeight,
 * getLineCount), while text metrics and drawing positions use float.
 */
public interface Renderer {

public void endGroup();
public int getHeight();
public void flush();
public void setFontStyle(FontStyle fontMode);
public void beginGroup();
public void setPen(Delimiter pen);
public void setBackground(Delimiter background);
public void setColor(Atom box, Position edge);
public void setTextColor(Delimiter systemColors);
public void reset();
public void setAlignment(int alignNone);
public void setColorNamed(Atom a, String string);
public void setFontFace(Atom face);
public void beginBlock();
public void setWrapping(boolean b);
public void setGap(int gapNone);
public void setMargins(float f, float g, float h, float i);
public void setScale(float l);
public float getAscent();
public void setShadow(Delimiter colorNull);
public void setHighlight(Delimiter noColor);
public void drawText(String text, float x1, float y1);
public int getWidth();
public void setOutline(Delimiter outline);
public void setFace(Atom a);
public void setFont(Delimiter result);
public void setFill(Delimiter result);
public void setStroke(Delimiter result);
public void setBrush(Delimiter result);
public void drawLabel(String direction, Atom e,	Position position);
/**
 * Takes two coordinate pairs, x1/y1 and x2/y2.
 */
public void drawRect(float x1, float y1, float x2, float y2);
public void setExpression(Expr f);
public float measureText(String s);
public void setLineSpacing(float factor);
public void finish();
public int getLineCount();

}
