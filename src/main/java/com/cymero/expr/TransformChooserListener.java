/*
 * Receives the chooser's answer for a list of transformation candidates and applies the chosen one
 * to the selection through the menu's derivator.
 */
package com.cymero.expr;

import com.book.core.ResultListener;
import com.c.a.expr.Expr;

class TransformChooserListener implements ResultListener {
  private final UniqueExprList candidates;
  final TransformMenuAction owner;

  TransformChooserListener(
      TransformMenuAction owner, UniqueExprList list) {
    this.owner = owner;
    candidates = list;
  }

  @Override
  public void onStatus(int id, boolean commit, String message) {
    // id indexes the candidate list, expand is the opposite of commit, and message becomes the
    // recorded reason.
    owner.owner.derivator.applyRule((Expr) candidates.get(id), !commit, message);
  }
}
