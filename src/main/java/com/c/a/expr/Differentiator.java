/*
 * Rewrites an expression tree around one chosen subexpression, the object held in an
 * ExpressionHolder, moving it outward or to the right of rebuilt products, sums, logs, integrals
 * and similar forms. Each visit overload handles one node type and tries its patterns in a fixed
 * order, comparing children to target.expression by reference. At the first match it returns a
 * node built through the shared ExprFactory, or, in one case, the target itself. When nothing
 * matches, differentiateChildren hands the target to each child through replaceNode and stores the
 * first child that comes back as a different object, updating the visited node in place. The
 * Fraction overload can also replace the target held in the holder.
 */
package com.c.a.expr;

/**
 * Visitor whose overloads return either a rebuilt replacement for the visited node or, when no
 * pattern fires, that same node after at most one of its children was swapped.
 */
public class Differentiator implements BackwardVisitor {
    /**
     * Factory behind every rebuilt node; obtained once per visitor through getInstance.
     */
    ExprFactory builder = ExprFactory.getInstance();

    /**
     * Fallback shared by every overload. It returns parent itself, never a new node, so a caller
     * can tell from the returned reference that no rule rebuilt this level.
     */
    private Expr differentiateChildren(Expr parent, ExpressionHolder target) {
        for (int i = 0; i < parent.childCount(); i++) {
            Expr child = parent.child(i);
            // Hands the same holder to each child, so a change to target.expression made while
            // visiting one child is seen by the children after it.
            Expr diffChild = child.replaceNode(target);
            // A reference test: a child that was only modified in place comes back as the same
            // object, is not stored, and the scan goes on to the next child.
            if (child != diffChild) {
                parent.setChild(i, diffChild);
                // Stops at the first newly built child, so at most one child is replaced per call.
                // With children (x, y) where x comes back rebuilt, y is not visited.
                break;
            }
        }
        return parent;
    }

    /**
     * Integral: slot 2 holds the pattern, and slots 0, 1 and 3 are carried into every rebuilt
     * node. The Product rule also needs the rightmost operand to be constant, while the sum and
     * difference rules need only the identity match.
     */
    @Override
    public Expr visit(Integral e, ExpressionHolder target) {

        // Only the integrand slot takes part in the tests; the other slots never decide whether a
        // rule fires.
        Expr node = e.child(2);


        // Every match in this class is by identity: a target that is structurally equal but a
        // different object does not match, and the node falls through to its children.
        if (node instanceof Product) {
            Expr t = ((BinaryExpr)node).getRightmost();
            // A non-constant rightmost operand skips this rule; the Product then fails the
            // AdditionNode and Subtraction tests and the integral goes to the child scan.
            if (t == target.expression && t.isConstant()) {
                Expr layoutTaskToLeft = e.child(0);
                Expr layoutTaskToRight = e.child(1);
                Expr exponentiatedObject = ExprOps.substitute(node, t);
                Expr rightObject = e.child(3);

                // Example: with c the constant target, ∫(k*c) becomes (∫k')*c, where k' is
                // ExprOps.substitute(node, c) and the rebuilt integral reuses the original slot 0,
                // 1 and 3 objects.
                Expr elipse = builder.integral(layoutTaskToLeft,layoutTaskToRight, exponentiatedObject, rightObject);

                return builder.product(elipse, t);
            }
        }
        if (node instanceof AdditionNode) {
            Expr t = ((BinaryExpr)node).getRightmost();
            if (t == target.expression) {
                Expr layoutTaskToLeft = e.child(0);
                Expr layoutTaskToRight = e.child(1);
                Expr exponentiatedObject = ExprOps.substitute(node, t);
                Expr rightObject = e.child(3);

                Expr elipse = builder.integral(layoutTaskToLeft,layoutTaskToRight, exponentiatedObject, rightObject);

                // The second integral takes the target alone as integrand and ExprOps.simplify of
                // slots 0, 1 and 3, while the first integral keeps the original slot objects.
                Expr ellipse2 = builder.integral(ExprOps.simplify(layoutTaskToLeft), ExprOps.simplify(layoutTaskToRight), t, ExprOps.simplify(rightObject));
                // Sum rule: ∫(s + t) with t the target becomes ∫s' + ∫t, where s' is
                // ExprOps.substitute(node, t). The Subtraction branch below has the same shape but
                // joins with subtraction.
                return builder.addition(elipse, ellipse2);
            }
        }

        if (node instanceof Subtraction) {
            Expr t = ((BinaryExpr)node).getRightmost();
            if (t == target.expression) {
                Expr layoutTaskToLeft = e.child(0);
                Expr layoutTaskToRight = e.child(1);
                Expr exponentiatedObject = ExprOps.substitute(node, t);
                Expr leftObject = e.child(3);

                Expr elipse = builder.integral(layoutTaskToLeft,layoutTaskToRight, exponentiatedObject, leftObject);

                Expr ellipse2 = builder.integral(ExprOps.simplify(layoutTaskToLeft), ExprOps.simplify(layoutTaskToRight), t, ExprOps.simplify(leftObject));
                return builder.subtraction(elipse, ellipse2);
            }
        }



        return differentiateChildren(e, target);
    }

