package com.c.a.d.plot;

import com.c.a.expr.Expr;
import com.c.a.expr.ExprException;
import com.c.a.expr.ExprFactory;
import com.c.a.expr.Tuple;
import com.cymero.expr.Solver;

class SeriesSolver extends CurvePlot {
	
	public Tuple series;

	// Solves the series' equations once after a change, then copies the point coordinates.
	// Returns the time spent solving in nanoseconds, or 0 if nothing had to be solved.
	@Override
	public long evaluate(Solver solver) throws ExprException {
		long dt = 0;
		if (pending) {
			long st = System.nanoTime();
			for (int i = 0; i < series.childCount(); i++) {
				Tuple t = (Tuple)series.child(i);
				for (int j = 0; j < t.childCount(); j++) {
					solver.enqueue(t.child(j));
				}
			}
			solver.solve();
			// Throwing here leaves pending set, so the next call enqueues and solves all the
			// equations again.
			if (solver.errors.size() != 0) {
				throw new ExprException(solver.errors.toString());
			}
			pending = false;
			dt = System.nanoTime() - st;
		}
		
		// Coordinates are read back on every call, even when nothing was solved; child 0 of each
		// point is x, child 1 is y.
		int n = series.childCount();
		allocate(n);
		for (int i = 0; i < n; i++) {
			Expr x0 = series.child(i).child(0);
			Expr y0 = series.child(i).child(1);
			double x = x0.value();
			double y = y0.value();
			xs[i] = x;
			ys[i] = y;
		}
		return dt;
	}

	@Override
	public boolean contains(float x, float y) {
		// Series points never report a hit.
		return false;
	}

	@Override
	void setZoom(float zoom) {
	}

	@Override
	public SliderHandle getRenderer() {
		return null;
	}

	// Inputs with more than three entries are shown as the first two, an ellipsis and the last one.
	public void setInput(Tuple input) {
		int n = input.childCount();
		if (n <= 3) { 
			cachedExpression = input;
		} else { 
		    Tuple dots = new Tuple();
			dots.add(input.child(0));
			dots.add(input.child(1));
			dots.add(ExprFactory.getInstance().symbol("..."));
			dots.add(input.child(input.childCount() - 1));
			cachedExpression = dots;
		}
	}
}
