/*
 * Fills the inherited xs and ys arrays from the single value provider of source2, taking each
 * element's high value as x and its low value as y. Before filling, source2 is passed to the
 * solver while pending is set.
 */
package com.c.a.d.plot;

import com.c.a.expr.ExprException;
import com.c.a.expr.ValueProvider;
import com.cymero.expr.Solver;

class ArrayCurvePlot extends ExpressionPlot
{
	ArrayCurvePlot()
	{
	}

	@Override
	long evaluate(Solver solver) throws ExprException
	{
		long start= 0, solveTime= 0;
		
		// Solving happens only on the first call after pending is set; later calls reuse the
		// solved declaration and return 0.
		if(pending)
		{
			start= System.nanoTime();
			solver.processDeclaration(source2);
			solver.solve();
			if(solver.errors.size()!= 0)
				throw new ExprException(solver.errors.toString());
			
			this.pending= false;
			solveTime= System.nanoTime() - start;
		}
		
		int count= this.source2.getSize();
		double rval;
		allocate(count);
		
		double[] env= new double[1];
		ValueProvider vp= this.source2.getValues();
		for(int i= 0;i< count;i++)
		{
			env[0]= i;
				rval= vp.getHigh(i);
				xs[i]= rval;
				rval= vp.getLow(i);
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