    /**
     * Antiderivative: child 0 holds the pattern, and child 1 is passed through reconfigure with e
     * as the template.
     */
    @Override
    public Expr visit(Antiderivative e, ExpressionHolder target) {

        // Only child 0 is tested; child 1 goes into the first rebuilt term unchanged.
        Expr node = e.child(0);
        if (node instanceof Product) {

            Expr b = ((BinaryExpr) node).getRightmost();
            if (b == target.expression && b.isConstant()){
                Expr exponentiatedObject = ExprOps.substitute(node, b);
                Expr rightObject = e.child(1);
                Expr product = builder.reconfigure(e, exponentiatedObject, rightObject);

                // The target is multiplied back on the outside, so this rule's result is a
                // Product, not an Antiderivative.
                product = builder.product(product, b);


                return product;
            }
        }
        if (node instanceof AdditionNode) {
            Expr object = ((BinaryExpr) node).getRightmost();
            if (object == target.expression) {
                Expr exponentiatedObject = ExprOps.substitute(node, object);
                Expr rightObject = e.child(1);

                Expr matchingRebuild = builder.reconfigure(e, exponentiatedObject, rightObject);
                // The second term pairs the target alone with ExprOps.simplify of child 1, while
                // the first term keeps the original child 1.
                Expr missingRebuild = builder.reconfigure(e, object, ExprOps.simplify(rightObject));

                Expr sum = builder.addition(matchingRebuild, missingRebuild);
                return sum;
            }
        }

        if (node instanceof Subtraction) {
            Expr object = ((BinaryExpr) node).getRightmost();
            if (object == target.expression) {
                Expr exponentiatedObject = ExprOps.substitute(node, object);
                Expr leftObject = e.child(1);

                Expr matchingRebuild = builder.reconfigure(e, exponentiatedObject, leftObject);
                Expr missingRebuild = builder.reconfigure(e, object, ExprOps.simplify(leftObject));

                Expr sum = builder.subtraction(matchingRebuild, missingRebuild);
                return sum;
            }
        }

        return differentiateChildren(e,target);
    }

    /**
     * Rules run in this order: a Product left child with the target on the right; the left child as
     * target; the right child as target; a Product left child with a rightmost target; a Product right
     * child with a rightmost target. When both children are the target object, the rule at 139
     * wins.
     */
    @Override
    public Expr visit(Fraction left, ExpressionHolder target) {

        // node is child 0 of the fraction; child 1 is read again inside each rule.
        Expr node = left.child(0);

        if (node instanceof Product) {
            Expr node2 = left.child(1);
            // Example: with child 0 = b*e and child 1 = t as the target, the result is
            // (b*e)*(1/t). A fresh Product of the same two factors is built instead of reusing
            // child 0.
            if (node2 == target.expression) {
                Expr b = node.child(0);
                Expr the_e = node.child(1);
                Expr first = builder.product(b, the_e);
                Expr second = builder.divide(builder.makeConstant(1.0), node2);

                return builder.product(first, second);
            }
        }

        // With child 0 as the target, x/y becomes (1/y)*x.
        if (node == target.expression) {
            Expr the_e = left.child(1);
            Expr one_over_t = builder.divide(builder.makeConstant(1.0), the_e);

            Expr product = builder.product(one_over_t, node);
            return product;
        }

        // Without the equalsValue(1.0) guard, 1/t with t the target would become 1*(1/t), whose
        // inner fraction matches this same rule again.
        if (left.child(1) == target.expression && !node.equalsValue(1.0)) {
            Expr pcur = left.child(1);

            Expr over = builder.divide(builder.makeConstant(1.0), pcur);
            Expr result = builder.product(node, over);

            return result;
        }

        // Example: (a*t)/d with t the target becomes (a'/d)*t, where a' is
        // ExprOps.substitute(node, t); fractionLike receives the original fraction as its first
        // argument.
        if (node instanceof Product) {
            Expr the_e = ((BinaryExpr) node).getRightmost();
            if (the_e == target.expression) {
                Expr node2 = left.child(1);
                Expr node3 = ExprOps.substitute(node, the_e);
                Expr multi = builder.fractionLike(left, node3, node2);

                return builder.product(multi, the_e);
            }
        }
        if (left.child(1) instanceof Product) {
            Expr pcur = ((BinaryExpr) left.child(1)).getRightmost();
            if (pcur == target.expression) {
                // the reciprocal replaces the target expression
                Expr reciprocal = builder.divide(builder.makeConstant(1.0), pcur);
                // This mutates the caller's ExpressionHolder. After this returns, target.expression is
                // the reciprocal, so any later identity match against the old target object fails.
                target.expression = reciprocal;

                Expr expBase = left.child(1);

                // For x/(m*t) with t the target, the result is (x/m')*(1/t), where m' is
                // ExprOps.substitute(child 1, t). The reciprocal object in that product is the
                // same object now held by target.expression.
                Expr ling = ExprOps.substitute(expBase, pcur);

                Expr zing = builder.divide(node, ling);

                Expr final_product = builder.product(zing, reciprocal);

                return final_product;
            }
        }

        return differentiateChildren(left,target);
    }

    /**
     * A nested intersection whose right operand is the target is tried before the plain left-child
     * match. With b as the target, (a ∩ b) ∩ c becomes (a ∩ c) ∩ b.
     */
    @Override
    public Expr visit(SetIntersection e, ExpressionHolder target) {
        // Only child 0 is tested against the patterns.
        Expr node = e.child(0);

        if (node instanceof SetIntersection) {
            Expr b = node.child(1);
            if (b == target.expression) {
                Expr a = node.child(0);
                Expr c = e.child(1);
                return builder.intersection(builder.intersection(a, c), b);
            }
        }

        // x ∩ c with x the target becomes c ∩ x, moving the target to the right operand.
        if (node == target.expression) {

            Expr cgn = e.child(1);
            return builder.intersection(cgn, node);
        }

        return differentiateChildren(e,target);
    }

