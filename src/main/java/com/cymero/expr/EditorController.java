/*
 * Carries out editor commands by calling the workspace's model, most of them passing the current
 * selection as the target. Substitution and transformation candidates are gathered into a
 * UniqueExprList from three sources: the integral around the selection, the saved rules held in
 * the workspace's other models, and the global SubstitutionRules or TransformationRules
 * singletons. Menu actions then apply a chosen candidate through applyRule. addRule stores the
 * selected equation or rule set in those singletons. loadModels rebuilds the workspace from
 * preferences: the other models come first, and then restoreModel makes the active rule the root
 * with its own undo log.
 */
package com.cymero.expr;

import com.book.core.AppContext;
import com.book.core.Feature;
import com.book.core.Preferences;
import com.c.a.expr.CompositeFunction;
import com.c.a.expr.Equation;
import com.c.a.expr.Expr;
import com.c.a.expr.ExprException;
import com.c.a.expr.ExpressionHolder;
import com.c.a.expr.ExpressionSequence;
import com.c.a.expr.FormulaWrapper;
import com.c.a.expr.FunctionDefinition;
import com.c.a.expr.Integral2;
import com.c.a.expr.Rewrites;
import com.c.a.expr.RuleSet;

import java.util.HashSet;

/**
 * A class that implements the editing commands for a view.
 */
public class EditorController implements EditorCommands, RulesCallback {
  /**
   * Workspace whose model, selection, undo list and other-models list every command reads or
   * changes; it is set once, in the constructor.
   */
  private Workspace view;
  
  public EditorController(Workspace workspace) {
    view = workspace;
  }

  // Adds the results of the rule leftString = rightString, in each allowed direction, that match model.
  public void collectMatches(UniqueExprList candidates,
      Expr model, String leftString, String rightString) {
    // The rule is parsed once; its forward and backward flags decide which of the two directions
    // below may produce a candidate.
    Substitution s = Substitution.fromStrings(leftString, rightString);
    // Slots are cleared before each direction is tried, so bindings left by one match attempt
    // cannot constrain the next.
    s.clearSlots();
    ExpressionHolder holder = new ExpressionHolder(null);
    // Forward direction: when model matches the left pattern, the right side, with its slots
    // filled, becomes a candidate.
    if (s.forward && s.left.matches(model)) {
      // The rule side is copied before replaceInPlace runs, so the parsed substitution is left as
      // it was.
      candidates.addUnique(s.right.copy().replaceInPlace(holder));
    }
    s.clearSlots();
    // Backward direction: when model matches the right pattern, the left side is produced instead.
    if (s.backward && s.right.matches(model)) {
      candidates.addUnique(s.left.copy().replaceInPlace(holder));
    }
  }
  
  /**
   * Adds what selected may be replaced with, according to one saved model. For an equation with an
   * equals operator, a direct match on either side adds the other side, and both sides may match.
   * Only when neither side matches are the two sides retried as a pattern rule through
   * collectMatches. For a function definition, three cases are tried in order: a call the
   * definition accepts is expanded with mergeBinary, a match on the body adds the left side, and
   * otherwise the pattern route is used. Returns an exception message, or null.
   */
  private String collectSubstitutions(UniqueExprList candidates,
      Expr model, Expr selected) {
    if (model instanceof Equation && ((Equation) model).hasEqualsOperator()) {
      try {
        boolean match = false;
        if (model.child(0).matches(selected)) {
          candidates.addUnique(model.child(1));
          match = true;
        }
        if (model.child(1).matches(selected)) {
          candidates.addUnique(model.child(0));
          match = true;
        }
        if (!match) {
          collectMatches(candidates, selected,
            model.child(0).toString(), model.child(1).toString());
        }
      } catch (Exception err) {
        return err.getMessage();
      }
    } else if (model instanceof FunctionDefinition) {
      FunctionDefinition f = (FunctionDefinition) model;
      if (f.hasParamList() && selected instanceof CompositeFunction
          && ((CompositeFunction) selected).accepts(f)) {
        candidates.addUnique(Rewrites.mergeBinary(
            f, ((CompositeFunction) selected).args));
      } else if (f.right.matches(selected)) {
        candidates.addUnique(f.left);
      } else {
        try {
          collectMatches(candidates, selected, f.left.toString(), f.right.toString());
        } catch (Exception err) {
          return err.getMessage();
        }
      }
    } else if (model instanceof FormulaWrapper &&
               model.child(0) instanceof ExpressionSequence) {
      ExpressionSequence seq = (ExpressionSequence) model.child(0);
      // Each element of a wrapped sequence is handled as a model of its own.
      for (int i = 0; i < seq.childCount(); ++i) {
        collectSubstitutions(candidates, seq.child(i), selected);
      }
    }
    return null;
  }
  
