/*
 * Samples one function, defined by binding, at each x from source and stores the results in
 * values; draw then joins consecutive samples as line segments, replaying source from reset for
 * the x coordinates. evaluate must run before draw to fill values. Its first call after pending is
 * set resolves binding with the solver and caches the unwrapped right-hand side.
 */
package com.c.a.d.plot;

import com.c.a.expr.CompositeFunction;
import com.c.a.expr.Expr;
import com.c.a.expr.ExprException;
import com.c.a.expr.FunctionDefinition;
import com.cymero.expr.Solver;

class SampledPlot extends Plot
{
	public FunctionDefinition binding;
	public Expr expression;
	public double[] values;
	
	@Override
	public int draw(SegmentSink sink)
	{
		// Stays 0 when source or values is null or empty; otherwise n values give n-1 segments.
		int count= 0;
		if(this.source!= null)
		{
			this.source.reset();
			float x1= this.source.next();
			
			if(values!= null && values.length> 0)
			{
				float y1= (float)values[0], x2, y2;
				count= values.length;
				
				for(int i= 1;i< values.length;i++)
				{
					// Each step takes the next x from source, so source must yield at least
					// values.length entries after reset.
					x2= this.source.next();
					y2= (float)values[i];
					sink.drawSegment(x1, y1, x2, y2);
					x1= x2;
					y1= y2;
				}
			}
		}
		return count;
	}

	/**
	 * The cast requires binding's parameter list to be a CompositeFunction.
	 */
	public CompositeFunction getFunction()
	{
		return (CompositeFunction)this.binding.getParamList();
	}
	
	@Override
	public long evaluate(Solver solver) throws ExprException
	{
		long start= 0, solveTime= 0;
		
		if(this.pending)
		{
			start= System.nanoTime();
            solver.processDefinition(this.binding);
            solver.solve();
            if(solver.errors.size()!= 0)
                throw new ExprException(solver.errors.toString());

            this.expression= this.binding.right.unwrap();
			this.pending= false;
			solveTime= System.nanoTime() - start;
		}

		int count= this.source.count();
		double rval;
		this.allocate(count);

		CompositeFunction function= this.getFunction();

		double[] env= new double[1];
		this.source.reset();
		for(int i= 0;i< count;i++)
		{
			env[0]= this.source.next();
			rval= function.evaluateWith(env, this.expression);
			values[i]= rval;
		}
		return solveTime;
	}
	
	public void allocate(int length)
	{
		// A same-length array is reused and overwritten in place; a new count, e.g. 100 after 50,
		// gets a fresh zeroed array.
		if(values== null || values.length!= length)
			values= new double[length];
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

	@Override
	void setZoom(float zoom)
	{
		//empty
	}
	
	@Override
	public String toString()
	{
		return this.label;
	}
}