    @Override
    public Expr visit(PowerExpression e, ExpressionHolder target) {
        // Child 0 is the node raised to the power of child 1, as the rebuilt powerExpr calls show.
        Expr node = e.child(0);

        if (node == target.expression) {
            Expr c = e.child(1);
            // With child 0 as the target, x^c becomes x'^(c-1)*x, where x' is ExprOps.simplify(x);
            // the original target object stays as the outer right factor.
            Expr first = builder.powerExpr(ExprOps.simplify(node), builder.subtraction(c, builder.makeConstant(1.0)));
            return builder.product(first, node);
        }

        if (node instanceof Product) {
            Expr av = ((BinaryExpr) node).getRightmost();
            if (av == target.expression) {
                Expr p = e.child(1);
                // Example: (a*t)^p with t the target becomes (a'^p)*(t^p'), where a' is
                // ExprOps.substitute(node, t) and p' is ExprOps.simplify(p). Only the first factor
                // keeps the original exponent object.
                Expr product = builder.product(builder.powerExpr(ExprOps.substitute(node, av), p), builder.powerExpr(av, ExprOps.simplify(p)));
                return product;
            }
        }
        // The Sine and Cosine rules on the right child share one body, except that the second
        // divides where the first multiplies.
        if (e.child(1) instanceof AdditionNode) {
            Expr av = ((BinaryExpr) e.child(1)).getRightmost();
            if (av == target.expression) {
                // For x^(s+t) with t the target, the result is simplify(x)^s' * x^t, where s' is
                // ExprOps.substitute(child 1, t). The original base appears only in the second
                // factor.
                Expr subTerm = builder.powerExpr(ExprOps.simplify(node), ExprOps.substitute(e.child(1), av));
                Expr mulTerm = builder.powerExpr(node, av);
                Expr product = builder.product(subTerm, mulTerm);
                return product;
            }
        }

        if (e.child(1) instanceof Subtraction) {
            Expr av = ((BinaryExpr) e.child(1)).getRightmost();
            if (av == target.expression) {
                Expr subTerm = builder.powerExpr(ExprOps.simplify(node), ExprOps.substitute(e.child(1), av));
                Expr mulTerm = builder.powerExpr(node, av);
                Expr product = builder.divide(subTerm, mulTerm);
                return product;
            }
        }

        return differentiateChildren(e,target);
    }

    /**
     * Child 1 is passed to integral2 as the second argument. The Product rule needs a constant
     * rightmost operand.
     */
    @Override
    public Expr visit(Integral2 e, ExpressionHolder target) {

        // Child 0 is tested; child 1 is carried through as integral2's second argument, kept as is
        // in the left term and simplified in the right term.
        Expr node = e.child(0);

        if (node instanceof Product) {
            Expr b = ((BinaryExpr) node).getRightmost();
            if (b == target.expression && b.isConstant()) {
                Expr node2 = e.child(1);

                // Constant-factor rule: integral2(k*c, p) with c the constant target becomes
                // integral2(k', p)*c, where k' is ExprOps.substitute(node, c).
                Expr producar = builder.product(builder.integral2(ExprOps.substitute(node, b), node2), b);
                return producar;
            }
        }

        if (node instanceof AdditionNode) {
            Expr t = ((BinaryExpr) node).getRightmost();
            if (t == target.expression) {
                Expr t1 = e.child(1);
                Expr subExpr = ExprOps.substitute(node, t);
                Expr left = builder.integral2(subExpr, t1);
                // Sum rule: integral2(s + t, p) becomes integral2(s', p) + integral2(t,
                // simplify(p)).
                Expr right = builder.integral2(t, ExprOps.simplify(t1));
                Expr plus = builder.addition(left, right);
                return plus;
            }
        }

        if (node instanceof Subtraction) {
            Expr t = ((BinaryExpr) node).getRightmost();
            if (t == target.expression) {
                Expr t1 = e.child(1);
                Expr subExpr = ExprOps.substitute(node, t);
                Expr left = builder.integral2(subExpr, t1);
                Expr right = builder.integral2(t, ExprOps.simplify(t1));
                // The difference form of the sum rule above, joined with subtraction.
                Expr plus = builder.subtraction(left, right);
                return plus;
            }
        }

        return differentiateChildren(e,target);
    }

    @Override
    public Expr visit(NaturalLog e, ExpressionHolder target) {
        // Product, Fraction and PowerExpression arguments are split, each only when its child 1 is
        // the target; any other argument goes to the child scan.
        Expr node = e.child(0);

        if (node instanceof Product) {
            Expr cal = node.child(1);
            if (cal == target.expression) {
                Expr a = node.child(0);
                // ln(a*t) becomes ln(a) + ln(t).
                return builder.addition((Expr) builder.naturalLog(a), (Expr) builder.naturalLog(cal));
            }
        }
        if (node instanceof Fraction) {
            Expr cal = node.child(1);
            if (cal == target.expression) {
                Expr a = node.child(0);
                // ln(a/t) becomes ln(a) - ln(t).
                return builder.subtraction(builder.naturalLog(a), builder.naturalLog(cal));
            }
        }
        if (node instanceof PowerExpression) {
            Expr cal = node.child(1);
            if (cal == target.expression) {
                Expr a = node.child(0);

                Expr rightTerm = builder.naturalLog(a);

                // ln(a^t) becomes ln(a)*t, with the exponent target as the right factor.
                return builder.product(rightTerm, cal);
            }
        }

        return differentiateChildren(e,target);
    }

