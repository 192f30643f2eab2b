/*
 * Turns parsed expressions into plot objects and keeps the shared plot list, the main viewport,
 * and a grid frame built on that viewport. plot classifies each input. Equations are first
 * rewritten into definitions by simplifyEquation. A one-parameter function definition then becomes
 * a sampled plot, and a real variable becomes a slider. Tuples of pairs become series plots,
 * two-element tuples become parametric plots, and parenthesized forms become point plots. Every
 * add method first removes any plot with the same label, so plotting the same formula again
 * replaces it.
 */
package com.c.a.d.plot;

import com.book.core.AppContext;
import com.book.core.Feature;
import com.c.a.expr.CompositeFunction;
import com.c.a.expr.Equation;
import com.c.a.expr.Expr;
import com.c.a.expr.ExprBase;
import com.c.a.expr.ExprException;
import com.c.a.expr.ExprFactory;
import com.c.a.expr.ExpressionHolder;
import com.c.a.expr.FormulaWrapper;
import com.c.a.expr.FunctionDefinition;
import com.c.a.expr.Parenthesized;
import com.c.a.expr.Subtraction;
import com.c.a.expr.Tuple;
import com.c.a.expr.Variable;
import com.cymero.expr.ModelRegistry;

import java.util.ArrayList;
import java.util.Iterator;

public class Plotter {

	/**
	 * Created eagerly. The private constructor leaves getInstance as the only way to reach it.
	 */
	private static Plotter instance=new Plotter();

	/**
	 * Registry that slider definitions are written into. When it is null, sliders are not
	 * registered.
	 */
	public ModelRegistry config;
	/**
	 * Untyped list of Plot objects, read directly by the view and the pointer handler.
	 */
	public ArrayList plots=new ArrayList();
	private float lineWidth=1;
	protected ExprFactory evaluator=ExprFactory.getInstance();

	public Viewport viewport=new Viewport();
	/**
	 * The pointer handler falls back to this frame when a point lies outside the viewport and
	 * every plot.
	 */
	public ZoomOutViewport grid=new ZoomOutViewport(viewport);

	private Plotter(){
	}
	