  /**
   * When selected matches the limit expression of an integral found in model, the right side of
   * that limit becomes a candidate.
   */
  private void collectSubstitutionResult(
      UniqueExprList candidates, Expr model, Expr selected) {
    Integral2 integral = Rewrites.findIntegral(model, selected);
    if (integral != null && integral.limit != null
        && selected.matches(integral.limit.asExpression())) {
      candidates.addUnique(integral.limit.right);
    }
  }

  /**
   * Only a saved model that wraps a RuleSet contributes. A copy of the rule set, with slots filled
   * from a fresh holder, is applied to selected, and a non-null result becomes a candidate. An
   * exception's message is returned; otherwise the result is null.
   */
  private String collectTransformResult(UniqueExprList candidates, Expr model, Expr selected) {
    if (model instanceof FormulaWrapper && model.child(0) instanceof RuleSet) {
      try {
        ExpressionHolder holder = new ExpressionHolder(null);
        RuleSet rule = (RuleSet) model.child(0).copy().replaceInPlace(holder);
        Expr result = rule.applyTo(selected);
        if (result != null) {
          candidates.addUnique(result);
        }
      } catch (Exception err) {
        return err.getMessage();
      }
    }
    return null;
  }
  
  /**
   * Makes restore the active model. It is removed from the other models, and backup, when given,
   * joins that list with oldLog. Then restore's undo log becomes the workspace's, and its rule
   * becomes the root, selected across its whole bounds, with no node selected.
   */
  private void restoreModel(Expr backup, UndoLog oldLog, SavedRule restore) {
    view.getOtherModels().remove(restore);
    if (backup != null) {
      view.getOtherModels().addTerm(backup, oldLog);
    }
    view.setUndoList(restore.undoLog);
    // With log position p > 0, the reason stored at index p - 1 is reused; for example, p = 3
    // reads reasonAt(2). At p = 0 the reason is "set root".
    String reason = restore.undoLog.position() > 0
        ? restore.undoLog.reasonAt(restore.undoLog.position() - 1)
        : "set root";
    view.getModel().setRootExpression(restore.rule, reason);
    view.selectRange(restore.rule.bounds.left, restore.rule.bounds.left + restore.rule.bounds.width);
    view.setSelected(null);
  }

  @Override
  public void moveDown() {
    view.getModel().moveRight(view.getSelected());
  }

  @Override
  public void moveUp() {
    view.getModel().moveLeft(view.getSelected());
  }

  @Override
  public void simplifySelected() {
    view.getModel().simplify(view.getSelected());
  }

  @Override
  public void clearSelection() {
    view.getModel().clearSelection();    
  }

  @Override
  public void extractSelected() {
    view.getModel().decomposeExpression(view.getSelected());
  }

  @Override
  public void factorSelected() {
    view.getModel().factor(view.getSelected());
  }

  @Override
  public void invertSelected() {
    view.getModel().invert(view.getSelected());
  }

  @Override
  public void expandSelected() {
    view.getModel().simplify(view.getSelected());
  }

  @Override
  public void normalizeModel() {
    view.getModel().gather();
  }

  @Override
  public void isolateSelected() {
    view.getModel().solve(view.getSelected());
  }

  @Override
  public void integrate() {
    view.getModel().integrate(view.getSelected());
  }

  /**
   * Acts by what is selected inside the enclosing integral. Selecting the limit undoes the
   * substitution. Selecting the integration variable replaces it only when the saved models give
   * exactly one candidate. Any other selection is itself used as the substitution expression. With
   * no integral found, nothing happens.
   */
  @Override
  public void substituteIntegral() throws ExprException {
    Integral2 integral = Rewrites.findIntegral(
        view.getModel().getRoot(), view.getSelected());
    if (integral != null && integral instanceof Integral2) {
      if (integral.limit == view.getSelected()) {
        view.getModel().unsubstitute(integral, view.getSelected());
      } else if (integral.variable == view.getSelected()) {
        UniqueExprList candidates = new UniqueExprList();
        // Every saved model is searched for substitutions of the integration variable.
        for (SavedRule model : (Iterable<SavedRule>) view.getOtherModels()) {
          collectSubstitutions(candidates, model.rule, view.getSelected());
        }
        if (candidates.size() == 1) {
          Expr sub = (Expr) candidates.get(0);
          // Defining f with the candidate as its body yields a parameter list; the substitution
          // goes ahead only when that list has exactly one entry, which is passed along with the
          // candidate.
          FunctionDefinition f = FunctionDefinition.createDefinition(
              Expr.factory.symbol("f"), sub);
          if (f.getParamList().childCount() == 1) {
            view.getModel().applyUSubstitution(
                integral, (Expr) candidates.get(0), f.getParamList().child(0));
          }
        }
      } else {
        view.getModel().applyUSubstitution(integral, view.getSelected());
      }
    }
 }