    /**
     * Unlike most overloads, this one inspects child 1, the right operand. Child 0 is carried into
     * every rebuilt logarithm.
     */
    @Override
    public Expr visit(Logarithm e, ExpressionHolder target) {
        Expr node = e.child(1);

        if (node instanceof Product) {
            Expr b = node.child(1);
            if (b == target.expression) {
                Expr cha = e.child(0);
                Expr a = node.child(0);
                // log(k, a*b) with b the target becomes log(k, a) + log(simplify(k), b). The first
                // logarithm keeps the original child 0.
                return builder.addition(builder.logarithm(cha, a), builder.logarithm(ExprOps.simplify(cha), b));
            }
        }
        if (node instanceof Fraction) {
            Expr b = node.child(1);
            if (b == target.expression) {
                Expr cha = e.child(0);
                Expr a = node.child(0);
                // log(k, a/b) becomes log(k, a) - log(simplify(k), b).
                return builder.subtraction(builder.logarithm(cha, a), builder.logarithm(ExprOps.simplify(cha), b));
            }
        }
        if (node instanceof PowerExpression) {
            Expr b = node.child(1);
            if (b == target.expression) {
                Expr cha = e.child(0);
                Expr a = node.child(0);
                // log(k, a^b) becomes log(k, a)*b. This is the only Logarithm rule that uses child
                // 0 in one logarithm only and never simplifies it.
                return builder.product(builder.logarithm(cha, a), b);
            }
        }
        return differentiateChildren(e,target);
    }

    /**
     * Dispatch order: inner Product left factor, then inner Fraction left factor, then Integral and
     * Integral2 right factors, then matches on the left (node) and the right factor (node2).
     */
    @Override
    public Expr visit(Product base, ExpressionHolder target) {

        // node is child 0; child 1 is read separately in each group of rules, under the names h, a
        // and node2.
        Expr node = base.child(0);

        if (node instanceof Product) {
            Expr h = base.child(1);
            if (h instanceof Fraction) {
                Expr l = h.child(0);
                // Example: (b*t)*((a*m)/c), with t the target and a the leftmost leaf of the
                // numerator, becomes b*(((t*a)*m')/c), where m' is ExprOps.substitute(a*m, a).
                if (l instanceof Product && node.child(1) == target.expression) {
                    Expr b = node.child(0);
                    Expr a = ((BinaryExpr) l).getLeftmost();
                    Expr c = h.child(1);
                    return builder.product(b, builder.divide(builder.product(builder.product(target.expression, a), ExprOps.substitute(l, a)), c));
                }
            }
            // Handles a numerator that is not a Product: (b*t)*(a/c) becomes b*((t*a)/c).
            if (h instanceof Fraction && node.child(1) == target.expression) {
                Expr b = node.child(0);
                Expr a = h.child(0);
                Expr c = h.child(1);
                return builder.product(b, builder.divide(builder.product(target.expression, a), c));
            }

            Expr g = node.child(1);
            // (n*g)*h with g the target becomes (n*h)*g. When g is the target, this is reached
            // only if h is not a Fraction, because the rule above catches that case.
            if (g == target.expression) {
                Expr n = node.child(0);
                return builder.product(builder.product(n, h), g);
            }


        }
        if (node instanceof Fraction) {

            Expr h = base.child(1);
            if (h instanceof Fraction) {

                Expr bcc = node.child(1);

                // (1/t)*(a/u) with t the target becomes a/(t*u), rebuilt through fractionLike from
                // h.
                if (bcc == target.expression && node.child(0).equalsValue(1.0)) {
                    Expr a = h.child(0);
                    Expr t = h.child(1);
                    Expr bt = builder.product(bcc, t);
                    Expr sonicBoom = builder.fractionLike((Fraction) h, a, bt);
                    return sonicBoom;
                }
            }

            Expr bb = node.child(1);
            if (bb == target.expression && node.child(0).equalsValue(1.0)) {
                // (1/t)*h becomes h/t.
                Expr sicarraRebuild = builder.fractionLike((Fraction) node, h, bb);
                return sicarraRebuild;
            }
            if (bb == target.expression) {
                Expr a = node.child(0);
                // (a/t)*h with a numerator other than 1 becomes a*(h/t).
                Expr rebuildProduct = builder.fractionLike((Fraction) node, h, bb);
                Expr shonuff = builder.product(a, rebuildProduct);
                return shonuff;
            }
            // Reached only when bb is not the target. The rebuilt product gets constant 1.0 as its
            // second operand.
            if (h == target.expression) {
                Expr a = node.child(0);
                Expr rebuildProduct = builder.fractionLike((Fraction) node, h, builder.makeConstant(1.0));

                // (a/b)*t with t the target becomes (a/b)*(t/1), with the constant 1.0 filling the
                // second operand of the rebuilt fraction.
                Expr shaman = builder.product(builder.divide(a, bb), rebuildProduct);
                return shaman;
            }
        }
        // From here on, a names child 1 of the product. The Integral and Integral2 rules below
        // fold a target left factor into the integrand.
        Expr a = base.child(1);
        if (a instanceof Integral) {
            if (node == target.expression) {
                Expr alpha = a.child(2);
                if (alpha instanceof Product) {
                    Expr b = a.child(0);
                    Expr c = a.child(1);
                    Expr e = a.child(3);
                    // t*∫p with a Product integrand p: the new integrand is ExprOps.applyUpdate(p,
                    // t*firstTerm(p)), and slots 0, 1 and 3 are kept.
                    Expr de = builder.product(node, ExprOps.firstTerm(alpha));
                    Expr ovo = builder.integral(b, c, ExprOps.applyUpdate(alpha, de), e);
                    return ovo;
                }
            }
            // Reached only with an integrand that is not a Product, since a Product integrand with
            // the target has already returned; the target must also be constant here.
            if (node == target.expression && node.isConstant()) {
                Expr b = a.child(0);
                Expr c = a.child(1);
                Expr d = a.child(2);
                Expr f = a.child(3);
                Expr mulNode = builder.product(node, d);
                // The product t*d passes through ExprOps.unwrapProduct before it becomes the new
                // integrand.
                Expr secondArg = ExprOps.unwrapProduct(mulNode);
                Expr summoner = builder.integral(b, c, secondArg, f);

                return summoner;
            }
        }
        if (a instanceof Integral2) {
            // The same two rules as for Integral, with the integrand in child 0 and child 1
            // carried along.
            if (node == target.expression) {
                Expr alph = a.child(0);
                if (alph instanceof Product) {
                    Expr p = a.child(1);
                    Expr second = builder.product(node, ExprOps.firstTerm(alph));
                    Expr logComplete = builder.integral2(ExprOps.applyUpdate(alph, second), p);
                    return logComplete;
                }
            }
            if (node == target.expression && node.isConstant()) {
                Expr b = a.child(0);
                Expr c = a.child(1);
                Expr d = ExprOps.unwrapProduct(builder.product(node, b));
                Expr threeHundredTwoNine = builder.integral2(d, c);
                return threeHundredTwoNine;
            }
        }
        // node2 is the same child 1 object as a; the remaining rules use this name.
        Expr node2 = a;
        if (node instanceof Product) {
            Expr b = ((BinaryExpr) node).getRightmost();
            if (b == target.expression) {
                // (k*b)*x with b the target becomes (k'*x)*b, where k' is ExprOps.substitute(node,
                // b).
                Expr c = ExprOps.substitute(node, b);
                Expr d = builder.product(c, node2);
                Expr e = builder.product(d, b);
                return e;
            }
        }
        if (node2 instanceof Product) {
            // t*(g*m) becomes g*(t*m).
            if (node == target.expression) {
                Expr g = node2.child(0);
                Expr n = builder.product(node, node2.child(1));
                Expr sinny = builder.product(g, n);

                return sinny;
            }
        }

        if (node2 instanceof Fraction) {
            Expr bva = node2.child(0);
            // t*((j*r)/f) with j the leftmost leaf of the numerator becomes ((t*j)*r')/f, where r'
            // is ExprOps.substitute(numerator, j).
            if (bva instanceof Product && node == target.expression) {
                Expr j = ((BinaryExpr) bva).getLeftmost();
                Expr bfa = node2.child(1);
                Expr bzza = builder.product(target.expression, j);
                Expr kin = ExprOps.substitute(bva, j);
                Expr seond = builder.product(bzza, kin);
                return builder.divide(seond, bfa);
            }
            // t*(x/f) becomes (t*x)/f.
            if (node == target.expression) {
                Expr acraft = node2.child(0);
                Expr fighter = node2.child(1);
                Expr avro = builder.product(node, acraft);
                Expr star = builder.divide(avro, fighter);
                return star;
            }
        }
        if (node2 instanceof NaturalLog) {
            if (node == target.expression) {
                Expr mool = node2.child(0);
                // t*ln(m) becomes ln(m^t).
                Expr tcha = builder.powerExpr(mool, node);
                return builder.naturalLog(tcha);
            }
        }
        if (node2 instanceof Logarithm) {
            if (node == target.expression) {
                Expr yonko = node2.child(0);
                Expr buggati = node2.child(1);
                // t*log(y, m) becomes log(y, m^t); only child 1 of the logarithm is raised to the
                // power.
                Expr mercedes = builder.powerExpr(buggati, node);
                return builder.logarithm(yonko, mercedes);
            }
        }
        // The plain swap comes after the rules above, which also need node to be the target.
        if (node == target.expression) {

            Expr summary = builder.product(node2, node);
            return summary;

        }
        return differentiateChildren(base,target);
    }

