package com.c.a.expr;

import com.cymero.expr.ModelRegistry;
import com.cymero.expr.SymbolScopeStack;
import lombok.SneakyThrows;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Static rewrite steps on expression trees. Most of them change the passed nodes in place and
 * return the same root or a new one.
 */
public class Rewrites
{
    /**
     * Shared by every freshName call and only ever incremented, so fallback names run t0, t1, t2
     * within one process.
     */
    private static int counter = 0;

    public static Equation collectTerms(Expr expr, ExpressionHolder target_expr, Expr original_target_expr)
    {
        // find the equation that contains the target expression
        BkSelector selector = new BkSelector(original_target_expr);
        // The search runs only for the selector's side effect. Its return value is dropped, so
        // the found equation comes from selector.selected.
        expr.find(selector);
        return selector.selected;
    }

    /**
     * Binds parameter i of the body to argument i, then substitutes into a copy of func.value, so
     * the stored value is not changed. The bindings set on the parameter variables remain after
     * return; only the scope entry is popped.
     */
    public static Expr compileExpr(FunctionDefinition func, ArgumentList arg_list)
    {
        // The body must be a CompositeFunction and each of its children a Variable, or the casts
        // below throw ClassCastException.
        CompositeFunction curr_func = (CompositeFunction) func.left;

        // create a new symbol scope for local substitutions
        SymbolScopeStack cf_stack = new SymbolScopeStack();
        // All parameters go into one registry that is pushed once, so every parameter is visible
        // for the whole substitution.
        ModelRegistry arg_names_list = new ModelRegistry();

        // iterate over the parameters, and bind them to their argument values
        for (int i = 0; i < curr_func.childCount(); i++)
        {
            // get the parameter identifier and associate it with the argument at the same index
            Expr function_name_expr = curr_func.child(i);
            // The node holds index i and the call, which ties the parameter at position i to the
            // argument at the same position.
            SizedNode contained_expr = new SizedNode(i, curr_func);

            // define the parameter in terms of the argument
            FunctionDefinition expr_func = Expr.factory.functionDefinition(function_name_expr, contained_expr);

            // bind the variable to the definition
            ((Variable) function_name_expr).binding = expr_func;

            // add to the local symbol list
            arg_names_list.putEntry(expr_func);
        }

        // create the substitution visitor
        SubstitutionVisitor visitor = new SubstitutionVisitor(cf_stack, arg_list);

        // push parameter definitions onto the scoping stack, while the expression is being processed
        cf_stack.push(arg_names_list);

        // copy the function value and apply substitutions
        Expr result = func.right.copy();

        // walkers are traversed in place
        if (result instanceof ExprWalker)
            visitor.traverse((ExprWalker) result);
        else // otherwise the expression is transformed
            result = result.transform(visitor);

        // pop the parameter definitions from the scope
        cf_stack.pop();

        return result;
    }

    /**
     * Differentiates both sides of a definition by factor. wrapper.left is replaced by the
     * differentiated body, but wrapper.right is not changed; only the returned definition carries
     * the differentiated value.
     */
    public static Expr mergeBinary(FunctionDefinition wrapper, Expr factor)
    {
        Expr merged = wrapper.left;

        // a named function is differentiated by marking its symbol
        if (merged instanceof CompositeFunction && ((CompositeFunction) merged).function instanceof Constant)
        {
            CompositeFunction product_expr = (CompositeFunction) merged;

            // The arguments stay as they are. Only the function symbol is swapped for its
            // derivative form, instead of wrapping the call in a derivative node.
            product_expr.function = ((Constant) product_expr.function).prime();
        }
        else // differentiate the body expression
            merged = Expr.factory.antiderivative(merged, factor.copy());

        wrapper.left = merged;

        // differentiate the value as well
        Antiderivative rewrite_label = Expr.factory.antiderivative(wrapper.right, factor.copy());
        Expr template_expr = Expr.factory.functionDefinition(merged, rewrite_label);

        return template_expr;
    }