  @Override
  public void distributeSelected() {
    view.getModel().distribute(view.getSelected());
  }

  @Override
  public void distributeLong() {
    view.getModel().distributeLong(view.getSelected());
  }

  /**
   * Simplifies the whole expression: with no target the model expands its root.
   */
  @Override
  public void simplifyModel() {
    view.getModel().simplify(null);
  }

  @Override
  public void moveLongLeft() {
    view.getModel().moveLongLeft(view.getSelected());
  }

  @Override
  public void moveLongRight() {
    view.getModel().moveLongRight(view.getSelected());
  }

  /**
   * Applies modification, a pattern around "?", to both sides of the selected relation.
   */
  @Override
  public void modifySelected(Expr modification) {
    view.getModel().applyModification(modification, view.getSelected());
  }

  /**
   * Returns the validator's message, or null when the selection was divided by divisor.
   */
  @Override
  public String divideBy(Expr divisor) {
    return view.getModel().divideBy(view.getSelected(), divisor);
  }

  @Override
  public void collectSelected() {
    view.getModel().gather();
  }

  @Override
  public void combineSelected() {
    view.getModel().spread(view.getSelected());
  }

  @Override
  public void splitSelected() {
    view.getModel().split();
  }

  @Override
  public Expr getModelExpression() {
    return view.getModel().getRoot();
  }

  @Override
  public Expr substituteSelected(Expr newSub, boolean onlyThisNode) {
    return view.getModel().substitute(
        view.getSelected(), newSub, onlyThisNode);
  }

  /**
   * Stores the selection as a rule. The root is used when nothing is selected, and a
   * FormulaWrapper is unwrapped to its child first. A RuleSet goes to TransformationRules and an
   * Equation to SubstitutionRules. A null message from the store means success. The rules are then
   * saved only if the rules feature is enabled; otherwise the returned text says persistence was
   * blocked. Any other kind of expression gets an error message.
   */
  @Override
  public String addRule(String left, String right) {
    Expr selected = view.getSelected();
    if (selected == null) {
      selected = view.getModel().getRoot();
    }
    if (selected instanceof FormulaWrapper) {
      selected = selected.child(0);
    }
    String message;
    if (selected instanceof RuleSet) {
      message = TransformationRules.getInstance().addParsed((RuleSet) selected);
      if (message == null) {
        message = " transformation added";
        // Without the rules feature, the rule stays added in the singleton but save is skipped.
        if (AppContext.getInstance().hasFeature(Feature.rules)) {
          TransformationRules.getInstance().save();
        } else {
          message += "; license prevents persistence";
        }
      }
    } else if (selected instanceof Equation) {
      message = SubstitutionRules.getInstance().addFromStrings(
          selected.toString(), left, right);
      if (message == null) {
        message = " substitution added";
        if (AppContext.getInstance().hasFeature(Feature.rules)) {
          SubstitutionRules.getInstance().save();
        } else {
          message += "; license prevents persistence";
        }
      }
    } else {
      message = "must be equation or transform";
    }
    return message;
  }

  @Override
  public void negateSelected() {
    view.getModel().invert(view.getSelected());
  }

  @Override
  public void replaceSelected(Expr expr) {
    view.getModel().replaceTarget(view.getSelected(), expr, false, "replace");
  }

  @Override
  public void applyRule(Expr result, boolean expand, String reason) {
    view.getModel().replaceTarget(view.getSelected(), result, expand, reason);
  }

