/*
 * Implements the expression Renderer on an Android Canvas, measuring text for layout and drawing
 * atoms, boxes and delimiters with one shared Paint. Layout and drawing are two passes over the
 * same Expr tree: layoutText writes each atom's bounds from Paint measurements, and the draw
 * methods read those bounds back. The Paint, Path, textBounds and arcRect are reused across calls.
 * Size, typeface and color set by one method therefore carry into the next, so each draw method
 * sets the style it needs first. A canvas must be set, through setCanvas or createBitmap, before
 * any drawing or size query.
 */
package com.priridor.android;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.cymero.expr.Exporter;
import com.cymero.expr.FontStyle;
import com.cymero.expr.Renderer;
import com.c.a.expr.Atom;
import com.c.a.expr.Delimiter;
import com.c.a.expr.Expr;
import com.book.core.Position;

public class CanvasRenderer implements Renderer {

	/**
	 * Target of all drawing; null until setCanvas or createBitmap is called.
	 */
	Canvas canvas;
	private float lineSpacing;
	Paint paint = new Paint();
	/**
	 * Scratch rectangle filled by fitTextSize and drawFitted; its contents are valid only until
	 * the next measurement.
	 */
	Rect textBounds = new Rect();
    Paint.FontMetrics fontMetrics = new Paint.FontMetrics();

    /**
     * Base text size in pixels; layoutBox and drawSigma reset the paint to this size after other
     * sizes have been used.
     */
    int textSize = 32;
	
	public CanvasRenderer() {
		paint.setColor(Color.BLACK);
		paint.setTextSize(textSize);
		paint.setStyle(Style.STROKE);
        normalFace = Typeface.DEFAULT;
        normalFace = Typeface.create("sans-serif", Typeface.NORMAL);
        italicFace = Typeface.create("serif", Typeface.ITALIC);
        boldFace = Typeface.create("sans-serif", Typeface.BOLD);
        boldItalicFace = Typeface.create("sans-serif", Typeface.BOLD|Typeface.ITALIC);
        paint.setTypeface(normalFace);
        fontStyle = FontStyle.normal;
        // faces is indexed by FontStyle ordinal so that setFontStyle can look up a typeface
        // directly; any FontStyle other than the four filled in here maps to null.
        faces = new Typeface[FontStyle.values().length];
        faces[FontStyle.normal.ordinal()] = normalFace;
        faces[FontStyle.bold.ordinal()] = boldFace;
        faces[FontStyle.italic.ordinal()] = italicFace;
        faces[FontStyle.bolditalic.ordinal()] = boldItalicFace;
	}

    Path path = new Path();
    private RectF arcRect = new RectF();
    Typeface[] faces;
    Typeface normalFace;
    Typeface italicFace;
    private Typeface boldFace;
    private Typeface boldItalicFace;
    private FontStyle fontStyle;

    /**
     * Sets the paint to the given size and fills textBounds with the text's ink bounds. When the
     * advance width is larger, the right edge is widened to it, so spacing counts toward the
     * layout width. For example, an ink width of 18 and an advance of 20 give right = left + 20.
     */
    private void fitTextSize(String text2, int limit) {
        paint.setTextSize(limit);
        textBounds.top = 0;
        textBounds.left = 0;
        paint.getTextBounds(text2, 0, text2.length(), textBounds);
        float textWidth = paint.measureText(text2);
        if (textWidth > textBounds.width())
            textBounds.right = (int) (textWidth+textBounds.left);
    }


    /**
     * Sizes the paint so that the sum glyph's bounds fill the given height, then centers text2 in
     * the width-by-height box, with dx and dy each half of the spare space. For example, width 30
     * and a glyph width of 20 give dx = 5. Afterward the paint size goes back to textSize.
     */
    private void drawSigma(String text2, int x, int bottom, int width, int height) {
        String sigmaText = "\u2211";
        fitTextSize(sigmaText, height);
        int dx = (width-textBounds.width())/2;
        int dy = (height-textBounds.height())/2;
        drawText(text2, dx+x, bottom-dy);
        paint.setTextSize(textSize);
    }

	@Override
	public void setTextSize(int height) {
        textSize = height;
		paint.setTextSize(textSize);
	}

    /**
     * Strokes one cubic from the top-right corner to the bottom-left, with control points at the
     * top-left and bottom-right, which gives an S-shaped stroke across the box.
     */
    private void drawCurveUp(float x, float y, float width, float height) {
        float x2 = x+width;
        float y2 = y+height;
        paint.setStyle(Style.STROKE);
        // rewind clears the shared path but keeps its allocation, so earlier curves are not drawn
        // again.
        path.rewind();
        path.moveTo(x2, y);
        path.cubicTo(x, y, x2, y2, x, y2);
        canvas.drawPath(path, paint);
    }

