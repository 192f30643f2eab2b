/*
 * Piecewise expression made of ChoiceBranch cases, each with its condition on the left and its
 * value on the right. It is drawn as a left brace followed by a grid with one row per case and
 * three columns: value, an " if " separator and condition. value, isConstant, evaluate and expand
 * all take the first case whose condition is nonzero. layout runs a measuring pass before a
 * placing pass over the same cells.
 */
package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;

import java.util.ArrayList;

public class PiecewiseExpr extends Expr {
	
	Delimiter brace;		// piecewise drawn with brace
	LayoutWrapper[] separators;	// default strings between cases
	
	ChoiceBranch[] branches;	// each case

	public PiecewiseExpr(ChoiceBranch b1,ChoiceBranch b2) {
		brace = new Delimiter(DelimiterType.lbrace );
		branches = new ChoiceBranch[2];
		branches[0] = b1;
		branches[1] = b2;
		
		separators = new LayoutWrapper[2];
		separators[0] = factory.wrapper(" if ");
		separators[1] = factory.wrapper(" if ");
	}
	
	public PiecewiseExpr(ArrayList expr) {
		brace = new Delimiter(DelimiterType.lbrace );
		branches = new ChoiceBranch[expr.size()];
		expr.toArray(branches);
		
		separators = new LayoutWrapper[branches.length];
		
		for (int i=0;i<separators.length;i++)
			separators[i] = factory.wrapper(" if ");
		
	}
	
	private Expr getPart(int sel,int index) {
		ChoiceBranch p = branches[sel];
		// Column order within a row: 0 is the value, 1 the separator, 2 the condition.
		return index == 0 ? p.right : index == 1 ? separators[sel] : p.left;
		
	}
	
	private int[] rowHeights;
	private int[] rowDepths;
	private int[] columnWidths;

	@Override
	public double value() {
		// Conditions 0 and then 1 give the second case's value; with no nonzero condition the
		// result is 0.0.
		for (int i=0;i<branches.length;i++) {
			ChoiceBranch expr = branches[i];
			double p = expr.left.value();
			if (p != 0.0) {
				return expr.right.value();
			}
		}
		
		return 0.0;
	}

	public Expr child(int index) {
		return branches[index];	}

	public void moveBy(int deltaWidth,int deltaHeight) {
		bounds.left += deltaWidth;
		bounds.baseline += deltaHeight;
		
		brace.moveBy(deltaWidth,deltaHeight);
		
		for (int i=0;i<branches.length;i++) {
			for(int j=0;j<3;j++) {
				getPart(i,j).moveBy(deltaWidth,deltaHeight);
			}
		}
	}

	public void setChild(int index,Expr value) {
		branches[index] = (ChoiceBranch)value;	
	}

	public void draw(Renderer renderer) {
		brace.draw(renderer);
		
		for (int i=0;i<branches.length;i++) {
			for(int j=0;j<3;j++) {
				getPart(i,j).draw(renderer);
			}
		}
	}
	