    /**
     * A nested xor whose right operand is the target is reordered: (a ⊕ y) ⊕ x becomes (a ⊕ x)
     * ⊕ y.
     */
    @Override
    public Expr visit(Inequality e, ExpressionHolder target) {
        Expr node = e.child(0);
        if (node instanceof Inequality) {
            Expr y = node.child(1);
            if (y == target.expression) {
                Expr a = node.child(0);
                Expr x = e.child(1);
                Expr subby = builder.xor(a, x);
                Expr subby2 = builder.xor(subby, y);

                return subby2;
            }
        }
        // t ⊕ b with t the target becomes b ⊕ t, using xor to rebuild.
        if (node == target.expression) {
            Expr b = e.child(1);
            Expr derivative = builder.xor(b, node);
            return derivative;
        }
        return differentiateChildren(e,target);
    }

    /**
     * Same shape as the Antiderivative overload: the Product rule needs a constant rightmost
     * operand, and the Subtraction rule subtracts where the AdditionNode rule adds.
     */
    @Override
    public Expr visit(PartialDerivative e, ExpressionHolder target) {
        Expr node = e.child(0);

        if (node instanceof Product) {
            Expr t = ((BinaryExpr) node).getRightmost();
            if (t == target.expression && t.isConstant()) {
                Expr simpleDiff = e.child(1);
                Expr z = ExprOps.substitute(node, t);
                // partialWith receives e as its first argument, with the reduced operand and the
                // original child 1; the target is then multiplied on the outside.
                Expr taz = builder.partialWith(e, z, simpleDiff);

                Expr taz2 = builder.product(taz, t);

                return taz2;
            }
        }
        if (node instanceof AdditionNode) {
            Expr t = ((BinaryExpr) node).getRightmost();
            if (t == target.expression) {
                Expr simpleDiff = e.child(1);
                Expr sinDiff = ExprOps.substitute(node, t);
                Expr firstTerm = builder.partialWith(e, sinDiff, simpleDiff);

                // The second term pairs the target alone with ExprOps.simplify(child 1), while the
                // first keeps the original child 1.
                Expr secondTerm = builder.partialWith(e, t, ExprOps.simplify(simpleDiff));

                return builder.addition(firstTerm, secondTerm);
            }
        }
        if (node instanceof Subtraction) {
            Expr t = ((BinaryExpr) node).getRightmost();
            if (t == target.expression) {
                Expr simpleDiff = e.child(1);
                Expr sinDiff = ExprOps.substitute(node, t);
                Expr firstTerm = builder.partialWith(e, sinDiff, simpleDiff);

                Expr secondTerm = builder.partialWith(e, t, ExprOps.simplify(simpleDiff));

                return builder.subtraction(firstTerm, secondTerm);
            }
        }

        return differentiateChildren(e, target);
    }