    /**
     * Replaces both sides with their derivatives by factor and returns the same equation object.
     * Each side gets its own copy of factor, so the two sides share no nodes.
     */
    public static Expr simplifySides(Equation equation, Expr factor)
    {
        Expr old_left = equation.left;
        Expr old_right = equation.right;
        equation.left = Expr.factory.antiderivative(old_left, factor.copy());
        equation.right = Expr.factory.antiderivative(old_right, factor.copy());
        return equation;
    }

    /**
     * The checks run in order. A Constant side names the other side first; only when neither side
     * is a Constant is a zero side used, with matchOp as the name. If matchOp is null or
     * validation fails, the equation comes back unchanged.
     */
    public static Expr simplifyOperand(Equation equation, String matchOp)
    {
        Expr result_expr = equation;
        if (equation.left instanceof Constant)
            result_expr = tryEval(equation, equation.left.toString(), equation.right);
        else if (equation.right instanceof Constant)
            result_expr = tryEval(equation, equation.right.toString(), equation.left);
        else if (equation.right.equalsValue(0))
            result_expr = tryEval(equation, matchOp, equation.left);
        else if (equation.left.equalsValue(0))
            result_expr = tryEval(equation, matchOp, equation.right);
        return result_expr;
    }

    /**
     * Unwrapper.result starts null and is overwritten for each brace node visited. So this returns
     * null when expr has no braces, and the last visited one when there are several.
     */
    public static Expr extractInner(Expr expr)
    {
        // extract the inner expression of the braces
        Unwrapper unwrapper = new Unwrapper();
        expr.replaceMatching(null, new DerivativeFilter(), unwrapper);
        Expr result = unwrapper.result;
        return result;
    }

    /**
     * For a definite Integral, first converts the bounds by solving argExpr for user_var. If that
     * cannot be done, it returns before touching the integral. Otherwise, and for any non-definite
     * integral, the integrand and variable are rewritten in place. template_expr is returned in
     * every path.
     */
    public static Expr applySubstitution(Expr template_expr, Integral2 integral, Expr argExpr, Expr user_var)
    {
        if (integral instanceof Integral)
        {
            // the limits can only be converted when the integration variable is a symbol
            if (!(integral.variable instanceof Constant))
            {
                return template_expr;
            }
            else
            {
                Integral definite_integral = (Integral) integral;
                try
                {
                    FunctionDefinition test_func = FunctionDefinition.createDefinition(integral.variable.copy(), argExpr);
                    // Only a single-parameter definition is accepted; any other count leaves the
                    // integral unchanged.
                    int arg_count = test_func.getParamList().childCount();
                    if (arg_count != 1)
                        return template_expr;

                    // equate the integration variable with the expression
                    Equation u_func_expr = Expr.factory.equation(integral.variable.copy(), argExpr.copy());

                    // Null when argExpr does not mention user_var; the bounds then cannot be
                    // expressed in the new variable.
                    Expr x_expr = u_func_expr.right.find(new TargetMatcher(user_var));

                    if (x_expr == null)
                        return template_expr;

                    // isolate the new variable
                    Equation solution = (Equation) rewriteRelation(u_func_expr, x_expr);

                    // the limits can only be converted from an equation
                    if (!solution.hasEqualsOperator())
                        return template_expr;

                    // Works on a copy so solution.left still holds the variable when the upper
                    // limit is built from it. For u = x^2 solved for x, solution.left is u raised
                    // to 1/2, so bounds 1 and 9 become 1 and 9 raised to 1/2.
                    Expr lower_limit = solution.left.copy().replaceSubtree(integral.variable, definite_integral.lowerBound);
                    Expr upper_limit = solution.left.replaceSubtree(integral.variable, definite_integral.upperBound);

                    definite_integral.lowerBound = lower_limit;
                    definite_integral.upperBound = upper_limit;
                }
                catch (ExprException ignored)
                {
                    // Both bounds are assigned only after both are built, so a failure anywhere in
                    // the block keeps the old bounds.
                    return template_expr;
                }
            }
        }

        // replace the integration variable with the expression
        integral.integrand = integral.integrand.replaceSubtree(integral.variable, argExpr);

        // multiply the integrand by the derivative of the expression
        Expr f_of_x = Expr.factory.antiderivative(argExpr.copy(), user_var.copy());
        f_of_x = f_of_x.replace(f_of_x);
        // Builds f(g(x)) times g'(x). For the integrand cos(u) in u, with argExpr x^2 and user_var
        // x, it becomes cos(x^2) times the derivative of x^2 by x.
        Expr u_derivative = Expr.factory.product(integral.integrand, f_of_x).derive();
        integral.integrand = u_derivative;

        // integrate with respect to the new variable
        integral.variable = user_var.copy();

        return template_expr;
    }