	/**
	 * Tries the cases in order and returns the first match. A variable or composite function on
	 * the left is defined by the right side. A pair of tuples becomes two definitions. If only the
	 * left fails isNotSpecial, it becomes a constant named by its text. Then come the swapped
	 * checks on the right side. A zero side plots the other side, and otherwise left minus right
	 * is plotted. holder.expression receives what should be displayed, defaulting to the result.
	 */
	private Expr simplifyEquation(Equation ex,ExpressionHolder holder) throws ExprException {
		Expr result;
		if (ex.left instanceof Variable) {
			FunctionDefinition definition=FunctionDefinition.createDefinition(ex.left,ex.right);
			result=definition;
			// Only plain-variable definitions are validated in this branch. The composite-function
			// branch returns its definition as built.
			definition.validate();
		}
		else if (ex.left instanceof CompositeFunction) {
			result=FunctionDefinition.createDefinition(ex.left,ex.right);
		}
		else if (ex.left instanceof Tuple && ex.right instanceof Tuple) {
			// (x,y)=(expr1,expr2) becomes a tuple of two definitions
			if (ex.left.childCount()!=2 || ex.right.childCount()!=2) 
				throw new ExprException("array equation should have the form (x,y)=(expr1,expr2)");
			
			FunctionDefinition sub1;
			FunctionDefinition sub2;
			// The variables may sit on either side, so (x,y)=(f,g) and (f,g)=(x,y) give the same
			// two definitions, element by element.
			if (ex.left.child(0) instanceof Variable && ex.left.child(1) instanceof Variable) {
				sub1=FunctionDefinition.createDefinition(ex.left.child(0),ex.right.child(0));
				sub2=FunctionDefinition.createDefinition(ex.left.child(1),ex.right.child(1)); 
			} 
			else if (ex.right.child(0) instanceof Variable && ex.right.child(1) instanceof Variable) {
				sub1=FunctionDefinition.createDefinition(ex.right.child(0),ex.left.child(0));
				sub2=FunctionDefinition.createDefinition(ex.right.child(1),ex.left.child(1));
			} 
			else {
				throw new ExprException("array equation should have the form (x,y)=(expr1,expr2)");
			}
			
			Tuple function=new Tuple();
			sub1.validate();
			sub2.validate();
			function.add(sub1);
			function.add(sub2);
			result=evaluator.formulaWrapper(function);
			
			// The whole equation is kept for display rather than the built tuple.
			holder.expression=ex;
		}
		else if (!ex.left.isNotSpecial() && ex.right.isNotSpecial()) {
			FunctionDefinition definition=FunctionDefinition.createDefinition(evaluator.constant(ex.left.toString()),ex.right);
			result=definition;
			definition.validate();
			holder.expression=ex.left;
		}
		else if (ex.right instanceof Variable) {
			FunctionDefinition f=FunctionDefinition.createDefinition(ex.right,ex.left); // swap
			result=f;
			f.validate();
		}
		else if (ex.right instanceof CompositeFunction) {
			result=FunctionDefinition.createDefinition(ex.right,ex.left); // swap
		}
		else if (!ex.right.isNotSpecial() && ex.left.isNotSpecial()) {
			FunctionDefinition definition=FunctionDefinition.createDefinition(evaluator.constant(ex.right.toString()),ex.left);
			result=definition;
			definition.validate();
			holder.expression=ex.right;
		}
		else if (ex.left.isConstant() && ex.left.value()==0) {
			result=wrapExpression(ex.right);
			holder.expression=ex.right;
		}
		else if (ex.right.isConstant() && ex.right.value()==0) {
			result=wrapExpression(ex.left);
			holder.expression=ex.left;
		}
		else {
			// Fallback: f=g is plotted, and displayed, as the difference f-g.
			Subtraction difference=evaluator.subtraction(ex.left,ex.right);
			result=wrapExpression(difference);
			holder.expression=difference;
		}
		if (holder.expression==null) holder.expression=result;
		return result;
	}
		
	/**
	 * Makes a slider for a variable defined by a constant. A non-constant right side is rejected
	 * before any existing plot is removed.
	 */
	private Plot addScalarPlot(FunctionDefinition definition) throws ExprException {
	
		String xs=definition.left.toString();
		if (!definition.right.isConstant()) throw new ExprException(definition.left.toString()+" should be assigned a constant value");
		
		removeExistingPlot(xs);
		
		ScalarPlot scalarPlot=new ScalarPlot();
		// Evaluation uses the rewritten definition while the label shows a separate copy. The
		// listener refreshes that copy on each slider change.
		scalarPlot.expression=(FunctionDefinition) definition.replaceInPlace(new ExpressionHolder(null));
		scalarPlot.label=xs;
		scalarPlot.cachedExpression=scalarPlot.expression.copy();
		scalarPlot.setZoom(lineWidth);
		// The slider's own definition replaces the registry entry, so curves that use the
		// variable are solved against the slider value.
		if (config!=null) config.putEntry(scalarPlot.expression);
		this.plots.add(scalarPlot);
		return scalarPlot;
	}

	/**
	 * Works on a copy of the tuple and turns each element into a one-parameter function
	 * definition. Equations go through simplifyEquation and bare expressions through
	 * wrapExpression. The label joins the two left sides with a comma. The displayed expression is
	 * the tuple of the two right-hand sides.
	 */
	private Plot addParametricPlot(Tuple cp) throws ExprException {
	
		if (cp.childCount()!=2) throw new ExprException("must be 2-element array");
		
		cp=(Tuple)cp.copy();
		
		String seriesHead="";
		String nn="";
	
		for (int index=0;index<cp.childCount();index++) {
			Expr g=cp.child(index);
	
			if (!(g instanceof FunctionDefinition)) {
				if (g instanceof Equation) {
					// element written as an equation
					ExpressionHolder holder=new ExpressionHolder(null);
					cp.setChild(index,simplifyEquation((Equation)g,holder));
				}
				else {
					cp.setChild(index,wrapExpression(g));
				}
			}

			FunctionDefinition definition=(FunctionDefinition)cp.child(index);
						
			if (definition.left.childCount()!=1) 
				throw new ExprException(definition.left.toString()+" should have one parameter");
			seriesHead=seriesHead+nn+definition.left.toString();
			nn=",";
		}
		
		removeExistingPlot(seriesHead);
		
		PairedPlot plot; 
		plot=new PairedPlot();

		// right-hand sides of both definitions
		Tuple body=new Tuple();
		body.add(cp.child(0).child(1).copy());
		body.add(cp.child(1).child(1).copy());
		
		plot.seriesList=(Tuple) cp.replaceInPlace(new ExpressionHolder(null));
		plot.cachedExpression=body;
		plot.label=seriesHead;
		plot.setZoom(lineWidth);
		this.plots.add(plot);
		
		return plot;
		
	}

