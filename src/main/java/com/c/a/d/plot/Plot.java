package com.c.a.d.plot;

import com.c.a.expr.Expr;
import com.c.a.expr.ExprException;
import com.c.a.expr.ExprFactory;
import com.cymero.expr.Solver;

/**
 * A class that can 'draw' an expression as a sequence of data points onto a 2D
 * surface of drawing primitives
 */
abstract class Plot
{
	public String label;
	/** Explicitly set expression, if any */
	public Expr cachedExpression;

	/**
	 * the provider of x values for evaluating the expression
	 */
	protected Sequence source;

	// flag set when a new expression needs to be resolved
	public boolean pending = true;

	/**
	 * @return the set expression, or else a symbol named after this class
	 */
	public Expr getExpression()
	{
		// Falls back to a symbol named after the class, such as "SampledPlot".
		return this.cachedExpression != null ? this.cachedExpression
				: ExprFactory.getInstance().symbol(this.getClass().getSimpleName());
	}

	/**
	 * Apply a zoom factor to this plot
	 */
	abstract void setZoom(float zoom);
    
    /**
     * Set the source of x values for this plot
     * @param sequence
     */
    public void setSource(Sequence sequence)
    {
        this.source= sequence;
    }

	/**
	 * @return nanoseconds spent solving pending expressions, 0 if nothing was solved
	 * @throws ExprException
	 */
	abstract long evaluate(Solver solver) throws ExprException;

	/**
	 * Draw this plot in terms of polylines
	 * 
	 * @returns the number of points in the plot
	 */
	public abstract int draw(SegmentSink sink);

	/**
	 * Get a renderer for the settings/display of this plot
	 * 
	 * @return null if there are no configuration settings
	 */
	public abstract SliderHandle getRenderer();
	
	/**
	 * Subclasses without settings always return false.
	 */
	public abstract boolean contains(float x, float y);
}