    /**
     * Returns a new definition operator := rightValue only when operator is non-null and
     * validate() does not throw ExprException. Otherwise the given equation is returned.
     */
    public static Expr tryEval(Expr equation, String operator, Expr rightValue)
    {
        if (operator != null)
        {
            Expr rewrite_label = Expr.factory.constant(operator);
            FunctionDefinition test_expr = Expr.factory.functionDefinition(rewrite_label, rightValue);
            try
            {
                test_expr.validate();
                equation = test_expr;
            }
            catch (ExprException ignored)
            {
            }
        }
        return equation;
    }

    /**
     * Returns the first name in series, in the order given, that is not in names. With an empty
     * series or all names taken, it falls back to "t" plus the shared counter, and that name is
     * not checked against names.
     */
    public static String freshName(HashSet names, String... series)
    {
        // scan list of names and find one that is not taken yet
        for (int i = 0; i < series.length; i++)
        {
            if (!names.contains(series[i]))
                return series[i];
        }

        // fall back to a numbered name
        return "t" + counter++;
    }

    /**
     * Walks nested Products left subtree first and adds each non-product factor as "factor = 0".
     * For (a*b)*c the tuple gets a = 0, b = 0, c = 0, in that order.
     */
    private static void flattenSum(Tuple convert_list, Product expansion)
    {
        if (expansion.left instanceof Product)
            flattenSum(convert_list, (Product) expansion.left);
        else // add terminal node to list
            convert_list.add(Expr.factory.equation(expansion.left, Expr.factory.makeConstant(0)));

        if (expansion.right instanceof Product)
            flattenSum(convert_list, (Product) expansion.right);
        else // add terminal node to list
            convert_list.add(Expr.factory.equation(expansion.right, Expr.factory.makeConstant(0)));
    }

    public static void applyVisitor(Expr factor, Expr node)
    {
        factor.replaceOnce(node, new SimplifyRule());
    }

    /**
     * Adds names as strings to symbol_list and keeps the entries already there.
     */
    public static void collectSymbols(HashSet symbol_list, Expr formula)
    {
        formula.transform(new SymbolCollector(symbol_list));
    }

    /**
     * Integrates both sides of a definition by factor. A call whose symbol carries a derivative
     * mark loses the mark; any other body is wrapped in an integral. Unlike mergeBinary, the
     * result is an equation, and wrapper.right is left unchanged.
     */
    public static Expr mergeBinaryMinus(FunctionDefinition wrapper, Expr factor)
    {
        Expr merged = wrapper.left;

        // check whether the body is a named function
        if (merged instanceof CompositeFunction && ((CompositeFunction) merged).function instanceof Constant)
        {
            CompositeFunction product_expr = (CompositeFunction) merged;
            Constant value_expr = (Constant) product_expr.function;
            if (value_expr.isPrime() == true)
            {
                // a marked function symbol is integrated by removing the mark
                product_expr.function = value_expr.unprime();
            }
            else // integrate the body expression
                merged = Expr.factory.integral2(merged, factor.copy());
        }
        else // integrate the body expression
            merged = Expr.factory.integral2(merged, factor.copy());

        wrapper.left = merged;

        // integrate the value as well
        Expr operator_expr = Expr.factory.integral2(wrapper.right, factor.copy());
        Expr template_expr = Expr.factory.equation(merged, operator_expr);

        return template_expr;
    }