    /**
     * Draws two cubics, one from the top-right corner and one from the bottom-right, that meet at
     * the midpoint of the left edge, forming a left brace.
     */
    private void drawBraceLeft(float x, float y, float width, float height) {
        float midy = y+height/2;
        float x2 = x+width;
        float y2 = y+height;

        paint.setStyle(Style.STROKE);
        path.rewind();
        path.moveTo(x2, y);
        path.cubicTo(x, y, x2, midy, x, midy);
        canvas.drawPath(path, paint);

        path.rewind();
        path.moveTo(x2, y2);
        path.cubicTo(x, y2, x2, midy, x, midy);
        canvas.drawPath(path, paint);

    }

    /**
     * Mirror of drawBraceLeft: the cubics start at the left corners and meet at the midpoint of
     * the right edge.
     */
    private void drawBraceRight(float x, float y, float width, float height) {
        float midy = y+height/2;
        float x2 = x+width;
        float y2 = y+height;
        paint.setStyle(Style.STROKE);
        path.rewind();
        path.moveTo(x, y);
        path.cubicTo(x2, y, x, midy, x2, midy);
        canvas.drawPath(path, paint);

        path.moveTo(x, y2);
        path.cubicTo(x2, y2, x, midy, x2, midy);
        canvas.drawPath(path, paint);

    }

    /**
     * Bows a cubic leftward from the top-right corner to the bottom-right, as for a left
     * parenthesis. The control points are inset vertically by width, so the bend sits mostly near
     * the ends of a tall box.
     */
    private void drawCurveDown(float x, float y, float width, float height) {
        float x2 = x+width;
        float y2 = y+height;
        path.rewind();
        paint.setStyle(Style.STROKE);
        path.moveTo(x2, y);
        path.cubicTo(x, y+width, x, y2-width, x2, y2);
        canvas.drawPath(path, paint);
    }

    /**
     * Right-parenthesis counterpart of drawCurveDown, bowing rightward from the top-left corner to
     * the bottom-left.
     */
    private void drawCurveRight(float x, float y, float width, float height) {
        float x2 = x+width;
        float y2 = y+height;
        path.rewind();
        paint.setStyle(Style.STROKE);
        path.moveTo(x, y);
        path.cubicTo(x2, y+width, x2, y2-width, x, y2);
        canvas.drawPath(path, paint);
    }

    /**
     * Draws a left bracket as two quarter-circle corners of radius width joined by a vertical
     * line, with x moved in one pixel and width reduced to match. For example, width 6 gives
     * radius 5 and arcs in 10-pixel squares, and the line runs from y+5 to y+height-5.
     */
    private void drawBracketLeft(float x, float y, float width, float height) {
        x += 1;
        width -= 1;
        float y2 = y+height;
        float size = 2*width;
        paint.setStyle(Style.STROKE);
        arcRect.set(x, y, x+size, y+size);
        canvas.drawArc(arcRect, 180, 90, false, paint);
        arcRect.set(x, y2-size, x+size, y2);
        canvas.drawArc(arcRect, 90, 90, false, paint);
        canvas.drawLine(x, y+width, x, y+height-width, paint);
    }
    /**
     * Mirror of drawBracketLeft: the arc squares are centered on x, so the vertical line sits at
     * x+width and the corners curve back toward x.
     */
    private void drawBracketRight(float x, float y, float width, float height) {
        width -= 1;
        float y2 = y+height;
        float size = 2*width;
        paint.setStyle(Style.STROKE);
        arcRect.set(x-width, y, x+width, y+size);
        canvas.drawArc(arcRect, 270, 90, false, paint);
        arcRect.set(x-width, y2-size, x+width, y2);
        canvas.drawArc(arcRect, 0, 90, false, paint);
        canvas.drawLine(x+width, y+width, x+width, y+height-width, paint);
    }

    /**
     * A delimiter whose content is no taller than its text size (arity) is drawn as a glyph. A taller one is stroked twice, one
     * pixel apart, giving a two-pixel line.
     */
    @Override
    public void drawIntegralSign(Delimiter m) {
        if (m.metrics.getHeight() <= m.arity)
            drawText(m.getName(), m.bounds.left, m.bounds.baseline);
        else {
            drawCurveUp(m.bounds.left, m.metrics.getTop(), m.bounds.width, m.metrics.getHeight());
            drawCurveUp(m.bounds.left+1, m.metrics.getTop(), m.bounds.width, m.metrics.getHeight());
        }
    }

	@Override
	public void drawAtom(Atom atom) {
		// arity holds the text size that layoutText recorded, so each atom is drawn at the size it
		// was measured with. The one-pixel inset pairs with the extra pixel layoutText adds to the
		// width.
		paint.setStyle(Style.FILL);
		paint.setTextSize(atom.arity);
		canvas.drawText(atom.getName(), atom.bounds.left+1, atom.bounds.baseline, paint);
	}

