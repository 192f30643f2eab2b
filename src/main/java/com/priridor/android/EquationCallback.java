package com.priridor.android;

import com.c.a.expr.Expr;

interface EquationCallback {

	/**
	 * Called with the equation the user chose, and whether only the selected term is replaced.
	 */
	void onEquationSelected(Expr equation, boolean onlyThisNode);
}
