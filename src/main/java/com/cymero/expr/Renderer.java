/*
 * Its calls fall into groups: colour and font state (black, red, an int colour, italic, normal, a
 * FontStyle); grouping and reset; delimiter glyphs, each taking the Delimiter to draw; atom layout
 * at a Position, plus plain or fitted atom drawing; and lines, rectangles and text at float
 * coordinates, with measureText.
 */
package com.cymero.expr;

import com.c.a.expr.Atom;
import com.c.a.expr.Delimiter;
import com.c.a.expr.Expr;
import com.book.core.Position;

/**
 * Output surface for laying out an expression. Sizes and the colour come back as int (getWidth,
 * getHeight, getColor), while text metrics and drawing positions use float.
 */
public interface Renderer {

public void setBlack();
public int getHeight();
public void setRed();
public void setFontStyle(FontStyle fontMode);
public void beginGroup();
public void drawIntegralSign(Delimiter d);
public void drawRBracket(Delimiter d);
public void layoutAtom(Atom atom, Position position);
public void drawRBrace(Delimiter d);
public void reset();
public void setColor(int color);
public void drawAtomText(Atom atom, String text);
public void drawAtom(Atom atom);
public void setItalic();
public void setAntiAlias(boolean b);
/**
 * Text size is set as an int but read back by getTextSize as a float.
 */
public void setTextSize(int size);
public void drawLine(float x1, float y1, float x2, float y2);
public void setStrokeWidth(float width);
public float getTextSize();
public void drawRParen(Delimiter d);
public void drawSumSign(Delimiter d);
public void drawText(String text, float x1, float y1);
public int getColor();
public void drawStick(Delimiter d);
public void drawFitted(Atom atom);
public void drawProductSign(Delimiter d);
public void drawLBracket(Delimiter d);
public void drawLParen(Delimiter d);
public void drawLBrace(Delimiter d);
public void layoutText(String text, Atom atom, Position position);
public void drawRect(float x1, float y1, float x2, float y2);
public void drawBox(Expr expr);
public float measureText(String s);
public void setLineSpacing(float factor);
public void setNormal();
public int getWidth();

}