	/**
	 * Picks the curve class from the form's init part. A two-element tuple gives a TwoCurvePlot, a
	 * real value gives an ArrayCurvePlot, and anything else is rejected before the plot list
	 * changes.
	 */
	private Plot addPointPlot(Parenthesized pp,Expr parsedExpression) throws ExprException {
		
		ExpressionPlot plot; 
		
		if (pp.getInit() instanceof Tuple) {
			if (pp.getInit().childCount()!=2) 
				throw new ExprException(pp.getInit().toString()+" in "+pp.toString()+" must be an x-y pair");
			plot=new TwoCurvePlot();
		} else {
			if (!pp.getInit().isReal()) 
				throw new ExprException(pp.getInit().toString()+" in "+pp.toString()+" must be an x-y pair");
			plot=new ArrayCurvePlot();
		}

		String head=pp.toString();

		removeExistingPlot(head);

		ExpressionHolder holder=new ExpressionHolder(null);
		// Evaluation uses a rewritten copy, while the untouched form is kept for display.
		plot.source2=(Parenthesized) pp.copy().replaceInPlace(holder);
		plot.label=head;
		plot.cachedExpression=pp;
		plot.setZoom(lineWidth);
		this.plots.add(plot);
		
		return plot;
	}

	public static Plotter getInstance() {
		return instance;
	}

	/**
	 * Removes at most the first plot whose label equals head. Breaking right after the removal
	 * matters: advancing the iterator over a list changed behind it would throw
	 * ConcurrentModificationException.
	 */
	private void removeExistingPlot(String head) {
		Iterator iter=this.plots.iterator();
		while (iter.hasNext()) {
			Plot p=(Plot)iter.next();
			if (head.equals(p.label)) {
				this.plots.remove(p);
				break;
			}
		}
	}

	/**
	 * Turns any expression into a validated definition whose name is a constant made from the
	 * expression's own text.
	 */
	private Expr wrapExpression(Expr expr) throws ExprException {
		FunctionDefinition definition=FunctionDefinition.createDefinition(evaluator.constant(expr.toString()),expr);
		expr=definition;
		definition.validate();
		return expr;
	}

	/**
	 * Sampled plot for a one-parameter function. The label is the left side's text and the
	 * displayed expression is the right side, while evaluation uses a rewritten copy.
	 */
	private Plot addFunctionPlot(FunctionDefinition definition) throws ExprException {

		String head=definition.left.toString();
		
		if (definition.left.childCount()!=1) 
			throw new ExprException(definition.left.toString()+" should have one parameter");

		removeExistingPlot(head);
		
		SampledPlot plot=new SampledPlot();		
		ExpressionHolder holder=new ExpressionHolder(null);
		plot.binding=(FunctionDefinition)definition.copy().replaceInPlace(holder);
		plot.label=head;
		plot.cachedExpression=definition.right;
		plot.setZoom(lineWidth);
		this.plots.add(plot);
	
		return plot;
	}

