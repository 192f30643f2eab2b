/*
 * Row backed by a Substitution. Its label, flag, lock and reset all go straight to that model, and
 * toString joins the model's two sides with "=".
 */
package com.priridor.android;

import com.cymero.expr.Substitution;

class SubstitutionRow implements RowHolder {
  Substitution model;
  
  public SubstitutionRow(Substitution model) {
    this.model = model;
  }
  @Override
  public String labelAt(int index) {
    return model.toString();
  }
  @Override
  public void reset() {
    model.clearSlots();
  }
  @Override
  public void setValue(Object plugin) {   
    // The argument must be a Substitution, or the cast throws ClassCastException.
    model = (Substitution)plugin;
  }
  @Override
  public void setFlag(boolean toggled) {
    model.setPending(toggled);
  }
  @Override
  public boolean isFlag() {
    return model.isPending();
  }
  @Override
  public boolean isLocked()   {
    return model.isPermanent();
  }
  @Override
  public String toString() {
    return model.left.toString() + "=" + model.right.toString();
  }

}