    /**
     * Replaces both sides with their integrals by factor and returns the same equation object.
     * Each side gets its own copy of factor.
     */
    public static Expr negateSides(Equation equation, Expr factor)
    {
        Expr old_left = equation.left;
        Expr old_right = equation.right;
        equation.left = Expr.factory.integral2(old_left, factor.copy());
        equation.right = Expr.factory.integral2(old_right, factor.copy());
        return equation;
    }

    /**
     * Splits "P = 0" or "0 = P", with P a product, into one equation per factor: x*(x-1) = 0 gives
     * x = 0 and x-1 = 0. Any other shape returns null, including a non-equals relation or a
     * non-product side.
     */
    public static Expr asFraction(Expr equation)
    {
        // A FormulaWrapper is read as its first child set equal to 0.
        if (equation instanceof FormulaWrapper)
            // extract equation from line object
            equation = Expr.factory.equation(((FormulaWrapper)
                    equation).child(0), Expr.factory.makeConstant(0));

        Product product_expr;

        if (!(equation instanceof Equation))
            return null;
        else
        {
            Equation match_expr = (Equation) equation;

            if (!match_expr.hasEqualsOperator())
                return null;

            Expr factor_expr = null;
            // The left side is checked first, so 0 = 0 picks the right-hand 0. That is not a
            // Product, so the result is null.
            if (match_expr.left.isConstant() && match_expr.left.value() == 0)
                factor_expr = match_expr.right;
            else if (match_expr.right.isConstant() && match_expr.right.value() == 0)
                factor_expr = match_expr.left;

            if (factor_expr == null)
                return null;

            if (!(factor_expr instanceof Product))
                return null;

            // the product is split into its factors
            product_expr = (Product) factor_expr;
        }

        // prepare a tuple for storing the factor equations
        Tuple convert_list = Expr.factory.tuple();

        // flatten the product into a list of equations, one per factor
        flattenSum(convert_list, product_expr);

        // wrap the list of equations in a formula
        return Expr.factory.formulaWrapper(convert_list);
    }

    public static void applyVisitorReversed(Expr factor, Expr node)
    {
        factor.replaceOnce(node, new ExpandRule());
    }

    /**
     * Runs the Substituter over formula, then applies its parentheses fixpoint to the resulting
     * root once more.
     */
    public static Expr parenthesize(Expr formula, Expr replacement)
    {
        // rewrite the parentheses of the expression
        Substituter symbol_solver = new Substituter(replacement);
        Expr cloned_expr = formula.transform(symbol_solver);
        return symbol_solver.leave(cloned_expr);
    }

    public static String operatorSymbol(Expr equation)
    {
        String result = "=";
        // Definitions print with the arrow U+2192; everything else prints with "=".
        if (equation instanceof FunctionDefinition)
            result = "\u2192";
        return result;
    }

    public static Integral2 findIntegral(Expr expr, Expr original_target_expr)
    {
        // find the integral that contains the target expression
        BxSelector selector = new BxSelector(original_target_expr);
        expr.find(selector);
        return selector.selected;
    }

    public static void applyCollectRule(Expr expr, Expr original_target_expr)
    {
        expr.replaceOnce(original_target_expr, new Negator());
    }
    
    /**
     * Repeats the pass with a fresh holder until one pass leaves the printed form unchanged.
     * Stability is judged by toString, so the rewrite must reach a form it prints the same way
     * again, or the loop does not end.
     */
    public static Expr applyUntilStable(Expr root, Expr operand)
    {
        // iterate until formula is in stable form
        String r1 = root.toString();
        while (true)
        {
            ExpressionHolder holder = new ExpressionHolder(operand);

            // apply the holder to the expression
            root = root.replaceRef(holder);

            // if expression is unchanged between two iterations, must be stable
            if (!r1.equals(root.toString()))
                r1 = root.toString();
            else
                break;
        }
        return root;
    }