	@Override
    public void layoutAtom(Atom m, Position offset) {
        layoutText(m.getName(), m, offset);
    }

	@Override
	public void drawAtomText(Atom m, String name2) {
		paint.setStyle(Style.FILL);
		paint.setTextSize(m.arity);
		canvas.drawText(name2, m.bounds.left+1, m.bounds.baseline, paint);
	}

	/**
	 * Measures the text at size pos.offset and stores the result in the atom's bounds. above is
	 * the negated top of the ink bounds, because top is negative above the baseline, and below is
	 * the bottom. The Position fields map as line to left, column to baseline, and offset to text
	 * size, which is kept in arity for drawing.
	 */
	@Override
	public void layoutText(String text, Atom atom, Position pos) {
		fitTextSize(text, pos.offset);
		atom.bounds.width = textBounds.width()+1;
		atom.bounds.above = -textBounds.top;
		atom.bounds.below = textBounds.bottom;
		atom.bounds.left = pos.line;
		atom.bounds.baseline = pos.column;
		atom.arity = pos.offset;
	}

	@Override
	public void drawBox(Expr box) {
		paint.setStyle(Style.STROKE);
		canvas.drawRect(box.bounds.left, box.bounds.baseline-box.bounds.above,
				box.bounds.left+box.bounds.width, box.bounds.baseline+box.bounds.below, paint);
	}

	/**
	 * Resets the typeface and size to the base textSize, then lays the tree out and draws it.
	 * Layout has to come first because drawing reads the bounds that layout writes. The offset's
	 * size field is overwritten with textSize.
	 */
	public void layoutBox(Expr expr, Position offset) {
        paint.setTypeface(normalFace);
        offset.offset = textSize;
        paint.setTextSize(textSize);
        expr.layout(this, offset);
        expr.draw(this);
	}

	public void setCanvas(Canvas canvas) {
		this.canvas = canvas;        
	}


	/**
	 * Measures with whatever size and typeface the shared paint holds at the moment of the call.
	 */
	@Override
	public float measureText(String text) {
        return paint.measureText(text);
 	}

	@Override
	public void setFontStyle(FontStyle style) {
		this.fontStyle = style;	
		paint.setTypeface(faces[style.ordinal()]);
	}

	/**
	 * Reports the paint's current size, which can differ from textSize after an atom layout or
	 * draw has set another size.
	 */
	@Override
	public float getTextSize() {
		return paint.getTextSize();
	}