	/**
	 * Accepts only a tuple of two-element tuples. The label is "()" when empty, the single
	 * element's text, or first..last. Validation errors are plain Exceptions rethrown unchecked,
	 * so they reach callers of plot without being ExprException.
	 */
	private Plot addTuplePlot(Tuple dp) {
		try {
			
			for (int i1=0;i1<dp.childCount();i1++) {
				if (dp.child(i1) instanceof Tuple) {
					Tuple pt=(Tuple)dp.child(i1);
					if (pt.childCount()!=2)
						throw new Exception(pt.toString()+" should have two elements");
				} else {
					throw new Exception(dp.child(i1).toString()+" is not a tuple");
				}
			}
		
			String head;
			switch (dp.childCount()) {
				case 0: head="()" ; break;
				case 1: head=dp.child(0).toString(); break;
				default: head=dp.child(0).toString()+".."+dp.child(dp.childCount()-1).toString();
			}

			removeExistingPlot(head);

			SeriesSolver seriesPlot=new SeriesSolver();
			seriesPlot.series=dp;
			seriesPlot.setInput(dp);
			ExpressionHolder holder=new ExpressionHolder(null);
			seriesPlot.series=(Tuple) seriesPlot.series.replaceInPlace(holder);
			seriesPlot.label=head;
			seriesPlot.setZoom(lineWidth);
			this.plots.add(seriesPlot);
			return seriesPlot;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Sliders are left out, so only curve-type plots count towards the lite limit.
	 */
	private int countNonScalarPlots() {
		int count=0;
		Iterator iter=this.plots.iterator();
		while (iter.hasNext()) {
			Plot p=(Plot)iter.next();
			if (!(p instanceof ScalarPlot)) count++; 
		}
		return count;
	}
	
	/**
	 * A formula wrapper around a parenthesized form goes straight to addPointPlot. A wrapper
	 * around anything that is not an ExprBase is wrapped as a definition. Definitions then go to
	 * the function or slider builder. Wrappers holding an ExprBase go to the tuple plot when its
	 * first element is also an ExprBase, and to the parametric plot otherwise.
	 */
	public void plot(Expr expr) throws ExprException {

		ExpressionHolder holder=new ExpressionHolder(null);
		if (expr instanceof Equation) {
			expr=simplifyEquation((Equation)expr,holder);
		}
		else if (expr instanceof FormulaWrapper) {
			if (expr.child(0) instanceof Parenthesized) {
				// holder.expression is still null here, because simplifyEquation runs only for
				// equations.
				addPointPlot((Parenthesized)expr.child(0),holder.expression);
				return;
			} else {
				if (!(expr.child(0) instanceof ExprBase)) {
					// wrap naked expression in a function definition
					expr=wrapExpression(expr);
				}
			}
		}

		Plot plot=null;
		if (expr instanceof FunctionDefinition) {
			FunctionDefinition definition=(FunctionDefinition)expr;
			if (definition.left instanceof CompositeFunction) {
				plot=addFunctionPlot(definition);
			} else if (definition.left instanceof Variable && definition.left.isReal()) {
				plot=addScalarPlot(definition);
			} else {
				throw new ExprException(definition.toString()+" is not scalar");
			}
		} else if (expr instanceof FormulaWrapper && expr.child(0) instanceof ExprBase) {
			if (expr.child(0).child(0) instanceof ExprBase) {
				plot=addTuplePlot((Tuple) expr.child(0));
			} else {
				plot=addParametricPlot((Tuple) expr.child(0));
			}
		} else {
			throw new ExprException("plot needs function definition");
		}

		// With the lite feature on, a third non-scalar plot is removed again and rejected. Any
		// plot it replaced by label stays removed.
		if (plot!=null && AppContext.getInstance().hasFeature(Feature.lite) && countNonScalarPlots()>2) {
			this.plots.remove(plot);
			throw new ExprException("=Myron Lite supports at most two non-scalar plots.\n"+
						"To plot more functions, upgrade to Myron Pro.");
		}
	}

	/**
	 * Plots in array order and stops at the first failure, leaving the earlier plots in place.
	 */
	public void plotAll(Expr[] alist) throws ExprException {
		for (Expr y : alist) {
			plot(y);
		}
	}

	public void clearPlots() {
		this.plots.clear();
		this.viewport.reset();
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast is erased, so the original throwable propagates unchanged. The
		// declared return type only lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}
}
