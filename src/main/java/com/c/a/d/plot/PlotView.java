/*
 * Draws the shared viewport and then each plot's label, slider and curve, and drives evaluation of
 * all plots against a common sampling sequence. The plot list and viewport come from the Plotter
 * singleton. This class owns a PointerHandler that turns pointer events into frame drags, plot
 * selection and re-evaluation. Tapping a label toggles that plot in hiddenPlots. render outlines
 * those plots with a box, and removeSelectedPlots deletes them from the plotter. Each plot's color
 * is derived from the previous plot's color, so list order decides the colors.
 */
package com.c.a.d.plot;

import com.book.core.AppContext;
import com.book.core.Notifier;
import com.book.core.Position;
import com.c.a.expr.BoundingBox;
import com.c.a.expr.EvalMode;
import com.c.a.expr.Expr;
import com.c.a.expr.ExprException;
import com.cymero.expr.Renderer;
import com.cymero.expr.Solver;

import java.util.ArrayList;

public class PlotView
{
	Plotter plotter=Plotter.getInstance();
	/**
	 * Plots toggled by tapping their label. render boxes them and removeSelectedPlots deletes
	 * them.
	 */
	private ArrayList hiddenPlots=new ArrayList();
	/**
	 * Receives the wall-clock duration of each evaluate pass as a Long.
	 */
	public Notifier timingReporter=new Notifier();

	private int marginLeft=12;
	private Repainter repainter;
	private int labelWidth=24;
	private int labelPadding=30;
	private int tickSize=10;
	private long elapsedNanos;
	private long evalNanos;
	private float lineWidth;
	/**
	 * Sampling step along x for every StepSequence that evaluate builds. resetZoom sets it to 0.1.
	 */
	private float zoomStep;
	PointerHandler dragHandler;
	
	public PlotView(Repainter repainter) {
		this.repainter = repainter;
		
		dragHandler=new PointerHandler(this);
	}
	
	public PointerHandler getNavigator() {
		return dragHandler;
	}

	/**
	 * Drawing order is axes, drag handles, then each plot starting in red, then boxes around
	 * hidden plots last so they sit on top of the curves.
	 */
	public void render(Renderer renderer) {
		renderer.setAntiAlias(true);
		renderer.setBlack();
		
		if (lineWidth!=1) {
			renderer.setStrokeWidth(lineWidth);
		}
		
		plotter.viewport.draw(renderer,marginLeft);
		dragHandler.paint(renderer);
		
		float labelSpace=labelWidth+labelPadding;
		// The offset returned for each plot becomes the starting offset of the next plot's label.
		float cumulativeOffset=labelSpace;
		
		setRed(renderer);
		
		SegmentPainter segmentPainter=new SegmentPainter(this, renderer);
		for (Plot plot : (ArrayList<Plot>) plotter.plots) {
			cumulativeOffset=drawPlot(renderer,plot,labelWidth,marginLeft,segmentPainter,cumulativeOffset);
		}
		drawHiddenPlots(renderer);
		if (evalNanos<0) {
			evalNanos=0;
		}
	}

	public void resetZoom() {
		this.zoomStep=0.1F;
	}

	/**
	 * Sets the pending flag on every plot. The pointer handler calls this just before evaluate
	 * when a gesture changed the view.
	 */
	public void markAllDirty() {
		for (Plot p : (ArrayList<Plot>) plotter.plots) {
			p.pending=true;
		}
	}

	/**
	 * Draws the label first, then places the plot's slider (if any) beside it using the cached
	 * expression's bounds. After that it draws the curve segments and shifts the renderer color
	 * for the next plot.
	 */
	private float drawPlot(Renderer lb,Plot plot,int labelWidth,int leftMargin,SegmentPainter sp,float cumulativeOffset)  {
		float offset=drawPlotLabel(lb, labelWidth, plot, tickSize, cumulativeOffset);
		SliderHandle handle=plot.getRenderer();
		if (handle!=null) {
			// x is the tick size plus the label's width. y is the label's baseline minus its
			// height above the baseline, which is its top edge.
			handle.configure(tickSize+plot.cachedExpression.bounds.width,plot.cachedExpression.bounds.baseline-plot.cachedExpression.bounds.above);
			handle.draw(lb,leftMargin);
		}
		plot.draw(sp);
		darkenColor(lb);
		return offset;
	}

	private void setRed(Renderer lb) {
		lb.setRed();
	}

	/**
	 * Lays out the plot's expression at column atOffset with row as the text size, then draws it.
	 * Returns baseline+below+row. For example, baseline 40, below 6 and row 24 give 70.
	 */
	private float drawPlotLabel(Renderer renderer,int row,Plot plot,float x,float atOffset) {
		Expr expression=plot.getExpression();
		renderer.setTextSize(row);
		renderer.setTextSize(row);
		renderer.setLineSpacing(lineWidth);
		renderer.setColor(renderer.getColor());
		Position location=new Position();
		location.line=(int)x;
		location.column=(int)atOffset;
		location.offset=row;
		expression.layout(renderer,location);
		// A label taller than one row above its baseline is shifted along y by the excess, so it
		// stays within its slot.
		if (expression.bounds.above>row) {
			expression.moveBy(0,expression.bounds.above-row);
		}
		renderer.reset();
		expression.draw(renderer);
		renderer.beginGroup();
		int offset=expression.bounds.baseline+expression.bounds.below+row;
		return offset;
	}

