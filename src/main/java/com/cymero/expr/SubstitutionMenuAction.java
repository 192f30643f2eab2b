/*
 * Fetches substitution candidates for the selection and picks how to apply them. With none, a
 * warning is shown. Exactly one is applied at once, with expand set and reason "substitute". Two
 * or more open the saver's chooser, whose listener applies the picked candidate.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

class SubstitutionMenuAction extends MenuAction {
  final DerivatorMenu owner;

  SubstitutionMenuAction(DerivatorMenu owner, String name) {
    super(name);
    this.owner = owner;
  }

  @Override
  public void run() {
    UniqueExprList substitutions = owner.derivator.getSubstitutions();
    if (substitutions.size() == 0) {
      owner.messenger.showWarning("no substitutions");
    } else if (substitutions.size() == 1) {
      owner.derivator.applyRule((Expr) substitutions.get(0), true, "substitute");
    } else {
      SubstitutionChooserListener listener =
          new SubstitutionChooserListener(this, substitutions);
      owner.saver.showSelection(owner.derivator, substitutions, "substitute", listener);
    }
  }
}