  /**
   * Nothing changes unless an "active" rule loads. The other models are then replaced by "other0",
   * "other1" and so on, up to the stored "others" count (default 0), stopping at the first entry
   * that fails to load. For example, with others = 3 and other1 missing, only other0 is kept.
   * Finally the active rule becomes the root, with no backup.
   */
  @Override
  public void loadModels(Preferences prefs) {
    MathParser parser = MathParser.getInstance();
    SavedRule saved = SavedRule.load("active", prefs, parser);
    if (saved != null) {
      int others = prefs.getInt("others", 0);
      view.getOtherModels().clear();
      for (int i = 0; i < others; ++i) {
        SavedRule model = SavedRule.load("other" + i, prefs, parser);
        if (model == null) {
          break;
        }
        view.getOtherModels().add(model);
      }
      restoreModel(null, saved.undoLog, saved);      
    }
  }

  /**
   * A page that RuleLoader accepted restores the models it holds.
   */
  @Override
  public void onRules(com.book.core.XmlPreferences prefs) {
    loadModels(prefs);
  }

  @Override
  public void deleteSelected() {
    view.getModel().deleteTerm(view.getSelected());
  }

  @Override
  public void replaceWith(Expr options) {
    view.getModel().replaceTarget(view.getSelected(), options, false, "replace");
  }

  /**
   * Rewrites the root using a fresh symbol name from getFreeVariables. A wrapped formula that is
   * not a rule set goes through tryEval, and an equation goes through simplifyOperand. The root is
   * replaced, with reason "convert", only when a different object comes back.
   */
  @Override
  public void convertToDefinition() {
    Expr model = view.getModel().getRoot();
    Expr result = model;
    if (model instanceof FormulaWrapper) {
      if (!(model.child(0) instanceof RuleSet)) {
        result = Rewrites.tryEval(model, getFreeVariables(), model.child(0));
      }
    } else if (model instanceof Equation) {
      result = Rewrites.simplifyOperand(((Equation) model), getFreeVariables());
    }
    if (result != model) {
      view.getModel().setRootExpression(result, "convert");
    }
  }

  /**
   * Builds an equation from the root. A wrapped RuleSet gives substitution left = right. Any other
   * wrapped formula e gives e = a copy of e. A function definition gives its left side = its
   * second child. Any other root is left as it is.
   */
  @Override
  public void convertToEquation() {
    Expr model = view.getModel().getRoot();
    if (model instanceof FormulaWrapper) {
      if (model.child(0) instanceof RuleSet) {
        RuleSet rules = (RuleSet) model.child(0);
        view.getModel().setRootExpression(
            Expr.factory.equation(rules.substitution.left, rules.substitution.right), "convert");
      } else {
        view.getModel().setRootExpression(
          Expr.factory.equation(model.child(0), model.child(0).copy()), "convert");
      }
    } else if (model instanceof FunctionDefinition) {
      FunctionDefinition f = (FunctionDefinition) model;
      view.getModel().setRootExpression(Expr.factory.equation(f.left, f.child(1)), "convert");
    }
  }
  
  @Override
  public void convertToPolynomial() {
    Expr model = view.getModel().getRoot();
    // Only equations with an equals operator; both sides become a rule whose condition is the
    // number 1.0, that is none.
    if (model instanceof Equation && ((Equation) model).hasEqualsOperator()) {
      view.getModel().setRootExpression(
          Expr.factory.formulaWrapper(
              Expr.factory.ruleSet(model.child(0), model.child(1), Expr.factory.makeConstant(1.0))),
          "convert");
    }
  }

  @Override
  public void reduceSelected() {
    view.getModel().simplify(view.getSelected());
  }

  @Override
  public void commuteSelected() {
    view.getModel().exchange();
  }

  @Override
  public void groupSelected() {
    view.getModel().protect(view.getSelected());
  }

  @Override
  public void cancelSelected() {
    view.getModel().divideOut(view.getSelected());
  }

  @Override
  public void resetModel() {
    view.getModel().clearSelection();
    view.refresh();    
  }

  @Override
  public void removeSelected() {
    if (view.getSelected() != null) {
      view.getModel().deleteTerm(view.getSelected());
    }
  }

  @Override
  public void noAction() {
    view.getModel().evaluate(view.getSelected());
  }

  @Override
  public void substitute() {
    view.getModel().exchange();
  }

  @Override
  public void rewriteSelected() {
    view.getModel().rectify(view.getSelected());
  }

  /**
   * Evaluates the selection, then returns the whole root expression rather than only the value of
   * the selected node.
   */
  @Override
  public Expr valueOfSelected() {
    view.getModel().evaluate(view.getSelected());
    return view.getModel().getRoot();
  }

  @Override
  public void saveModel() {
    view.refresh();
    view.getModel().relaxStep();
  }

  @Override
  public String getSelectedText() {
    return view.getSelected() == null ? null : view.getSelected().toString();
  }

