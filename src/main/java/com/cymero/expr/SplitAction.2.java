package com.cymero.expr;

/***************************************************************/
class SplitAction extends MenuAction
{
  final DerivatorMenu owner;

  SplitAction(DerivatorMenu outer, String name)
  {
    super(name);
    owner= outer;
  }

  /**
   * Delegates straight to the derivator, without checking the selection first.
   */
  @Override
  public void run()
  {
    owner.derivator.split();
  }
}
