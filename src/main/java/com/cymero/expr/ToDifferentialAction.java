/*
 * Menu action that converts to a differential only when the derivator has a selection, otherwise
 * warning the user that no derivator is selected.
 */
package com.cymero.expr;

/***************************************************************/
class ToDifferentialAction extends MenuAction 
{
  final DerivatorMenu owner;

  ToDifferentialAction(DerivatorMenu outer, String prompt)
  {
    super(prompt);
    owner= outer;
  }

  @Override
  public void run()
  {
    if (owner.derivator.isSelected())
      owner.derivator.toDifferential();
    else
      owner.messenger.showWarning("No derivator selected");
  }
}
