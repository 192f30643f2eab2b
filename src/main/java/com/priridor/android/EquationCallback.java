package com.priridor.android;

import com.c.a.expr.Expr;

interface EquationCallback {

	/**
	 * Called with the equation the user chose and its unit flag.
	 */
	void onEquationSelected(Expr equation, boolean unit);
}
