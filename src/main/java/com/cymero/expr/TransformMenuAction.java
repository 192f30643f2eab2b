/*
 * Fetches transformation candidates for the selection and picks how to apply them. With none, a
 * warning is shown. Exactly one is applied at once, with expand set and reason "transform". Two or
 * more open the saver's chooser, whose listener applies the picked candidate.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

class TransformMenuAction extends MenuAction {
  final DerivatorMenu owner;

  TransformMenuAction(DerivatorMenu owner, String name) {
    super(name);
    this.owner = owner;
  }

  @Override
  public void run() {
    UniqueExprList transformations = owner.derivator.getTransformations();
    if (transformations.size() == 0) {
      owner.messenger.showWarning("no transformations");
    } else if (transformations.size() == 1) {
      owner.derivator.applyRule((Expr) transformations.get(0), true, "transform");
    } else {
      TransformChooserListener listener =
          new TransformChooserListener(this, transformations);
      owner.saver.showSelection(owner.derivator, transformations, "transform", listener);
    }
  }
}