    /**
     * Same loop as applyUntilStable, but each pass uses replaceNode instead of transform.
     */
    public static Expr applyInverseUntilStable(Expr root, Expr operand)
    {
        // iterate until formula is in stable form
        String r1 = root.toString();
        while (true)
        {
            ExpressionHolder holder = new ExpressionHolder(operand);

            // apply the holder to the expression
            root = root.replaceNode(holder);

            // if expression is unchanged between two iterations, must be stable
            if (!r1.equals(root.toString()))
                r1 = root.toString();
            else
                break;
        }
        return root;
    }

    public static Expr wrapTarget(Expr stm, Expr original_target_expr)
    {
        // wrap the selected object in braces, or unwrap it from brackets
        TargetWrapper finder = new TargetWrapper(original_target_expr);
        // Only the visitor's in-place effects on stm are kept; the transform's return value is not
        // used.
        stm.transform(finder);
        return stm;
    }

    public static void visitAll(Expr stm, Expr original_target_expr)
    {
        stm.replaceOnce(original_target_expr, new QuadraticMatcher());
    }

    public static Expr evaluateAll(Expr stm, Expr original_target_expr)
    {
        stm.replaceOnce(original_target_expr, new Evaluator());
        return stm;
    }

    /**
     * Uses a new solver per call, because IsolationSolver keeps prevLeft and prevRight between its
     * recursive steps.
     */
    public static Expr rewriteRelation(Expr equation, Expr operand)
    {
        return new IsolationSolver().isolateVariable(equation, operand);
    }

    @SneakyThrows
    public static Expr uSubstitute(final Expr stm, Expr original_target_expr)
    {
        if (original_target_expr == null)
            throw new Exception("no selected expression");

        // find the integral that contains the selected expression
        Integral2 integral = findIntegral(stm, original_target_expr);
        if (integral == null)
            throw new Exception("selection is not a subexpression of an integral");

        // does integral already have a substitution?
        if (integral.limit != null)
            throw new Exception("integral already has u-substitution");

        ExpressionHolder holder = new ExpressionHolder(original_target_expr);

        // create a new variable name that does not conflict with the integrand
        String series = freshVariableName(integral.integrand, integral.variable);
        Constant u_sub = Expr.factory.constant(series);
        Expr original_x_expr = integral.variable;

        // calculate derivative of u
        Antiderivative rewrite_label = Expr.factory.antiderivative(holder.expression.copy(), integral.variable.copy());
        // The derivative is taken from the selection before replaceSubtree below, while it is
        // still in terms of the old variable.
        Expr factor = rewrite_label.replace(rewrite_label);
        factor = factor.expand();
        factor = factor.expand();

        // replace the selected subtree inside the integral with the new variable
        integral.replaceSubtree(original_target_expr, u_sub);

        integral.integrand = Expr.factory.divide(integral.integrand, factor.copy());
        integral.setVariable(u_sub.copy());

        // record the substitution as u(x) defined by the selected expression
        ArgumentList expressions_expr = Expr.factory.argumentList(new Expr[]{original_x_expr.copy()});
        Constant base_expr = Expr.factory.constant(series);
        CompositeFunction test_derivative = Expr.factory.compositeFunction(base_expr, expressions_expr);
        FunctionDefinition limit_line_expr = Expr.factory.functionDefinition(test_derivative, original_target_expr.copy());
        integral.limit = limit_line_expr;

        return stm;
    }