	public void layout(Renderer renderer,Position pos) {
		final int hGap = 4;	// horizontal spacing
		final int vGap = 4;	// vertical spacing
		int rows = branches.length;
		
		// The arrays are reused across calls and reallocated only when the row count changes.
		if (rowHeights == null || rowHeights.length != rows) {
			rowHeights = new int[rows];
			rowDepths = new int[rows];
		}
		
		if (columnWidths == null || columnWidths.length != 3) {
			columnWidths = new int[3];
		}

		// the brace goes on the far left
		bounds.left = pos.line;
		bounds.baseline = pos.column;
		brace.layout(renderer,pos);
		
		int left = pos.line;
		for (int i=0;i<3;i++) columnWidths[i] = 0;
		
		int height = 0;
		bounds.above = 0;
		bounds.below = 0;
		
		// report errors for all branches
		for (int i=0;i<rows;i++) {
			int row_above = 0;
			int row_below = 0;
			
			// The first pass lays out each cell only to measure it, keeping the widest cell per
			// column and the tallest parts per row.
			for(int j=0;j<3;j++) {
				Expr expr = getPart(i,j);
				expr.layout(renderer,pos);
				columnWidths[j] = Math.max(columnWidths[j], expr.bounds.width);
	
				row_above = Math.max(row_above,expr.bounds.above);
				row_below = Math.max(row_below,expr.bounds.below);
			}
			
			height += row_above + row_below + vGap;
			rowHeights[i] = row_above;
			rowDepths[i] = row_below;
		}
		
		// Half the stacked height goes above the baseline and half below, centering the grid: two
		// rows each 5 above and 3 below give (5+3+4)*2 = 24, so 12 each way.
		height = height/2;
		bounds.below = bounds.above = height;
		
		int top = bounds.baseline-bounds.below;
		int width = left;
		// now position all the errors
		for (int i=0;i<rows;i++) {
			// Moving down by the previous row's depth and this row's height puts top on this row's
			// baseline.
			if (i>0)
				top += rowDepths[i-1];
			top += rowHeights[i];

			pos.line = left;
			
			width = left;
			for(int j=0;j<3;j++) {
				Expr expr = getPart(i,j);
				pos.line = width;
				pos.column = top;
				expr.layout(renderer,pos);
				
				// Each column starts after the widest cell of the column before plus the gap, so
				// cells line up across rows.
				width += columnWidths[j]+hGap;
			}
			
			top += vGap;
		}

		pos.line = width;
		pos.column = bounds.baseline;
		
		// The brace takes the whole block's bounds so it spans every row.
		brace.metrics = bounds;
		
		// The width includes the gap after the last column.
		bounds.width = pos.line-bounds.left;
		
	}

	public boolean isConstant() {
		for (int i=0;i<branches.length;i++) {
			ChoiceBranch expr = branches[i];
			// A non-constant condition ends the search as not constant; zero conditions also need
			// a constant value, and the first nonzero one decides by its value.
			if (!expr.left.isConstant())
				return false;
			 
			double p = expr.left.value();
			if (p != 0.0) {
				return expr.right.isConstant();
			}
		
			if (!expr.right.isConstant())
				return false;
		}
		
		return true;
	}

	/**
	 * Returns this unchanged unless some condition evaluates to a nonzero constant. As in isConstant(),
	 * a non-constant condition before it stops the search.
	 */
	public Expr evaluate() {
		Expr result = this;
		
		for (int i=0;i<branches.length;i++) {
			Expr p = branches[i].left.evaluate();
			if (p.isConstant()) {
				if (p.value() !=0.0) {
					result = branches[i].right.evaluate();
					break;
				}
			} else break;
		}
		
		return result;
	}

	public Expr expand() {
		super.expand();
		
		// Folds to a plain number only when isConstant holds.
		if (isConstant())
			return factory.signedConstant(value());
		
		return this;
	}

	public boolean matches(Expr expr) {
		if (expr instanceof PiecewiseExpr) {
			PiecewiseExpr other = (PiecewiseExpr)expr;
			if (childCount() == other.childCount()) {
				for (int i=0;i<childCount();i++) {
					if (!child(i).matches(other.child(i)))
						return false;
				}
				return true;
			}
		}
		return false;
	}

	public Precedence precedence() {
		return Precedence.primary;
	}

	public int childCount() {
		return branches.length;
	}

	public Expr copy() {
		ArrayList baby = new ArrayList(branches.length);
		for (ChoiceBranch b: branches)
			baby.add(b.copy());
		return factory.piecewise(baby);
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		// Two cases whose second condition equals 1 print as c?a:b; otherwise every case is listed
		// inside if(...).
		if (branches.length == 2 
				&& branches[1].left.equalsValue(1.0)) {
			return buf.append(branches[0].left.toString())
					.append("?")
					.append(branches[0].right.toString())
					.append(":")
					.append(branches[1].right.toString())
					.toString();
		} else {
			buf.append("if(");
			String sep = "";
			for (ChoiceBranch expr: branches) {
				buf.append(sep).append(expr.toString());
				sep = ",";
			}
			
			return buf.append(")").toString();
		}
	}

}