    @Override
    public Expr visit(AdditiveOp e, ExpressionHolder target) {
        Expr node = e.child(0);
        if (node == target.expression) {
            Expr b = e.child(1);
            // With child 0 as the target, the result is plusMinus(child 1) + target: an ordinary
            // addition with the target on the right replaces the AdditiveOp.
            return builder.addition((Expr) builder.plusMinus(b), node);
        }
        return differentiateChildren(e,target);
    }

    /**
     * Fires only when slot 2 is a Product whose child 1 is the target and the bounds in slots 3
     * and 4 match.
     */
    @Override
    public Expr visit(ProductExpr3 e, ExpressionHolder target) {
        Expr j = e.child(2);

        if (j instanceof Product) {
            Expr y = j.child(1);
            if (y == target.expression) {
                Expr upper = e.child(3);
                Expr lower = e.child(4);
                // If the two slots do not match, this rule is skipped and the node goes to the
                // child scan, even though the target was found.
                if (upper.matches(lower)) {
                    Expr a = e.child(0);
                    Expr b = e.child(1);
                    Expr g = j.child(0);
                    // The product in slot 2 is split into two productExpr3 nodes, each built from
                    // four arguments with lower in the last place; upper is not passed to either.
                    Expr tx = builder.productExpr3(a, b, g, lower);

                    // Reassigning a, b and lower after tx was built leaves tx unchanged; only dist
                    // receives the simplified values.
                    a = ExprOps.simplify(a);
                    b = ExprOps.simplify(b);
                    lower = ExprOps.simplify(lower);
                    Expr dist = builder.productExpr3(a, b, y, lower);
                    return builder.product(tx, dist);

                }
            }
        }

        return differentiateChildren(e,target);
    }

    @Override
    public Expr visit(RelationalExpr e, ExpressionHolder target) {
        // Every rule rebuilds through comparisonLike(e, ...), passing the new child 0 and child 1
        // sides along with e.
        Expr k = e.child(0);

        if (k instanceof Fraction) {
            Expr l = k.child(1);
            if (l == target.expression) {
                Expr h = k.child(0);
                Expr first = e.child(1);
                // h/t compared with r becomes h compared with t*r.
                return builder.comparisonLike(e, h, builder.product(l, first));
            }
            if (l instanceof Product) {
                Expr bcc = ((BinaryExpr) l).getRightmost();
                if (bcc == target.expression) {
                    Expr ab = k.child(0);
                    // h/(m*t) with t the target becomes h/m' compared with t*r, where m' is
                    // ExprOps.substitute(l, t).
                    Expr qbc = builder.fractionLike((Fraction) k, ab, ExprOps.substitute(l, bcc));
                    Expr yq = builder.product(bcc, e.child(1));
                    return builder.comparisonLike(e, qbc, yq);
                }
            }
        }
        if (k instanceof PowerExpression) {
            Expr bbb = k.child(0);
            if (bbb == target.expression) {
                Expr hj = k.child(1);
                Expr d = e.child(1);

                // x^n compared with d, with x the target, becomes x^(n-1) compared with
                // d/simplify(x).
                Expr bcc = builder.powerExpr(bbb, builder.subtraction(hj, builder.makeConstant(1.0)));
                Expr dystopia = builder.divide(d, ExprOps.simplify(bbb));
                return builder.comparisonLike(e, bcc, dystopia);
            }
        }

        if (k == target.expression) {

            Expr z = e.child(1);
            Expr cvv = builder.addition((Expr) builder.negation(k), z);

            // t compared with z becomes 0 compared with (-t)+z.
            return builder.comparisonLike(e, builder.makeConstant(0.0), cvv);
        }
        if (k instanceof AdditionNode) {
            Expr bvc = ((BinaryExpr) k).getRightmost();
            if (bvc == target.expression) {
                Expr z = e.child(1);
                Expr ds = ExprOps.substitute(k, bvc);
                // (s+t) compared with z becomes s' compared with (-t)+z, where s' is
                // ExprOps.substitute(k, t).
                Expr cvv = builder.addition((Expr) builder.negation(bvc), z);
                return builder.comparisonLike(e, ds, cvv);
            }

        }

        if (k instanceof Subtraction) {
            Expr bvc = ((BinaryExpr) k).getRightmost();
            if (bvc == target.expression) {
                Expr z = e.child(1);
                Expr ds = ExprOps.substitute(k, bvc);
                // (s-t) compared with z becomes s' compared with t+z.
                Expr cvv = builder.addition(bvc, z);
                return builder.comparisonLike(e, ds, cvv);
            }

        }

        if (k instanceof Product) {
            Expr bbc = ((BinaryExpr) k).getRightmost();
            if (bbc == target.expression) {
                Expr z = e.child(1);
                Expr ba = ExprOps.substitute(k, bbc);
                // Dividing by 1/b multiplies by b: a*(1/b) = c gives a = b*c.
                if (bbc instanceof Fraction && bbc.child(0).equalsValue(1.0))
                    return builder.comparisonLike(e, ba, builder.product(bbc.child(1), z));
                // (a*b) compared with z becomes a' compared with z/b, where a' is
                // ExprOps.substitute(k, b).
                Expr cvx = builder.divide(z, bbc);
                return builder.comparisonLike(e, ba, cvx);

            }
        }
        return differentiateChildren(e,target);
    }

