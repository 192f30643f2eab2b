/*
 * Menu action whose run simply calls rowEchelon on the derivator of its owning DerivatorMenu.
 */
package com.cymero.expr;

 class RowEchelonAction extends MenuAction										
  {
		final DerivatorMenu owner;

    RowEchelonAction(DerivatorMenu outer, String name) 
    {
      super(name);
			owner= outer;
    }

    @Override
    public void run()
    {
      owner.derivator.rowEchelon();
    }
  }
