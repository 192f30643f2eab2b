/*
 * Declares every editing command a view's controller must provide, so menus and screens call one
 * interface instead of the editor. Several commands return text (divideBy, addRule,
 * getSelectedText, getFreeVariables) or an expression (getModelExpression, substituteSelected,
 * valueOfSelected), and loadModels reads from a Preferences store.
 */
package com.cymero.expr;

import com.book.core.Preferences;
import com.c.a.expr.Expr;
import com.c.a.expr.ExprException;

/**
 * The editing commands of a view, as the menus and the screens call them. EditorController
 * implements them on the view's ExpressionEditor; DerivatorMenu and Messenger hold it as their
 * derivator/controller.
 */
public interface EditorCommands {
  void moveDown();
  void moveUp();
  void simplifySelected();
  void clearSelection();
  void extractSelected();
  void factorSelected();
  void invertSelected();
  void expandSelected();
  void normalizeModel();
  void isolateSelected();
  void integrate();
  /**
   * One of two commands here that declare ExprException; a menu or screen calling it must catch it
   * or pass it on.
   */
  void substituteIntegral() throws ExprException;
  void distributeSelected();
  void distributeLong();
  void simplifyModel();
  void moveLongLeft();
  void moveLongRight();
  void modifySelected(Expr modification);
  String divideBy(Expr divisor);
  void collectSelected();
  void combineSelected();
  void splitSelected();
  Expr getModelExpression();
  /**
   * Returns an expression as well as substituting; onlyThisNode is handed through to the
   * implementation unchanged.
   */
  Expr substituteSelected(Expr newSub, boolean onlyThisNode);
  String addRule(String left, String right);
  void negateSelected();
  void replaceSelected(Expr expr);
  /**
   * reason is a text the caller supplies with the rule result; expand is a flag passed along with
   * it.
   */
  void applyRule(Expr result, boolean expand, String reason);
  void loadModels(Preferences prefs);
  void deleteSelected();
  void replaceWith(Expr options);
  void convertToDefinition();
  void convertToEquation();
  void convertToPolynomial();
  void reduceSelected();
  void commuteSelected();
  void groupSelected();
  void cancelSelected();
  void resetModel();
  void removeSelected();
  void noAction();
  void substitute();
  void rewriteSelected();
  Expr valueOfSelected();
  void saveModel();
  String getSelectedText();
  boolean hasSelection();
  void cutSelected();
  void swapSelected();
  void reverseSelected();
  void toggleSelected();
  void rebuildSelected();
  UniqueExprList getSubstitutions();
  UniqueExprList getTransformations();
  String getFreeVariables();
  boolean isSelected();
  void toDifferential();
  /**
   * Like substituteIntegral, declares ExprException, so callers must handle a failed substitution.
   */
  void applyUSubstitution() throws ExprException;
  void conjugate();
  void polyDiv();
  void rectify();
  void quadratic();
  void completeSquare();
  void rowEchelon();
  void denest();
  void renest();
  void cross();
  void protect();
  void widen();
  void narrow();
  void trim();
  void spread();
}