    /**
     * The direct match comes before the nested disjunction pattern. Both results are built with
     * logicalOr.
     */
    @Override
    public Expr visit(LogicalOr e, ExpressionHolder target) {
        Expr node = e.child(0);

        if (node == target.expression) {
            Expr scalar = e.child(1);
            return builder.logicalOr(scalar, node);
        }

        if (node instanceof LogicalOr) {
            Expr b = node.child(1);
            // (a ∨ b) ∨ c with b the target becomes (a ∨ c) ∨ b.
            if (b == target.expression){
                Expr subRoot = node.child(0);
                Expr scalar = e.child(1);

                Expr factorTerm = builder.logicalOr(subRoot, scalar);
                Expr finishedProduct = builder.logicalOr(factorTerm, b);

                return finishedProduct;
            }
        }

        return differentiateChildren(e, target);
    }

    /**
     * Tried in order: a nested union, a set difference, then the direct match. The first two put
     * the target last: (a ∪ b) ∪ c becomes (a ∪ c) ∪ b.
     */
    @Override
    public Expr visit(SetUnion e, ExpressionHolder target) {
        Expr node = e.child(0);

        if (node instanceof SetUnion) {
            Expr b = node.child(1);
            if (b == target.expression) {
                Expr a = node.child(0);
                Expr c = e.child(1);
                Expr diff1 = builder.union(a, c);
                return builder.union(diff1, b);
            }
        }
        if (node instanceof SetDifference) {
            Expr b = node.child(1);
            if (b == target.expression) {
                Expr a = node.child(0);
                Expr c = e.child(1);
                // difference(a, b) ∪ c with b the target becomes difference(a, c) ∪ b.
                return builder.union(builder.difference(a, c), b);
            }
        }

        if (node == target.expression) {
            Expr c = e.child(1);

            // x ∪ c with x the target becomes c ∪ x.
            return builder.union(c, node);
        }

        return differentiateChildren(e,target);
    }

    /**
     * Child 0 patterns (Negation, AdditiveOp, AdditionNode, Subtraction) are all tried before the
     * direct match on child 0.
     */
    @Override
    public Expr visit(Subtraction e, ExpressionHolder target) {



        Expr node = e.child(0);
        if (node instanceof Negation) {
            Expr x = node.child(0);
            if (x == target.expression) {
                Expr c  = e.child(1);
                // (-x) - c with x the target becomes (-c) - x.
                return builder.subtraction(builder.negation(c), x);
            }
        }

        if (node instanceof AdditiveOp) {
            Expr b = node.child(1);
            if (b == target.expression) {
                Expr a = node.child(0);
                Expr c = e.child(1);

                Expr aac = builder.subtraction(a, c);
                // additiveOp(a, b) - c becomes additiveOp(a - c, b).
                Expr scaled = builder.additiveOp(aac, b);
                return scaled;
            }
        }

        if (node instanceof AdditionNode) {
            Expr b = node.child(1);
            if (b == target.expression) {
                Expr a = node.child(0);
                Expr c = e.child(1);

                Expr subby = builder.subtraction(a, c);
                // (a + b) - c becomes (a - c) + b.
                Expr added = builder.addition(subby, b);
                return added;
            }
        }
        if (node instanceof Subtraction) {
            Expr b = node.child(1);
            if (b == target.expression) {
                Expr a = node.child(0);
                Expr c = e.child(1);

                Expr subby = builder.subtraction(a, c);
                // (a - b) - c becomes (a - c) - b.
                Expr diffed = builder.subtraction(subby, b);
                return diffed;
            }
        }

        if (e.child(1) instanceof AdditionNode && node == target.expression) {

            Expr yg = e.child(1);
            Expr r = yg.child(0);
            Expr t = yg.child(1);
            Expr tx = builder.subtraction(node, t);

            // t - (r + u) becomes (-r) + (t - u).
            return builder.addition((Expr)builder.negation(r), tx);
        }

        // The plain swap comes after the nested rule above, which also needs node to be the target.
        if (node == target.expression) {
            Expr c = e.child(1);
            // t - c becomes (-c) + t, turning the subtraction into an addition with the target on
            // the right.
            return builder.addition((Expr)builder.negation(c), node);
        }


        return differentiateChildren(e,target);

    }

    /**
     * Fires only for a Product in slot 2 whose child 1 is the target and is constant, with matching
     * bounds in slots 3 and 4. The result is multiplied by that factor.
     */
    @Override
    public Expr visit(Summation e, ExpressionHolder target) {
        Expr node = e.child(2);

        if (node instanceof Product) {
            Expr b = node.child(1);
            if (b == target.expression) {
                Expr upper = e.child(3);
                Expr lower = e.child(4);
                // If either check fails, the node goes to the child scan even though the target
                // was found.
                if (upper.matches(lower) && b.isConstant()) {
                    Expr a = e.child(0);
                    Expr b1 = e.child(1);
                    Expr g = node.child(0);
                    // sumExpr2Unit receives slots 0 and 1, the remaining factor g and slot 4; slot
                    // 3 is not passed.
                    Expr tx = builder.sumExpr2Unit(a, b1, g, lower);
                    return builder.product(tx, b);

                }
            }
        }


        return differentiateChildren(e,target);
    }

