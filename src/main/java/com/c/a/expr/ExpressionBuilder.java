package com.c.a.expr;

import com.cymero.expr.ModelRegistry;
import com.cymero.expr.Solver;

import java.util.ArrayList;
import java.util.Iterator;

public class ExpressionBuilder {
    ExprFactory factory = ExprFactory.getInstance();

    /**
     * Reverses the array in place using swaps.
     * @param nodes the children to reverse
     */
    private static void reverse(Expr[] nodes) {
        // Swaps in place, so the caller's array is changed too.
        int last_index = nodes.length - 1;
        for (int index = 0, distance = last_index; index < distance; index++, distance--) {
            Expr left = nodes[index];
            Expr right = nodes[distance];
            nodes[index] = right;
            nodes[distance] = left;
        }
    }

    /**
     * Creates a sum-of-products expression from the minimized terms and the variable nodes.
     * @param QM the QuineMcCluskey to use
     * @param results the results containing the SoP terms
     * @param nodes the array of variables
     * @return the expression built
     */
    public Expr buildExpression(QuineMcCluskey QM, TermSet results, Expr[] nodes) {
        int index;
        Expr expresion;

        Expr result;
        String minterm;

        if (QM.isFalse())   {  // no ones?
            result = factory.makeConstant(0.0);
        }
        else if (QM.isTrue()) {   // all ones?
            result = factory.makeConstant(1.0);
        } else {
            // The array is reversed in place, so passing the same array twice flips it back.
            reverse(nodes); // place children in correct order first
            result = null;
            Iterator iterator = results.iterator();
            while (iterator.hasNext()) {
                expresion = null;
                minterm = (String) iterator.next();
                index = nodes.length - 1;
                // Scans from the last index down. "1-0" yields and(not(nodes[2]), nodes[0]).
                while (index >= 0) {                 // build the product term for this minterm
                    if (minterm.charAt(index) == '1') {         // does this minterm contain the ith symbol?
                        if (expresion == null)          // first symbol in this minterm?
                            expresion = nodes[index].copy();
                        else
                            expresion = factory.logicalAnd(expresion, nodes[index].copy());
                    }
                    else if (minterm.charAt(index) == '0') {    // negated symbol
                        if (expresion == null)
                            expresion = factory.not(nodes[index].copy());
                        else
                            expresion = factory.logicalAnd(expresion, factory.not(nodes[index].copy()));
                    }
                    index--;
                }

                if (result == null) {              // first minterm?
                    result = expresion;
                } else {                            // has a previous
                    result = factory.logicalOr(result, expresion);  //  add to previous minterm
                }
            }
            // An empty results set gives constant 0.
            if (result == null) result = factory.makeConstant(0.0);
        }

        return result;
    }

    /**
     * Returns the indices of the rows where the function is nonzero. The list is empty when the
     * body is not a CompositeFunction or solving fails.
     */
    ArrayList truthTableRows(FunctionDefinition function) {
        ArrayList rows = new ArrayList();
        double[] elements;
        int combinations;

        if (function.left instanceof CompositeFunction) {
            CompositeFunction composite = (CompositeFunction) function.left;

            ModelRegistry models = new ModelRegistry();
            Solver solver = new Solver(models);
            solver.enqueue(function);

            if (solver.solve()) {
                combinations = 1 << composite.args.childCount();
                elements = new double[composite.args.childCount()];

                // keep previous eval mode and set to evaluation
                EvalMode previousMode = Expr.evalMode;
                // evalMode is static and shared, so it is switched only for this loop and restored
                // afterwards.
                Expr.evalMode = EvalMode.eval;

                for (int row = 0; row < combinations; row++) {
                    if (composite.evaluateWith(elements, function.right) != 0.0) // store rows we have 1's for
                        rows.add(Integer.valueOf(row));

                    // advance the inputs to the next binary combination
                    for (int col = 0; col < composite.childCount(); col++) {
                        if (elements[col] == 0) {
                            elements[col] = 1;
                            break;
                        }
                        elements[col] = 0;
                    }
                }

                Expr.evalMode = previousMode;
                return rows;
            }
        }

        return rows;
    }
}
