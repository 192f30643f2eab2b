/*
 * Exports an expression as a PNG image. It lays the expression out once to learn its size, creates
 * a bitmap exactly that large, then lays it out again and draws it with the tallest part at the
 * top edge. Rendering goes through the CanvasRenderer, whose paint settings are set at the start
 * of each export.
 */
package com.priridor.android;

import com.cymero.expr.Exporter;
import com.cymero.expr.PageExporter;
import com.c.a.expr.Expr;
import com.book.core.Position;

import java.io.File;
import java.io.FileOutputStream;

public class ImageExporter extends PageExporter {

    private CanvasRenderer renderer;
	private int fontSize = 20;

	public ImageExporter(CanvasRenderer renderer) {
        this.renderer = renderer;
	}
	
	@Override
	public String export(Expr expr, Expr suggest, File out) {
        // fontSize comes from setMode. It replaces the renderer's base size for this export and
        // for later uses of the same renderer.
        renderer.setTextSize(fontSize);
        renderer.setLineSpacing(0);
        renderer.setBlack();
        renderer.setStrokeWidth(0);
        renderer.setAntiAlias(true);
        
        // measure the expression first, then draw it onto a bitmap of that size
        Position pos = new Position();
        pos.offset = 16;
        pos.line = 0;
        pos.column = 0;
        expr.layout(renderer, pos);
        
        // One extra pixel in each direction leaves room for edge strokes. For example, width 100,
        // above 14 and below 6 give a 101 by 21 bitmap.
        Exporter exporter = renderer.createBitmap(expr.bounds.width+1, expr.bounds.above+expr.bounds.below+1);
        pos.line = 0;
        // Setting the baseline to the height above it puts the top of the expression at row 0.
        pos.column = expr.bounds.above;
        renderer.layoutBox(expr, pos);
        
        if (suggest != null) {
            renderer.drawBox(suggest);
        }
        
        try (FileOutputStream fos = new FileOutputStream(out)) {
            exporter.writeTo(fos);
            // Returns null on success and the exception message on failure.
            return null;
        } catch (Exception e) {
            return e.getMessage();
        }
	}

	@Override
	public void setMode(int mode) {
		fontSize = mode;
	}

}