    /**
     * Needs a Product in child 0 and a SeriesExpr in child 1. Child 2 is carried into both rebuilt
     * terms.
     */
    @Override
    public Expr visit(Parenthesized e, ExpressionHolder target) {
        Expr node = e.child(0);

        if (node instanceof Product) {
            Expr b = e.child(1);

            if (b instanceof SeriesExpr) {
                // Only the rightmost leaf of the Product is compared with the target.
                Expr y = ((BinaryExpr)node).getRightmost();
                if (y == target.expression) {

                    Expr bbx = b.child(0);
                    Expr bbz = b.child(1);

                    Expr firstSubTerm= ExprOps.substitute(node, y);
                    Expr qqz = e.child(2);

                    // Each rebuilt series takes only children 0 and 1 of the original SeriesExpr,
                    // with constant 1.0 as its third argument.
                    SeriesExpr first = (SeriesExpr) builder.series(b.child(0), b.child(1), builder.makeConstant(1.0));
                    Expr secondTerm = builder.parenthesized(firstSubTerm, first, e.child(2));

                    Expr newbby = ExprOps.simplify(bbx);
                    Expr newbbx = ExprOps.simplify(bbz);

                    SeriesExpr secondFirst = (SeriesExpr) builder.series(newbby, newbbx, builder.makeConstant(1.0));
                    Expr qqz2 = ExprOps.simplify(qqz);

                    // The second factor holds the target together with the simplified series
                    // children and simplified child 2; the first factor holds the reduced product
                    // with the original objects.
                    Expr secondSecond = builder.parenthesized(((BinaryExpr) node).getRightmost(), secondFirst, qqz2);

                    return builder.product(secondTerm, secondSecond);
                }

            }
        }

        return differentiateChildren(e,target);
    }

    @Override
    public Expr visit(AbsoluteValue e, ExpressionHolder target) {
        Expr k = e.child(0);

        // A non-negative target is returned as is.
        if (k == target.expression && ExprOps.isNonNegative(k)) {
            return k;
        }
        // Both Power rules test child 1. The non-negative case comes first, so the rule at 907 only
        // ever sees one that is not known to be non-negative.
        if (k instanceof Product) {
            Expr b = k.child(1);
            if (b == target.expression &&  ExprOps.isNonNegative(b)) {
                Expr a = k.child(0);
                Expr d = builder.absoluteValue(a);
                // |a*b| with b the target and non-negative becomes |a|*b.
                return builder.product(d, b);
            }
        }
        if (k instanceof Product) {
            Expr b = k.child(1);
            if (b == target.expression) {
                Expr a = k.child(0);
                Expr d = builder.absoluteValue(a);
                Expr store = builder.absoluteValue(b);
                // Otherwise |a*b| becomes |a|*|b|.
                return builder.product(d, store);
            }
        }


        return differentiateChildren(e,target);
    }

    @Override
    public Expr visit(AdditionNode e, ExpressionHolder target) {

        Expr j = e.child(0);

        if (j instanceof Negation) {
            Expr x = j.child(0);
            if (x == target.expression) {
                Expr cc = e.child(1);
                // (-x) + c with x the target becomes c - x.
                return builder.subtraction(cc, x);
            }
        }

        if (j instanceof AdditiveOp) {
            Expr b = j.child(1);
            if (b == target.expression) {
                Expr a = j.child(0);
                Expr c = e.child(1);
                Expr d = builder.addition(a, c);

                // additiveOp(a, b) + c becomes additiveOp(a + c, b).
                return builder.additiveOp(d, b);
            }
        }

        if (j instanceof AdditionNode) {
            Expr b = j.child(1);
            if (b == target.expression) {
                Expr a = j.child(0);
                Expr c = e.child(1);
                Expr d = builder.addition(a, c);
                // (a + b) + c becomes (a + c) + b.
                return builder.addition(d, b);
            }
        }
        if (j instanceof Subtraction) {
            Expr b = j.child(1);
            if (b == target.expression) {
                Expr a = j.child(0);
                Expr c = e.child(1);
                Expr d = builder.addition(a, c);
                // (a - b) + c becomes (a + c) - b.
                return builder.subtraction(d, b);
            }
        }
        Expr c = e.child(1);
        if (c instanceof AdditionNode && j == target.expression) {
            Expr a = c.child(0);
            Expr b = c.child(1);
            // t + (a + b) becomes a + (t + b).
            return builder.addition(a, builder.addition(j, b));
        }
        if (c instanceof Subtraction && j == target.expression) {
            Expr a = c.child(0);
            Expr b = c.child(1);
            // t + (a - b) becomes a + (t - b).
            return builder.addition(a, builder.subtraction(j, b));
        }
        // The plain swap comes after the nested rules above, which also need j to be the target.
        if (j == target.expression) {
            return builder.addition(c, j);
        }



        return differentiateChildren(e,target);
    }

    /**
     * A nested conjunction whose right operand is the target is reordered: (a ∧ b) ∧ c becomes
     * (a ∧ c) ∧ b.
     */
    @Override
    public Expr visit(LogicalAnd e, ExpressionHolder target) {
        Expr node = e.child(0);

        if (node instanceof LogicalAnd) {
            Expr b = node.child(1);
            if (b == target.expression) {
                Expr a = node.child(0);
                Expr c = e.child(1);
                Expr sum = builder.logicalAnd(a, c);
                // The nested conjunction rule fires before the direct match.
                return builder.logicalAnd(sum, b);

            }
        }
        if (node == target.expression) {
            Expr c = e.child(1);
            // t ∧ c with t the target becomes c ∧ t.
            Expr sum = builder.logicalAnd(c, node);
            return sum;
        }
        return differentiateChildren(e,target);

    }

    @Override
    public Expr visit(BinaryExpr composite, ExpressionHolder target) {
        // Generic binary nodes get no rules of their own; only their children are scanned.
        return differentiateChildren(composite,target);
    }

    @Override
    public Expr visit(TrigFunction constant, ExpressionHolder target) {
        // Trig function nodes also get only the child scan.
        return differentiateChildren(constant,target);
    }

}