    /**
     * Tries the single letters u, v, w, x and y in that order; z is excluded by the loop bound. It
     * skips the integration variable's name and throws when all are taken. Entries collected into
     * symbol_list must be Variable nodes, or the cast below throws.
     */
    @SneakyThrows
    private static String freshVariableName(Expr sub_expr, Expr user_expr)
    {
        HashSet symbol_list = new HashSet();
        sub_expr.collectInto(symbol_list);

        final char u_char = 'u';
        final char z_char = 'z';

        for (char symbol = u_char; symbol < z_char; symbol++)
        {
            String symbol_name = symbol + "";

            // we don't want to re-use the integration variable
            if (symbol_name.equals(user_expr.toString()))
                continue;

            Iterator i = symbol_list.iterator();
            boolean is_valid = true;

            // traverse symbol list looking for a collision
            while (i.hasNext())
            {
                Variable node = (Variable) i.next();
                if (node.toString().equals(symbol_name))
                {
                    // this name is already used in the expression, so continue to next symbol
                    is_valid = false;
                    break;
                }
            }

            // does this variable not exist in the expression?
            if (is_valid)
                return symbol_name;
        }

        throw new Exception("unable to generate function name for substituted expression");
    }

    /**
     * Promotes the operands of the selected binary node so their shapes agree. A real beside a
     * list becomes a one-element tuple, and a tuple beside a matrix becomes a one-row matrix; then
     * sizes are padded. equation is returned as given; only the selected node changes.
     */
    public static Expr normalizeOperands(Expr equation, Expr selected_node)
    {
        if (selected_node instanceof BinaryExpr)
        {
            BinaryExpr binary_expr = (BinaryExpr) selected_node;

            // wrap real left operand in a tuple, if the other side is a list
            if (binary_expr.left.isReal() && binary_expr.right instanceof ExprList)
            {
                Tuple operand_list = Expr.factory.tuple();
                operand_list.add(binary_expr.left);
                binary_expr.left = operand_list;
            }

            // wrap real right operand in a tuple, if the other side is a list
            if (binary_expr.right.isReal() && binary_expr.left instanceof ExprList)
            {
                Tuple operand_list = Expr.factory.tuple();
                operand_list.add(binary_expr.right);
                binary_expr.right = operand_list;
            }

            // wrap a tuple in a matrix if the other operand is a matrix
            if (binary_expr.left instanceof Tuple && binary_expr.right instanceof Matrix)
            {
                Matrix operand_matrix = Expr.factory.makeEmpty();
                operand_matrix.appendRow(binary_expr.left);
                binary_expr.left = operand_matrix;
            }

            if (binary_expr.right instanceof Tuple && binary_expr.left instanceof Matrix)
            {
                Matrix operand_matrix = Expr.factory.makeEmpty();
                operand_matrix.appendRow(binary_expr.right);
                binary_expr.right = operand_matrix;
            }

            // we are trying to apply the correct dimensions based on whether the operator is a matrix product
            if (binary_expr.left instanceof Matrix && binary_expr.right instanceof Matrix)
            {
                // case I: product -- the columns of the left operand must match the rows of the right operand
                // case II: otherwise -- both operands are padded to the same size

                Matrix left_m = (Matrix) binary_expr.left;
                Matrix right_m = (Matrix) binary_expr.right;

                if (binary_expr instanceof ProductExpr)
                {
                    // For a product, the left operand's columns must equal the right operand's
                    // rows. For 2x3 times 2x2 both counts grow to 3, giving 2x3 times 3x2.
                    if (left_m.columnCount != right_m.rowCount)
                    {
                        // expand left operand columns and right operand rows to the larger size
                        int dimension = Math.max(left_m.columnCount, right_m.rowCount);
                        left_m.expandColumns(dimension);
                        right_m.addRows(dimension);
                    }
                }
                // pad both matrices until they have the same dimensions
                else
                {
                    // Left grows first, then right grows to left's new size, so both end with the
                    // larger count in each direction: 2x3 and 3x1 both become 3x3.
                    left_m.addRows(right_m.rowCount);
                    right_m.addRows(left_m.rowCount);
                    left_m.expandColumns(right_m.columnCount);
                    right_m.expandColumns(left_m.columnCount);
                }
            }
            else if (binary_expr.left instanceof Tuple && binary_expr.right instanceof Tuple)
            {
                Tuple left_t = (Tuple) binary_expr.left;
                Tuple right_t = (Tuple) binary_expr.right;

                // pad each tuple to the largest number of cells in either side
                left_t.padTo(right_t.childCount());
                right_t.padTo(left_t.childCount());
            }
        }

        return equation;
    }

