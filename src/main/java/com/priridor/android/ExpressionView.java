/*
 * A view that draws one expression at the top-left of its area. It draws nothing until bindPainter
 * supplies a shared painter and position. The expression comes from setExpr, as a parsed tree or
 * as text.
 */
package com.priridor.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.cymero.expr.EvalException;
import com.cymero.expr.MathParser;
import com.c.a.expr.Expr;
import com.c.a.expr.ExprFactory;
import com.book.core.Position;

public class ExpressionView extends View {
	/**
	 * Static, so every ExpressionView shares one font size, background and density.
	 */
	private static int fontSize = 32;
	private static int backgroundColor = Color.WHITE;
	private static float density = 1.0f;
	private CanvasRenderer painter;
	Position layoutBox;
	private Expr expr;

	public ExpressionView(Context context) {
		super(context);
	}

	public ExpressionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpressionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Lays the expression out with no canvas, giving it bounds before the view is sized. The
	 * offset is set to the font size.
	 */
	public void renderToPainter() {
		if(expr != null && painter != null) {
            painter.setTextSize(fontSize);
            painter.setLineSpacing(density);
            painter.setBlack();
            painter.setAntiAlias(true);
            layoutBox.line = 0;
            layoutBox.column =  0;
            layoutBox.offset = fontSize;
            expr.layout(painter, layoutBox);
		}
	}

	public void bindPainter(CanvasRenderer p, Position r){
		painter = p;
		layoutBox = r;
	}

	public Expr getExpr() {
		return expr;
	}

	/**
	 * The 10 pixels pad the height. onDraw puts the baseline 5 pixels below the top, so there are
	 * 5 pixels above and 5 below. For example, with above 24 and below 8 the height is 42 and the
	 * baseline is at 29.
	 */
	public int getExprHeight() {
		return expr != null ? expr.bounds.above + expr.bounds.below + 10 : 0;
	}

	public int getExprWidth() {
		return expr != null ? expr.bounds.width : 0;
	}

	public CanvasRenderer getPainter(){
		return painter;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(backgroundColor);
		if(expr != null && painter != null) {
            painter.setTextSize(fontSize);
            painter.setLineSpacing(density);
            painter.setBlack();
            painter.setAntiAlias(true);
            painter.setCanvas(canvas);
            layoutBox.line = 0;
            layoutBox.column = 0;
            // A width of zero means no layout has run yet, so measuring is skipped once
            // renderToPainter or an earlier draw has set the bounds.
            if (expr.bounds.width == 0) {
                expr.layout(painter, layoutBox);
            }
            ViewGroup.LayoutParams p = getLayoutParams();
            // This writes the measured size into the existing layout params, so the parent uses it
            // at its next layout pass.
            if(p != null) {
                p.height = getExprHeight();
                p.width = expr.bounds.width;
            }
            layoutBox.line = 0;
            layoutBox.column = expr.bounds.above + 5;
            painter.layoutBox(expr, layoutBox);
		}
	}

	public void setExpr(Expr e) {
		expr = e;
	}

	public void setExpr(String text) {
		try {
			// parseExpression can throw EvalException without declaring it
			if(false) throw (EvalException) null;
			expr = MathParser.getInstance().parseExpression(text);
		} catch (EvalException e) {
			// If parsing fails, the view shows the error message as a constant in place of the
			// expression.
			expr = ExprFactory.getInstance().constant(e.getMessage());
		}
	}
}