  @Override
  public boolean hasSelection() {
    return view.getSelected() != null;
  }

  @Override
  public void cutSelected() {
    if (view.getSelected() != null) {
      view.getModel().deleteTerm(view.getSelected());
    }
  }

  @Override
  public void swapSelected() {
    if (view.getSelected() != null) {
      view.getModel().exchange();
    }
  }

  @Override
  public void reverseSelected() {
    if (view.getSelected() != null) {
      view.getModel().cross(view.getSelected());
    }
  }

  @Override
  public void toggleSelected() {
    if (view.getSelected() != null) {
      view.getModel().protect(view.getSelected());
    }
  }

  @Override
  public void rebuildSelected() {
    view.getModel().renest(view.getSelected());
  }
  
  /**
   * Collects substitution candidates for the selection after resolveTarget resolves it. The
   * integral limit is checked first, then each saved model, then every global substitution rule.
   * UniqueExprList drops duplicates. The model's selection is cleared afterwards. With nothing
   * selected, the list comes back empty.
   */
  @Override
  public UniqueExprList getSubstitutions() {
    UniqueExprList candidates = new UniqueExprList();
    Expr selected = view.getSelected();
    if (selected != null) {
      selected = view.getModel().resolveTarget(selected);
      collectSubstitutionResult(candidates, view.getModel().getRoot(), selected);
      for (SavedRule model : (Iterable<SavedRule>) view.getOtherModels()) {
        collectSubstitutions(candidates, model.rule, selected);
      }      
      SubstitutionRules.getInstance().matchAll(candidates, selected);
      view.getModel().clearSelection();
    }
    return candidates;
  }

  /**
   * Same pattern for transformations: saved models that wrap a RuleSet come first. The global
   * transformation rules are used only when the transforms feature is enabled.
   */
  @Override
  public UniqueExprList getTransformations() {
    UniqueExprList candidates = new UniqueExprList();
    Expr selected = view.getSelected();
    if (selected != null) {
      selected = view.getModel().resolveTarget(selected);
      for (SavedRule model : (Iterable<SavedRule>) view.getOtherModels()) {
        collectTransformResult(candidates, model.rule, selected);
      }
      if (AppContext.getInstance().hasFeature(Feature.transforms)) {
        TransformationRules.getInstance().applyAll(selected, candidates);
      }
      view.getModel().clearSelection();
    }
    return candidates;
  }

  /**
   * Gathers every symbol in the root and in each saved model, then asks freshName for a name
   * outside that set, drawn from the listed candidates.
   */
  @Override
  public String getFreeVariables() {
    HashSet symbols = new HashSet();
    Rewrites.collectSymbols(symbols, view.getModel().getRoot());
    for (SavedRule model : (Iterable<SavedRule>) view.getOtherModels()) {
      Rewrites.collectSymbols(symbols, model.rule);
    }
    return Rewrites.freshName(symbols, "f", "g", "h", "x", "y", "z", "u", "v", "w");
  }

  @Override
  public boolean isSelected() {
    return hasSelection();
  }

  @Override
  public void toDifferential() {
    view.getModel().differentiate(view.getSelected());
  }

  @Override
  public void applyUSubstitution() throws ExprException {
    substituteIntegral();
  }

  @Override
  public void conjugate() {
    view.getModel().conjugate(view.getSelected());
  }

  @Override
  public void polyDiv() {
    view.getModel().divideOut(view.getSelected());
  }

  @Override
  public void rectify() {
    view.getModel().rectify(view.getSelected());
  }

  @Override
  public void quadratic() {
    view.getModel().quadratic(view.getSelected());
  }

  @Override
  public void completeSquare() {
    view.getModel().completeSquare(view.getSelected());
  }

  @Override
  public void rowEchelon() {
    view.getModel().reduceRowEchelon(view.getSelected());
  }

  @Override
  public void denest() {
    view.getModel().denest(view.getSelected());
  }

  @Override
  public void renest() {
    view.getModel().renest(view.getSelected());
  }

  @Override
  public void cross() {
    view.getModel().cross(view.getSelected());
  }

  @Override
  public void protect() {
    view.getModel().protect(view.getSelected());
  }

  @Override
  public void widen() {
    view.getModel().widen(view.getSelected());
  }

  @Override
  public void narrow() {
    view.getModel().narrow(view.getSelected());
  }

  @Override
  public void trim() {
    view.getModel().trim(view.getSelected());
  }

  @Override
  public void spread() {
    view.getModel().spread(view.getSelected());
  }
}
