/*
 * Evaluates an x expression and a y expression over one sequence of parameter values from source,
 * filling xs and ys so the two traces form a single curve. The first evaluate after pending is set
 * solves every series in seriesList and caches each series' resolved right-hand side; later calls
 * skip the solver and reuse that cache. A nested ScalarPlot, built with its graphic disabled,
 * answers zoom, hit testing and the settings renderer.
 */
package com.c.a.d.plot;

import com.c.a.expr.CompositeFunction;
import com.c.a.expr.Expr;
import com.c.a.expr.ExprException;
import com.c.a.expr.ExprFactory;
import com.c.a.expr.Tuple;
import com.cymero.expr.Solver;

/**
 * Plots 2 expressions against a time variable.  The expression bindings are
 * like a smaller version of ScalarPlot.
 *
 */
class PairedPlot extends CurvePlot
{
	public Tuple seriesList;
	public Expr[] expressions;
	public ScalarPlot settings;

	public PairedPlot()
	{
		this.settings= new ScalarPlot();
		this.settings.graphic.enabled= false;
		
		ExprFactory factory= ExprFactory.getInstance();
		this.settings.expression= factory.functionDefinition(factory.constant("t"), factory.makeConstant(1.0));
	}
	
	@Override
	public long evaluate(Solver solver) throws ExprException
	{
		long start= 0, solveTime= 0;
		
		if(this.pending)
		{
			start= System.nanoTime();
			for(int i= 0;i< this.seriesList.childCount();i++)
			{
				solver.enqueue(this.seriesList.child(i));	
			}
			solver.solve();
			if(solver.errors.size()!= 0)
				throw new ExprException(solver.errors.toString());
			
			//cache expressions
			this.expressions= new Expr[this.seriesList.childCount()];
			for(int i= 0;i< this.seriesList.childCount();i++)
			{
				// resolved after solving via unwrap()
				Expr e= this.seriesList.child(i).child(1).unwrap();
				// Entry i is child 1 of series i after solving; the loop below reads only entries
				// 0 and 1.
				this.expressions[i]= e;
			}
			
			this.pending= false;
			solveTime= System.nanoTime() - start;
		}
		
		int count= this.source.count();
		double rval;
		this.allocate(count);
		
		double[] env= new double[1];
		this.source.reset();

		// Only the first two series are plotted: series 0 gives x and series 1 gives y. Each one's
		// child 0 must be a CompositeFunction, or the cast throws ClassCastException.
		Expr seriesX= this.seriesList.child(0);
		Expr seriesY= this.seriesList.child(1);
		CompositeFunction functionX= (CompositeFunction)seriesX.child(0);
		CompositeFunction functionY= (CompositeFunction)seriesY.child(0);
		double x, y;
		for(int i= 0;i< count;i++)
		{
			// x and y at index i share this parameter value, passed through env's single slot to
			// both functions.
			env[0]= this.source.next();

			x= functionX.evaluateWith(env, this.expressions[0]);
			y= functionY.evaluateWith(env, this.expressions[1]);
				
			this.xs[i]= x;
			this.ys[i]= y;
		}
		return solveTime;
	}
	
	@Override
	void setZoom(float zoom)
	{
		this.settings.setZoom(zoom);
	}

	@Override
	public boolean contains(float x, float y)
	{
		return this.settings.contains(x, y);
	}

	@Override
	public SliderHandle getRenderer()
	{
		return this.settings.getRenderer();
	}

}
