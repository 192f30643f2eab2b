/*
 * A view that lists the steps of an undo log, one expression per line, each followed by its reason
 * text in a column to the right. setEntries parses the log into entries. The zoom and spacing
 * controls and resetView mark the layout stale and request a redraw. onDraw re-measures only when
 * the layout is stale, then stacks the entries downward from the offset.
 */
package com.priridor.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.cymero.expr.EvalException;
import com.cymero.expr.MathParser;
import com.cymero.expr.UndoEntry;
import com.cymero.expr.UndoLog;
import com.c.a.expr.Constant;
import com.c.a.expr.Expr;
import com.c.a.expr.ExprFactory;
import com.c.a.expr.ExpressionHolder;
import com.book.core.IntPair;
import com.book.core.Pair;
import com.book.core.Position;

import java.util.ArrayList;

public class ReplayView extends View {
	private ReplayTouchListener touchListener;
	CanvasRenderer painter = new CanvasRenderer();
	Position renderContext = new Position();
	ArrayList<Pair<Expr, String>> entries = new ArrayList<>();
	Constant labelModel = ExprFactory.getInstance().constant("");
	IntPair offset = new IntPair(0, 0);
	private boolean needsRedraw = true;
    public int visibleLimit = 100; 
    private double zoom = 32;
    private int lineSpacing = 5;

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
		touchListener = new ReplayTouchListener(this);
		setOnTouchListener(touchListener);
    	offset.first = 10;
    	offset.second = 30;
	}

    public void zoomIn() {
		// For example, zoom goes from 32 to about 42.67, and onDraw passes it to the painter as
		// 42. zoomOut takes 32 to 24.
		zoom = zoom * 4.0 / 3.0;
		needsRedraw = true;
		invalidate();
    }

	public ReplayView(Context context) {
		super(context);
		initView();
	}

	public ReplayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public void setEntries(UndoLog replayEntries) {
		MathParser parser = new MathParser();
		needsRedraw = true;
		entries.clear();
		ExpressionHolder holder = new ExpressionHolder(null);
		// Only entries before the log's current position are replayed. Entries that fail to parse
		// are skipped, so the list can be shorter than that position. One ExpressionHolder is
		// shared across all parsed entries.
		for (int i = 0; i < replayEntries.position(); i++) {
			UndoEntry entry = replayEntries.entryAt(i);
			try {
				// parseExpression can throw EvalException without declaring it
				if(false) throw (EvalException) null;
				Expr newExpr = parser.parseExpression(entry.text).
						replaceInPlace(holder).expandAll();
				entries.add(new Pair<>(newExpr,
						entry.reason));
			} catch (EvalException ignored) {
			}
		}
	}

    public void zoomOut() {
		zoom = zoom * 3.0 / 4.0;
		needsRedraw = true;
		invalidate();
    }

	public void increaseSpacing() {
		lineSpacing += 2;
		needsRedraw = true;
		invalidate();
	}

	public void decreaseSpacing() {
		// This keeps the spacing at 3 or more: from 5 it drops to 3, then stops.
		if (lineSpacing > 3) {
			lineSpacing -= 2;
			needsRedraw = true;
			invalidate();
		}
	}

	public void resetView(){
		zoom = 32;
		lineSpacing = 5;
		offset.first = 10;
		offset.second = 30;
		needsRedraw = true;
		invalidate();
	}

    @Override
	protected void onDraw(Canvas canvas) {
		if (!isInEditMode()) {
            int screeenLeft = offset.first;
            int screeenTop = offset.second;
			int marginLeft = screeenLeft;
			painter.setTextSize((int) zoom);
			labelModel.setName("");
			painter.setCanvas(canvas);
			painter.setAntiAlias(true);
			renderContext.line = screeenLeft;
			renderContext.column = screeenTop;
			painter.layoutBox(labelModel, renderContext);
			int labelOffset = screeenLeft;
			// When the layout is stale, each entry is measured at the top-left. labelOffset ends
			// at the widest entry plus the left offset, so all reason labels line up 10 pixels to
			// the right of it.
			for (Pair<Expr, String> entry : entries) {
				renderContext.line = screeenLeft;
				renderContext.column = screeenTop;
				if (needsRedraw) {
					entry.first.layout(painter, renderContext);
				}
				labelOffset = Math.max(labelOffset, entry.first.bounds.width + screeenLeft);
			}
			needsRedraw = false;
			for (Pair<Expr, String> entry : entries) {
				marginLeft = offset.first;
				// Each baseline sits the entry's height above the line below the previous entry.
				// For example, from a top of 30, an entry with above 20 and below 8 and a spacing
				// of 5 draws at 50, and the next line starts at 63.
				screeenTop += entry.first.bounds.above;
				// draw unless the entry was entirely above the view
				if (entry.first.bounds.baseline + entry.first.bounds.below > 0
						|| (entry.first.bounds.baseline - entry.first.bounds.above) >
								visibleLimit) {
					renderContext.line = marginLeft;
					renderContext.column = screeenTop;
					painter.layoutBox(entry.first, renderContext);
					labelModel.setName(entry.second);
					renderContext.line = labelOffset + 10;
					renderContext.column = screeenTop;
					painter.layoutBox(labelModel, renderContext);
				} else {
					// Entries that are not drawn still have their position stored, so their bounds
					// stay in step with the running top.
					entry.first.bounds.left = marginLeft;
					entry.first.bounds.baseline = screeenTop;
				}
				screeenTop += lineSpacing + entry.first.bounds.below;
			}
		}
	}
}
