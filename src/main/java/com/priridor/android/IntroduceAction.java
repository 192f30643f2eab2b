package com.priridor.android;

import com.cymero.expr.EvalException;
import com.cymero.expr.MathParser;
import com.cymero.expr.MenuAction;
import com.c.a.expr.Expr;
import com.c.a.expr.Rewrites;

class IntroduceAction extends MenuAction {
    final ActivityAlgebra activity;

    IntroduceAction(ActivityAlgebra activity, String label) {
        super(label);
        this.activity = activity;
    }

    /**
     * Joins the equation, the operator symbol of lhs and rhs into one string, then parses it. Only
     * the first child of the parsed result is added to the model.
     */
    final void introduceExpression(Expr lhs, String rhs, Expr eqn, boolean onlyThisNode) {
        String op = Rewrites.operatorSymbol(lhs);
        String newrhs = eqn.toString()+op+rhs;

        Expr result = null;
        try {
            result = MathParser.getInstance().parseExpression(newrhs);
            // parseExpression can throw EvalException without declaring it
            if (false) throw (EvalException) null;
        } catch (EvalException e) {
            // If parsing fails, an error is reported and nothing is added.
            activity.errorReporter.logMessage("Introduced equation is invalid");
            return;
        }

        // The editor replaces every equal term when its flag is false, so onlyThisNode passes unchanged.
        activity.model.substituteSelected(result.child(0).copy(), onlyThisNode);
        activity.algebraView.commitEdit();

        activity.evaluate(newrhs, true, "from introduce");
    }
    @Override
    public void run() {
        String selectedText = activity.model.getSelectedText();
        Expr expr = activity.model.getModelExpression();
        if (selectedText == null) {
            activity.showMessage("Select a subexpression");
            return;
        }
        // The dialog asks for the variable, offering a name not used in the workspace.
        String desmos = activity.model.getFreeVariables();
        new ConvertDialog(activity.getActivity(), new ConverterCallback(this, expr, selectedText)).showConvertDialog(desmos);
    }
}
