/*
 * Row backed by a RuleSet. It shows the rule set's text, while the inherited flag, lock and reset
 * act on the set's substitution.
 */
package com.priridor.android;

import com.c.a.expr.RuleSet;

class RuleRow extends SubstitutionRow {
  private RuleSet expression;
  
  public RuleRow(RuleSet expression) {
    super(expression.substitution);
    this.expression = expression;
  }
  @Override
  public String labelAt(int index) {
    return expression.toString();
  }
  @Override
  public void setValue(Object plugin) {   
    // The argument must be a RuleSet. Both fields are replaced together so the row stays paired
    // with that set's substitution.
    expression = (RuleSet)plugin;
    model = ((RuleSet)plugin).substitution;
  }
  @Override
  public String toString() {
    return expression.toString();
  }
}