    /**
     * The reverse of normalizeOperands: shrinks matrices and tuples to the smaller size and
     * unwraps one-child containers. equation is returned as given.
     */
    public static Expr tightenBounds(Expr equation, Expr selected_node)
    {
        if (selected_node instanceof BinaryExpr)
        {
            BinaryExpr binary_expr = (BinaryExpr) selected_node;

            // shrink both matrices to the smaller size in each direction
            if (binary_expr.left instanceof Matrix && binary_expr.right instanceof Matrix)
            {
                Matrix left_m = (Matrix) binary_expr.left;
                Matrix right_m = (Matrix) binary_expr.right;
                // Left shrinks first, and the min for the right then sees left's new count, which
                // is already the minimum. Both end equal: 3x2 and 2x4 both become 2x2.
                left_m.setRowCount(Math.min(left_m.rowCount, right_m.rowCount));
                right_m.setRowCount(Math.min(left_m.rowCount, right_m.rowCount));
                left_m.setColumnCount(Math.min(left_m.columnCount, right_m.columnCount));
                right_m.setColumnCount(Math.min(left_m.columnCount, right_m.columnCount));
            }

            // unwrap a matrix with a single child
            if (binary_expr.left instanceof Matrix && binary_expr.left.childCount() == 1)
            {
                // A matrix unwrapped here may yield a tuple, which the tuple steps below then
                // handle in the same call.
                binary_expr.left = binary_expr.left.child(0);
            }

            if (binary_expr.right instanceof Matrix && binary_expr.right.childCount() == 1)
            {
                binary_expr.right = binary_expr.right.child(0);
            }

            if (binary_expr.left instanceof Tuple && binary_expr.right instanceof Tuple)
            {
                Tuple near_t = (Tuple) binary_expr.left;
                Tuple far_t = (Tuple) binary_expr.right;
                // Same ordering as above: the second truncation sees the already shortened tuple,
                // so lengths 5 and 3 both end at 3.
                near_t.truncateTo(far_t.childCount());
                far_t.truncateTo(near_t.childCount());
            }
            if (binary_expr.left instanceof Tuple && binary_expr.left.childCount() == 1)
            {
                binary_expr.left = binary_expr.left.child(0);
            }

            if (binary_expr.right instanceof Tuple && binary_expr.right.childCount() == 1)
            {
                binary_expr.right = binary_expr.right.child(0);
            }
        }

        return equation;
    }

    /**
     * Trims the selected matrix or tuple in place; any other node is left alone.
     */
    public static Expr clearPending(Expr equation, Expr selected_node)
    {
        if (selected_node instanceof Matrix)
        {
            Matrix operand_m = (Matrix) selected_node;
            operand_m.removeZeroRowsAndColumns();
        }
        else if (selected_node instanceof Tuple)
            ((Tuple) selected_node).removeTrailingZeros();
        return equation;
    }

    /**
     * Swaps the selected node in equation for its combined form; other node kinds leave equation
     * unchanged.
     */
    public static Expr combineOperands(Expr equation, Expr selected_node)
    {
        // extract operands and combine them
        if (selected_node instanceof BinaryExpr)
        {
            BinaryExpr group_sequence = (BinaryExpr) selected_node;
            Expr group_expr = group_sequence.attach(group_sequence);
            equation.substitute(selected_node, group_expr);
        }
        else if (selected_node instanceof PrefixOp)
        {
            PrefixOp list_expr = (PrefixOp) selected_node;
            Expr group_expr = list_expr.removeFrom(list_expr);
            equation.substitute(selected_node, group_expr);
        }
        return equation;
    }

}
