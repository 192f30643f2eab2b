/*
 * Fills xs and ys from the first two value providers of source2, taking the low value at each
 * index from element 0 as x and from element 1 as y. source2 goes to the solver only while pending
 * is set. getSize gives the point count, and both providers are read at indexes 0 to count-1.
 */
package com.c.a.d.plot;

import com.c.a.expr.ExprException;
import com.c.a.expr.ValueProvider;
import com.cymero.expr.Solver;

class TwoCurvePlot extends ExpressionPlot
{

	TwoCurvePlot()
	{

	}

	@Override
	long evaluate(Solver solver) throws ExprException
	{
		long start= 0, solveTime= 0;
		
		if(this.pending)
		{
			start= System.nanoTime();
			solver.processDeclaration(this.source2);
			solver.solve();
			if(solver.errors.size()!= 0)
				throw new ExprException(solver.errors.toString());

			this.pending= false;
			solveTime= System.nanoTime() - start;
		}

		int count= this.source2.getSize();
		double rval;
		this.allocate(count);

		double[] env= new double[1];
		ValueProvider vpx= this.source2.elementAt(0);
		ValueProvider vpy= this.source2.elementAt(1);
		
		for(int i= 0;i< count;i++)
		{
			env[0]= i;
			rval= vpx.getLow(i);
			xs[i]= rval;
			rval= vpy.getLow(i);
			ys[i]= rval;
		}
		return solveTime;
	}

	@Override
	void setZoom(float zoom)
	{
		//empty
	}

	@Override
	public boolean contains(float x, float y)
	{
		return false;
	}

	@Override
	public SliderHandle getRenderer()
	{
		return null;
	}
}