	/**
	 * Creates an ARGB bitmap cleared to white and makes it the current canvas, so later draw calls
	 * render into it. The returned Exporter writes the bitmap out as PNG.
	 */
	public Exporter createBitmap(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);    
        setCanvas(canvas);		
		return new BitmapImage(this, bitmap);
	}

	@Override
	public void drawText(String text, float x, float y) {
		paint.setStyle(Style.FILL);
		canvas.drawText(text, x, y, paint);		
	}

	@Override
	public int getColor() {
        return paint.getColor();
	}

	@Override
	public int getHeight() {
		// Requires a canvas to have been set.
		return canvas.getHeight();
	}

	@Override
	public int getWidth() {
		return canvas.getWidth();
	}

	@Override
	public void drawRect(float left, float top, float right, float bottom) {
		paint.setStyle(Style.STROKE);
		canvas.drawRect(left, top, right, bottom, paint);
	}

	/**
	 * Draws a single glyph fitted to the atom's box. The paint is set to the full box height and
	 * the first character's bounds are measured. If that glyph is wider than the box, scale = box
	 * width / glyph width narrows it, and it is drawn against the box's left and bottom edges. For
	 * example, a box width of 10 and a glyph width of 20 give scale 0.5. Otherwise the glyph is
	 * drawn normally at the atom's size. The text scale is restored in both branches.
	 */
	@Override
	public void drawFitted(Atom atom) {
		int top = atom.bounds.baseline-atom.bounds.above;
		int bottom = atom.bounds.baseline+atom.bounds.below;
		paint.setTextSize(atom.arity);
		float oldTextSize = paint.getTextSize();
		float oldTextScale = paint.getTextScaleX();
		paint.setTextSize(bottom-top);
		// Only the first character is measured, so the name must be non-empty.
		paint.getTextBounds(atom.getName(), 0, 1, textBounds);
		paint.setStyle(Style.FILL);
		float scale = ((float) atom.bounds.width)/textBounds.width();
		if (scale < 1) {
			paint.setTextScaleX(scale);
			// Subtracting the bounds' left and bottom offsets places the glyph's ink, not its
			// drawing origin, on the box edges.
			float x = atom.bounds.left-textBounds.left;
			float y = bottom-textBounds.bottom;
			canvas.drawText(atom.getName(), x, y, paint);
			paint.setTextSize(oldTextSize);
		} else {
			paint.setTextSize(oldTextSize);
			canvas.drawText(atom.getName(), atom.bounds.left, atom.bounds.baseline, paint);
		}
		paint.setTextScaleX(oldTextScale);
	}

	@Override
	public void setColor(int color) {
		paint.setColor(color);
	}

    @Override
    public void setAntiAlias(boolean b) {
        paint.setAntiAlias(b);
    }

    @Override
    public void setLineSpacing(float f) {
        lineSpacing = f;
    }

    @Override
    public void setBlack() {
        paint.setColor(Color.BLACK);
    }

    @Override
    public void beginGroup() {
    }

    @Override
    public void drawLine(float left, float top, float right, float bottom) {
        canvas.drawLine(left, top, right, bottom, paint);
    }

    @Override
    public void setStrokeWidth(float f) {
        paint.setStrokeWidth(f);
    }

    @Override
    public void reset() {

    }

    /**
     * Unlike the parentheses and braces, a tall bracket is stroked only once.
     */
    @Override
    public void drawLBracket(Delimiter m) {
        if (m.metrics.getHeight() <= m.arity)
            drawText(m.getName(), m.bounds.left, m.bounds.baseline);
        else
            drawBracketLeft(m.bounds.left, m.metrics.getTop(), m.bounds.width, m.metrics.getHeight());
    }

    @Override
    public void drawLParen(Delimiter m) {
        if (m.metrics.getHeight() <= m.arity)
            drawText(m.getName(), m.bounds.left, m.bounds.baseline);
        else {
            // Same rule as drawIntegralSign: a tall delimiter is stroked twice, one pixel apart.
            drawCurveDown(m.bounds.left, m.metrics.getTop(), m.bounds.width, m.metrics.getHeight());
            drawCurveDown(m.bounds.left+1, m.metrics.getTop(), m.bounds.width, m.metrics.getHeight());
        }
    }

    @Override
    public void drawRBracket(Delimiter m) {
        if (m.metrics.getHeight() <= m.arity)
            drawText(m.getName(), m.bounds.left, m.bounds.baseline);
        else
            drawBracketRight(m.bounds.left, m.metrics.getTop(), m.bounds.width, m.metrics.getHeight());
    }

    @Override
    public void drawRParen(Delimiter m) {
        if (m.metrics.getHeight() <= m.arity)
            drawText(m.getName(), m.bounds.left, m.bounds.baseline);
        else {
            drawCurveRight(m.bounds.left, m.metrics.getTop(), m.bounds.width, m.metrics.getHeight());
            drawCurveRight(m.bounds.left+1, m.metrics.getTop(), m.bounds.width, m.metrics.getHeight());
        }
    }

    @Override
    public void drawRBrace(Delimiter m) {
        if (m.metrics.getHeight() <= m.arity)
            drawText(m.getName(), m.bounds.left, m.bounds.baseline);
        else {
            drawBraceRight(m.bounds.left, m.metrics.getTop(), m.bounds.width, m.metrics.getHeight());
            drawBraceRight(m.bounds.left+1, m.metrics.getTop(), m.bounds.width, m.metrics.getHeight());
        }
    }

    @Override
    public void drawLBrace(Delimiter m) {
        if (m.metrics.getHeight() <= m.arity)
            drawText(m.getName(), m.bounds.left, m.bounds.baseline);
        else {
            drawBraceLeft(m.bounds.left, m.metrics.getTop(), m.bounds.width, m.metrics.getHeight());
            drawBraceLeft(m.bounds.left+1, m.metrics.getTop(), m.bounds.width, m.metrics.getHeight());
        }
    }

    @Override
    public void drawProductSign(Delimiter m) {
        // Fits the glyph to the box from above the baseline to below it. For example, baseline 40,
        // above 12 and below 8 give a 20-pixel box from 28 to 48.
        int top = m.bounds.baseline - m.bounds.above;
        int bottom = m.bounds.baseline + m.bounds.below;
        drawSigma("\u220f", m.bounds.left, bottom, m.bounds.width, bottom-top);
    }

    @Override
    public void drawStick(Delimiter m) {
        drawFitted(m);
    }

    @Override
    public void drawSumSign(Delimiter m) {
        int top = m.bounds.baseline - m.bounds.above;
        int bottom = m.bounds.baseline + m.bounds.below;
        drawSigma("\u2211", m.bounds.left, bottom, m.bounds.width, bottom-top);
    }

    @Override
    public void setNormal() {
        setFontStyle(FontStyle.normal);
    }

    public void setGray() {
        paint.setColor(Color.GRAY);
    }

    @Override
    public void setItalic() {
        setFontStyle(FontStyle.italic);
    }

    @Override
    public void setRed() {
        paint.setColor(Color.RED);
    }
}