	/**
	 * Half-open test: the left and top edges count as inside, the right and bottom edges do not.
	 * The top is baseline-above and the bottom is baseline+below.
	 */
	private boolean containsPoint(BoundingBox bbox,int x,int y) {
		return x>=bbox.left && x<bbox.left+bbox.width &&
					y<bbox.baseline+bbox.below && y>=bbox.baseline-bbox.above;
	}

	private void darkenColor(Renderer renderer) {
		/*
		 * mix the color channels so that the next plot is drawn in another color
		 */
		int color=renderer.getColor();
		int redVal=0x00ff&(color>>16);
		int greenVal=0x00ff&(color>>8);
		int blueVal=0x00ff&(color>>0);
		// Worked example: pure red 0xffff0000 (r=255, g=0, b=0) gives blue 63, green 255 (capped
		// from 318) and red 0. The next plot is therefore drawn in 0xff00ff3f, with alpha forced
		// opaque.
		int newBlue=Math.min(255,redVal/4+greenVal*5/4);
		int newGreen=Math.min(255,redVal*5/4+blueVal/4);
		int newRed=Math.min(255,blueVal*5/4+greenVal/4);
		color=(newRed<<16) | 0xff000000 | (newGreen<<8) | newBlue;
		renderer.setColor(color);
	}
	
	private void drawHiddenPlots(Renderer lb) {
		lb.setBlack();
		for (Plot p : (ArrayList<Plot>) hiddenPlots) {
			lb.drawBox(p.cachedExpression);
		}
	}
	
	private void notifyRepaint() {
		repainter.repaint();
	}

	/**
	 * Times one pass over all plots and adds each plot's reported time into evalNanos. It then
	 * sends the total to timingReporter. ExprException is logged by its message and other
	 * exceptions with their stack.
	 */
	public void evaluate() {
		try {
			long init=System.nanoTime();
			evalNanos=0;
			Solver solver=new Solver(plotter.config);
			// Expressions evaluate numerically only during this pass. The finally block restores
			// symbolic mode even when a plot throws.
			Expr.evalMode=EvalMode.eval;
			// One instance spanning the viewport's x range is handed to every plot except paired
			// ones.
			Sequence s=new StepSequence(this,plotter.viewport.xMin,plotter.viewport.xMax,zoomStep);
			
			for (Plot plot : (ArrayList<Plot>) plotter.plots) {
				// input variable for all plots is the same unless otherwise specified
				plot.setSource(s);
				if (plot instanceof PairedPlot) {
					// parametric plots are sampled over the x-range of their own frame
					Viewport frame=plot.getRenderer();
					// A paired plot is sampled from its own frame's xMin to xMax, at the same
					// step.
					plot.setSource(new StepSequence(this,frame.xMin,frame.xMax,zoomStep));
					evalNanos+=plot.evaluate(solver);
				} else {
					evalNanos+=plot.evaluate(solver);
				}
			}

			// elapsedNanos includes solver setup as well as all plots, whereas evalNanos sums only
			// the per-plot times.
			elapsedNanos=System.nanoTime()-init;
			timingReporter.notifyListeners(Long.valueOf(elapsedNanos));
		} catch (ExprException e) {
			AppContext.getInstance().log(e.getMessage());
		} catch (Exception e) {
			AppContext.getInstance().logException(e);
		} finally {
			Expr.evalMode=EvalMode.symbolic;
		}
	}
	
	/**
	 * Deletes every selected plot from the plotter's list, empties the selection and requests a
	 * redraw.
	 */
	public void removeSelectedPlots() {
		for (Plot p : (ArrayList<Plot>) hiddenPlots) {
			plotter.plots.remove(p);
		}
		hiddenPlots.clear();
		notifyRepaint();
	}

	/**
	 * Selects every current plot, replacing any earlier selection.
	 */
	public void hideAllPlots() {
		hiddenPlots.clear();
		hiddenPlots.addAll(plotter.plots);
		notifyRepaint();
	}

	/**
	 * Gives every slider the union of all slider x ranges with the viewport's range, the smallest
	 * x scale found, and the viewport's x origin. That scale is also applied to the viewport.
	 * Example: a viewport -10..10 at scale 20 and a slider -5..50 at scale 8 leave each slider at
	 * -10..50 and everything at scale 8.
	 */
	public void syncAxes() {
		float maxXMax=plotter.viewport.xMax;
		float minXMin=plotter.viewport.xMin;
		float minXScale=plotter.viewport.xScale;
		for (Plot p : (ArrayList<Plot>) plotter.plots) {
			// widen the common range over all sliders
			SliderHandle c=p.getRenderer();
			if (c!=null) {
				maxXMax=Math.max(maxXMax,c.xMax);
				minXMin=Math.min(minXMin,c.xMin);
				minXScale=Math.min(minXScale,c.xScale);
			}
		}
		
		for (Plot p : (ArrayList<Plot>) plotter.plots) {
			SliderHandle c=p.getRenderer();
			if (c!=null) {
				c.xMax=maxXMax;
				c.xMin=minXMin;
				c.originX=plotter.viewport.originX;
				c.xScale=minXScale;
			}
		}
		
		plotter.viewport.xScale=minXScale;
		
		notifyRepaint();
	}

	private void toggleHidden(Plot p) {
		if (hiddenPlots.contains(p)) {
			hiddenPlots.remove(p);
		} else {
			hiddenPlots.add(p); 
		}
	}

	/**
	 * Toggles only the first plot whose label bounds contain the point. Later overlapping labels
	 * are ignored.
	 */
	public void selectPlotAt(int px,int py) {
		for (Plot p : (ArrayList<Plot>) plotter.plots) {
			if (containsPoint(p.getExpression().bounds,px,py)) {
				toggleHidden(p);
				break;
			}
		}
	}
}
