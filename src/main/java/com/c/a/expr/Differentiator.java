package com.c.a.expr;

/**
 * Pattern-based rewriter over the expression tree. Each overload looks at fixed child positions of
 * its node. The first branch whose pattern matches returns a new expression built by the shared
 * factory. When nothing matches, the node goes to differentiateChildren, which edits it in place
 * and returns the same object. Branch order decides which rule wins when a node fits several
 * patterns.
 */
public class Differentiator implements BackwardVisitor {
    /**
     * One factory instance is shared by every rule, and every new node comes from it.
     */
    ExprFactory builder = ExprFactory.getInstance();

    /**
     * Rewrites at most one child: the first whose replaceNode result is a different reference. For
     * children [x, y, z] where only y comes back changed, y is swapped in place and z is never
     * visited. The parent is mutated, not copied, and the same parent reference is returned.
     */
    private Expr differentiateChildren(Expr parent, DiffTarget target) {
        // With no children the loop never runs and the parent is returned untouched.
        for (int i = 0; i < parent.childCount(); i++) {
            Expr child = parent.child(i);
            Expr diffChild = child.replaceNode(target);
            // Change is detected by reference only, so a child returned as the same object counts
            // as unchanged.
            if (child != diffChild) {
                parent.setChild(i, diffChild);
                // Stopping here limits one call to a single child rewrite.
                break;
            }
        }
        return parent;
    }

    /**
     * Quad node: slot 2 holds the pattern, and slots 0, 1 and 3 are carried into every rebuilt
     * node. The Power rule also needs the rightmost operand to be constant, while Sine and Cosine
     * need only the identity match.
     */
    @Override
    public Expr differentiate(QuadExpr e, DiffTarget target) {

        Expr node = e.child(2);


        if (node instanceof Power) {
            Expr t = ((Composite)node).getRightmost();
            // Target matching throughout uses ==, so only the exact object held in
            // target.expression matches, never a structurally equal copy.
            if (t == target.expression && t.isConstant()) {
                Expr layoutTaskToLeft = e.child(0);
                Expr layoutTaskToRight = e.child(1);
                Expr exponentiatedObject = DiffHelpers.substitute(node, t);
                Expr rightObject = e.child(3);

                // Keeps slots 0, 1 and 3 and puts the substituted node in slot 2.
                Expr elipse = builder.rebuildQuad(layoutTaskToLeft,layoutTaskToRight, exponentiatedObject, rightObject);

                return builder.multiply(elipse, t);
            }
        }
        if (node instanceof Sine) {
            Expr t = ((Composite)node).getRightmost();
            if (t == target.expression) {
                Expr layoutTaskToLeft = e.child(0);
                Expr layoutTaskToRight = e.child(1);
                Expr exponentiatedObject = DiffHelpers.substitute(node, t);
                Expr rightObject = e.child(3);

                Expr elipse = builder.rebuildQuad(layoutTaskToLeft,layoutTaskToRight, exponentiatedObject, rightObject);

                // The second term gets simplified copies of the outer slots and the bare target in
                // slot 2. The first term keeps the original children.
                Expr ellipse2 = builder.rebuildQuad(DiffHelpers.simplify(layoutTaskToLeft), DiffHelpers.simplify(layoutTaskToRight), t, DiffHelpers.simplify(rightObject));
                return builder.add(elipse, ellipse2);
            }
        }

        if (node instanceof Cosine) {
            Expr t = ((Composite)node).getRightmost();
            if (t == target.expression) {
                Expr layoutTaskToLeft = e.child(0);
                Expr layoutTaskToRight = e.child(1);
                Expr exponentiatedObject = DiffHelpers.substitute(node, t);
                Expr leftObject = e.child(3);

                Expr elipse = builder.rebuildQuad(layoutTaskToLeft,layoutTaskToRight, exponentiatedObject, leftObject);

                Expr ellipse2 = builder.rebuildQuad(DiffHelpers.simplify(layoutTaskToLeft), DiffHelpers.simplify(layoutTaskToRight), t, DiffHelpers.simplify(leftObject));
                // Same two terms as the Sine branch, combined by subtraction instead of addition.
                return builder.subtract(elipse, ellipse2);
            }
        }



        return differentiateChildren(e, target);
    }

    /**
     * Ternary node: child 0 holds the pattern, and child 1 is passed through rebuild with e as the
     * template.
     */
    @Override
    public Expr differentiate(TernaryExpr e, DiffTarget target) {

        Expr node = e.child(0);
        if (node instanceof Power) {

            Expr b = ((Composite) node).getRightmost();
            // As in the quad case, the Power rule fires only for a constant rightmost operand.
            if (b == target.expression && b.isConstant()){
                Expr exponentiatedObject = DiffHelpers.substitute(node, b);
                Expr rightObject = e.child(1);
                Expr product = builder.rebuild(e, exponentiatedObject, rightObject);

                product = builder.multiply(product, b);


                return product;
            }
        }
        if (node instanceof Sine) {
            Expr object = ((Composite) node).getRightmost();
            if (object == target.expression) {
                Expr exponentiatedObject = DiffHelpers.substitute(node, object);
                Expr rightObject = e.child(1);

                Expr matchingRebuild = builder.rebuild(e, exponentiatedObject, rightObject);
                // The second term pairs the bare target with a simplified child 1. The first term
                // keeps the original child 1.
                Expr missingRebuild = builder.rebuild(e, object, DiffHelpers.simplify(rightObject));

                Expr sum = builder.add(matchingRebuild, missingRebuild);
                return sum;
            }
        }

        if (node instanceof Cosine) {
            Expr object = ((Composite) node).getRightmost();
            if (object == target.expression) {
                Expr exponentiatedObject = DiffHelpers.substitute(node, object);
                Expr leftObject = e.child(1);

                Expr matchingRebuild = builder.rebuild(e, exponentiatedObject, leftObject);
                Expr missingRebuild = builder.rebuild(e, object, DiffHelpers.simplify(leftObject));

                // Mirrors the Sine branch but subtracts.
                Expr sum = builder.subtract(matchingRebuild, missingRebuild);
                return sum;
            }
        }

        return differentiateChildren(e,target);
    }

    /**
     * Rules run in this order: a Power left child with the target on the right; the left child as
     * target; the right child as target; a Power left child with a rightmost target; a Power right
     * child with a rightmost target. When both children are the target object, the rule at 139
     * wins.
     */
    @Override
    public Expr differentiate(Product left, DiffTarget target) {

        Expr node = left.child(0);

        if (node instanceof Power) {
            Expr node2 = left.child(1);
            if (node2 == target.expression) {
                Expr b = node.child(0);
                Expr the_e = node.child(1);
                Expr first = builder.multiply(b, the_e);
                Expr second = builder.divide(builder.constant(1.0), node2);

                return builder.multiply(first, second);
            }
        }

        if (node == target.expression) {
            Expr the_e = left.child(1);
            Expr one_over_t = builder.divide(builder.constant(1.0), the_e);

            Expr product = builder.multiply(one_over_t, node);
            return product;
        }

        // A left factor whose value is 1.0 is excluded here and falls through to the later rules.
        if (left.child(1) == target.expression && !node.equalsValue(1.0)) {
            Expr pcur = left.child(1);

            Expr over = builder.divide(builder.constant(1.0), pcur);
            Expr result = builder.multiply(node, over);

            return result;
        }

        // Here the right child is never the target, because the first Power branch would already
        // have returned.
        if (node instanceof Power) {
            Expr the_e = ((Composite) node).getRightmost();
            if (the_e == target.expression) {
                Expr node2 = left.child(1);
                Expr node3 = DiffHelpers.substitute(node, the_e);
                Expr multi = builder.rebuild(left, node3, node2);

                return builder.multiply(multi, the_e);
            }
        }
        if (left.child(1) instanceof Power) {
            Expr pcur = ((Composite) left.child(1)).getRightmost();
            if (pcur == target.expression) {
                // the reciprocal replaces the target expression
                Expr reciprocal = builder.divide(builder.constant(1.0), pcur);
                // This mutates the caller's DiffTarget. After this returns, target.expression is
                // the reciprocal, so any later identity match against the old target object fails.
                target.expression = reciprocal;

                Expr expBase = left.child(1);

                Expr ling = DiffHelpers.substitute(expBase, pcur);

                // The left child is divided by the substituted right child, and the reciprocal is
                // multiplied in afterwards.
                Expr zing = builder.divide(node, ling);

                Expr final_product = builder.multiply(zing, reciprocal);

                return final_product;
            }
        }

        return differentiateChildren(left,target);
    }

    /**
     * A nested quotient whose divisor is the target is tried before the plain left-child match.
     * With b as the target, (a / b) / c becomes (a / c) / b.
     */
    @Override
    public Expr differentiate(Quotient e, DiffTarget target) {
        Expr node = e.child(0);

        if (node instanceof Quotient) {
            Expr b = node.child(1);
            if (b == target.expression) {
                Expr a = node.child(0);
                Expr c = e.child(1);
                return builder.quotient(builder.quotient(a, c), b);
            }
        }

        if (node == target.expression) {

            Expr cgn = e.child(1);
            // The operands come back swapped: child 1 on top, the target below.
            return builder.quotient(cgn, node);
        }

        return differentiateChildren(e,target);
    }

    @Override
    public Expr differentiate(Difference e, DiffTarget target) {
        Expr node = e.child(0);

        if (node == target.expression) {
            Expr c = e.child(1);
            // The first factor uses a simplified node and c minus 1.0, while the final multiply
            // uses the original node.
            Expr first = builder.makeDifference(DiffHelpers.simplify(node), builder.subtract(c, builder.constant(1.0)));
            return builder.multiply(first, node);
        }

        if (node instanceof Power) {
            Expr av = ((Composite) node).getRightmost();
            if (av == target.expression) {
                Expr p = e.child(1);
                Expr product = builder.multiply(builder.makeDifference(DiffHelpers.substitute(node, av), p), builder.makeDifference(av, DiffHelpers.simplify(p)));
                return product;
            }
        }
        // The Sine and Cosine rules on the right child share one body and differ only in the
        // instanceof test.
        if (e.child(1) instanceof Sine) {
            Expr av = ((Composite) e.child(1)).getRightmost();
            if (av == target.expression) {
                Expr subTerm = builder.makeDifference(DiffHelpers.simplify(node), DiffHelpers.substitute(e.child(1), av));
                Expr mulTerm = builder.makeDifference(node, av);
                Expr product = builder.multiply(subTerm, mulTerm);
                return product;
            }
        }

        if (e.child(1) instanceof Cosine) {
            Expr av = ((Composite) e.child(1)).getRightmost();
            if (av == target.expression) {
                Expr subTerm = builder.makeDifference(DiffHelpers.simplify(node), DiffHelpers.substitute(e.child(1), av));
                Expr mulTerm = builder.makeDifference(node, av);
                Expr product = builder.multiply(subTerm, mulTerm);
                return product;
            }
        }

        return differentiateChildren(e,target);
    }

    /**
     * Child 1 is passed to logBase as the second argument. The Power rule needs a constant
     * rightmost operand.
     */
    @Override
    public Expr differentiate(Logarithm e, DiffTarget target) {

        Expr node = e.child(0);

        if (node instanceof Power) {
            Expr b = ((Composite) node).getRightmost();
            if (b == target.expression && b.isConstant()) {
                Expr node2 = e.child(1);

                Expr producar = builder.multiply(builder.logBase(DiffHelpers.substitute(node, b), node2), b);
                return producar;
            }
        }

        if (node instanceof Sine) {
            Expr t = ((Composite) node).getRightmost();
            if (t == target.expression) {
                Expr t1 = e.child(1);
                Expr subExpr = DiffHelpers.substitute(node, t);
                Expr left = builder.logBase(subExpr, t1);
                Expr right = builder.logBase(t, DiffHelpers.simplify(t1));
                Expr plus = builder.add(left, right);
                return plus;
            }
        }

        if (node instanceof Cosine) {
            Expr t = ((Composite) node).getRightmost();
            if (t == target.expression) {
                Expr t1 = e.child(1);
                Expr subExpr = DiffHelpers.substitute(node, t);
                Expr left = builder.logBase(subExpr, t1);
                Expr right = builder.logBase(t, DiffHelpers.simplify(t1));
                Expr plus = builder.subtract(left, right);
                return plus;
            }
        }

        return differentiateChildren(e,target);
    }

    /**
     * All three patterns test child 1 of the inner node, and child 0 is the one negated.
     */
    @Override
    public Expr differentiate(Negation e, DiffTarget target) {
        Expr node = e.child(0);

        if (node instanceof Power) {
            Expr cal = node.child(1);
            if (cal == target.expression) {
                Expr a = node.child(0);
                return builder.add((Expr) builder.negate(a), (Expr) builder.negate(cal));
            }
        }
        if (node instanceof Product) {
            Expr cal = node.child(1);
            if (cal == target.expression) {
                Expr a = node.child(0);
                return builder.subtract(builder.negate(a), builder.negate(cal));
            }
        }
        if (node instanceof Difference) {
            Expr cal = node.child(1);
            if (cal == target.expression) {
                Expr a = node.child(0);

                Expr rightTerm = builder.negate(a);

                return builder.multiply(rightTerm, cal);
            }
        }

        return differentiateChildren(e,target);
    }

    /**
     * Unlike most overloads, this one inspects child 1, the right operand. Child 0 is carried into
     * every rebuilt modulo.
     */
    @Override
    public Expr differentiate(Modulo e, DiffTarget target) {
        Expr node = e.child(1);

        if (node instanceof Power) {
            Expr b = node.child(1);
            if (b == target.expression) {
                Expr cha = e.child(0);
                Expr a = node.child(0);
                // The second modulo takes a simplified copy of child 0, and the first keeps the
                // original.
                return builder.add(builder.modulo(cha, a), builder.modulo(DiffHelpers.simplify(cha), b));
            }
        }
        if (node instanceof Product) {
            Expr b = node.child(1);
            if (b == target.expression) {
                Expr cha = e.child(0);
                Expr a = node.child(0);
                return builder.subtract(builder.modulo(cha, a), builder.modulo(DiffHelpers.simplify(cha), b));
            }
        }
        if (node instanceof Difference) {
            Expr b = node.child(1);
            if (b == target.expression) {
                Expr cha = e.child(0);
                Expr a = node.child(0);
                return builder.multiply(builder.modulo(cha, a), b);
            }
        }
        return differentiateChildren(e,target);
    }

    /**
     * Dispatch order: inner Power base, then inner Product base, then QuadExpr and Logarithm
     * exponents, then matches on the base (node) and the exponent (node2).
     */
    @Override
    public Expr differentiate(Power base, DiffTarget target) {

        Expr node = base.child(0);

        if (node instanceof Power) {
            Expr h = base.child(1);
            if (h instanceof Product) {
                Expr l = h.child(0);
                // A Power as the product's first factor is tested before the general product rule
                // at 372, since both need node.child(1) to be the target.
                if (l instanceof Power && node.child(1) == target.expression) {
                    Expr b = node.child(0);
                    Expr a = ((Composite) l).getLeftmost();
                    Expr c = h.child(1);
                    // target.expression is the same object as node.child(1) here, by the test
                    // above.
                    return builder.multiply(b, builder.divide(builder.multiply(builder.multiply(target.expression, a), DiffHelpers.substitute(l, a)), c));
                }
            }
            if (h instanceof Product && node.child(1) == target.expression) {
                Expr b = node.child(0);
                Expr a = h.child(0);
                Expr c = h.child(1);
                return builder.multiply(b, builder.divide(builder.multiply(target.expression, a), c));
            }

            Expr g = node.child(1);
            // Reached only when h is not a Product, because a Product exponent with this same
            // match already returned at 376.
            if (g == target.expression) {
                Expr n = node.child(0);
                return builder.multiply(builder.multiply(n, h), g);
            }


        }
        if (node instanceof Product) {

            Expr h = base.child(1);
            if (h instanceof Product) {

                Expr bcc = node.child(1);

                // The leading factor must have value 1.0. The cast in rebuild relies on h being a
                // Product, as checked at 390.
                if (bcc == target.expression && node.child(0).equalsValue(1.0)) {
                    Expr a = h.child(0);
                    Expr t = h.child(1);
                    Expr bt = builder.multiply(bcc, t);
                    Expr sonicBoom = builder.rebuild((Product) h, a, bt);
                    return sonicBoom;
                }
            }

            Expr bb = node.child(1);
            // The same 1.0 test is applied to any exponent. It runs before the general match at
            // 408, so the 1.0 case keeps the form without the extra factor.
            if (bb == target.expression && node.child(0).equalsValue(1.0)) {
                Expr sicarraRebuild = builder.rebuild((Product) node, h, bb);
                return sicarraRebuild;
            }
            if (bb == target.expression) {
                Expr a = node.child(0);
                Expr rebuildProduct = builder.rebuild((Product) node, h, bb);
                Expr shonuff = builder.multiply(a, rebuildProduct);
                return shonuff;
            }
            // Reached only when bb is not the target. The rebuilt product gets constant 1.0 as its
            // first operand.
            if (h == target.expression) {
                Expr a = node.child(0);
                Expr rebuildProduct = builder.rebuild((Product) node, builder.constant(1.0), h);

                Expr shaman = builder.multiply(builder.divide(a, bb), rebuildProduct);
                return shaman;
            }
        }
        Expr a = base.child(1);
        if (a instanceof QuadExpr) {
            // For a QuadExpr exponent, the rule for a Power in slot 2 is tried first, then a
            // constant-base rule for anything in slot 2.
            if (node == target.expression) {
                Expr alpha = a.child(2);
                if (alpha instanceof Power) {
                    Expr b = a.child(0);
                    Expr c = a.child(1);
                    Expr e = a.child(3);
                    Expr de = builder.multiply(node, DiffHelpers.multiply(alpha));
                    Expr ovo = builder.rebuildQuad(b, c, DiffHelpers.multiply(alpha, de), e);
                    return ovo;
                }
            }
            // A constant target base reaches this rule only when slot 2 is not a Power.
            if (node == target.expression && node.isConstant()) {
                Expr b = a.child(0);
                Expr c = a.child(1);
                Expr d = a.child(2);
                Expr f = a.child(3);
                Expr mulNode = builder.multiply(node, d);
                Expr secondArg = DiffHelpers.substitute(mulNode);
                Expr summoner = builder.rebuildQuad(b, c, secondArg, f);

                return summoner;
            }
        }
        if (a instanceof Logarithm) {
            if (node == target.expression) {
                Expr alph = a.child(0);
                if (alph instanceof Power) {
                    Expr p = a.child(1);
                    Expr second = builder.multiply(node, DiffHelpers.multiply(alph));
                    Expr logComplete = builder.logBase(DiffHelpers.multiply(alph, second), p);
                    return logComplete;
                }
            }
            // Same split as the QuadExpr case: constant bases land here only when child 0 of the
            // logarithm is not a Power.
            if (node == target.expression && node.isConstant()) {
                Expr b = a.child(0);
                Expr c = a.child(1);
                Expr d = DiffHelpers.substitute(builder.multiply(node, b));
                Expr threeHundredTwoNine = builder.logBase(d, c);
                return threeHundredTwoNine;
            }
        }
        Expr node2 = a;
        if (node == target.expression) {

            Expr summary = builder.multiply(node2, node);
            return summary;

        }
        if (node instanceof Power) {
            Expr b = ((Composite) node).getRightmost();
            if (b == target.expression) {
                Expr c = DiffHelpers.substitute(node, b);
                Expr d = builder.multiply(c, node2);
                Expr e = builder.multiply(d, b);
                return e;
            }
        }
        if (node2 instanceof Power) {
            if (node == target.expression) {
                Expr g = node2.child(0);
                Expr n = builder.multiply(node, node2.child(1));
                Expr sinny = builder.multiply(g, n);

                return sinny;
            }
        }

        if (node2 instanceof Product) {
            Expr bva = node2.child(0);
            if (bva instanceof Power && node == target.expression) {
                Expr j = ((Composite) bva).getLeftmost();
                Expr bfa = node2.child(1);
                Expr bzza = builder.multiply(target.expression, j);
                Expr kin = DiffHelpers.substitute(bva, j);
                Expr seond = builder.multiply(bzza, kin);
                return builder.divide(seond, bfa);
            }
            if (node == target.expression) {
                Expr acraft = node2.child(0);
                Expr fighter = node2.child(1);
                Expr avro = builder.multiply(node, acraft);
                Expr star = builder.divide(avro, fighter);
                return star;
            }
        }
        if (node2 instanceof Negation) {
            if (node == target.expression) {
                Expr mool = node2.child(0);
                Expr tcha = builder.makeDifference(mool, node);
                return builder.negate(tcha);
            }
        }
        if (node2 instanceof Modulo) {
            if (node == target.expression) {
                Expr yonko = node2.child(0);
                Expr buggati = node2.child(1);
                Expr mercedes = builder.makeDifference(buggati, node);
                return builder.modulo(yonko, mercedes);
            }
        }
        return differentiateChildren(base,target);
    }

    /**
     * A nested subtraction whose right operand is the target is reordered: (a - y) - x becomes (a
     * - x) - y.
     */
    @Override
    public Expr differentiate(Subtraction e, DiffTarget target) {
        Expr node = e.child(0);
        if (node instanceof Subtraction) {
            Expr y = node.child(1);
            if (y == target.expression) {
                Expr a = node.child(0);
                Expr x = e.child(1);
                Expr subby = builder.minus(a, x);
                Expr subby2 = builder.minus(subby, y);

                return subby2;
            }
        }
        if (node == target.expression) {
            Expr b = e.child(1);
            // The operands come back swapped, with child 1 first.
            Expr derivative = builder.minus(b, node);
            return derivative;
        }
        return differentiateChildren(e,target);
    }

    /**
     * Same shape as the ternary overload: the Power rule needs a constant rightmost operand, and
     * Cosine subtracts where Sine adds.
     */
    @Override
    public Expr differentiate(Tangent e, DiffTarget target) {
        Expr node = e.child(0);

        if (node instanceof Power) {
            Expr t = ((Composite) node).getRightmost();
            if (t == target.expression && t.isConstant()) {
                Expr simpleDiff = e.child(1);
                Expr z = DiffHelpers.substitute(node, t);
                Expr taz = builder.rebuild(e, z, simpleDiff);

                Expr taz2 = builder.multiply(taz, t);

                return taz2;
            }
        }
        if (node instanceof Sine) {
            Expr t = ((Composite) node).getRightmost();
            if (t == target.expression) {
                Expr simpleDiff = e.child(1);
                Expr sinDiff = DiffHelpers.substitute(node, t);
                Expr firstTerm = builder.rebuild(e, sinDiff, simpleDiff);

                Expr secondTerm = builder.rebuild(e, t, DiffHelpers.simplify(simpleDiff));

                return builder.add(firstTerm, secondTerm);
            }
        }
        if (node instanceof Cosine) {
            Expr t = ((Composite) node).getRightmost();
            if (t == target.expression) {
                Expr simpleDiff = e.child(1);
                Expr sinDiff = DiffHelpers.substitute(node, t);
                Expr firstTerm = builder.rebuild(e, sinDiff, simpleDiff);

                Expr secondTerm = builder.rebuild(e, t, DiffHelpers.simplify(simpleDiff));

                return builder.subtract(firstTerm, secondTerm);
            }
        }

        return differentiateChildren(e, target);
    }

    @Override
    public Expr differentiate(LayoutTask e, DiffTarget target) {
        Expr node = e.child(0);
        if (node == target.expression) {
            Expr b = e.child(1);
            return builder.add((Expr) builder.reciprocal(b), node);
        }
        return differentiateChildren(e,target);
    }

    /**
     * Fires only when slot 2 is a Power whose child 1 is the target and the bounds in slots 3 and
     * 4 match.
     */
    @Override
    public Expr differentiate(Integral e, DiffTarget target) {
        Expr j = e.child(2);

        if (j instanceof Power) {
            Expr y = j.child(1);
            if (y == target.expression) {
                Expr upper = e.child(3);
                Expr lower = e.child(4);
                // matches compares the bounds by structure. This is the one test in this overload
                // that is not based on reference identity.
                if (upper.matches(lower)) {
                    Expr a = e.child(0);
                    Expr b = e.child(1);
                    Expr g = j.child(0);
                    // Only the lower bound is passed, since the test above made it match the upper
                    // one.
                    Expr tx = builder.makeIntegral(a, b, g, lower);

                    // These reassignments come after tx is built, so tx keeps the original a, b
                    // and lower, and only dist gets simplified copies.
                    a = DiffHelpers.simplify(a);
                    b = DiffHelpers.simplify(b);
                    lower = DiffHelpers.simplify(lower);
                    Expr dist = builder.makeIntegral(a, b, y, lower);
                    return builder.multiply(tx, dist);

                }
            }
        }

        return differentiateChildren(e,target);
    }

    /**
     * Child 0 holds the pattern and child 1 is the other side. Each rule rebuilds e with two new
     * sides.
     */
    @Override
    public Expr differentiate(Comparison e, DiffTarget target) {
        Expr k = e.child(0);

        if (k instanceof Product) {
            Expr l = k.child(1);
            if (l == target.expression) {
                Expr h = k.child(0);
                Expr first = e.child(1);
                return builder.rebuild(e, h, builder.multiply(l, first));
            }
            if (l instanceof Power) {
                Expr bcc = ((Composite) l).getRightmost();
                if (bcc == target.expression) {
                    Expr ab = k.child(0);
                    Expr qbc = builder.rebuild((Product) k, ab, DiffHelpers.substitute(l, bcc));
                    Expr yq = builder.multiply(bcc, DiffHelpers.simplify(ab));
                    return builder.rebuild(e, qbc, yq);
                }
            }
        }
        if (k instanceof Difference) {
            Expr bbb = k.child(0);
            if (bbb == target.expression) {
                Expr hj = k.child(1);
                Expr d = e.child(1);

                Expr bcc = builder.makeDifference(bbb, builder.subtract(hj, builder.constant(1.0)));
                Expr dystopia = builder.divide(d, DiffHelpers.simplify(bbb));
                return builder.rebuild(e, bcc, dystopia);
            }
        }

        // The direct match on child 0 runs after the Product and Difference patterns and before
        // Sine, Cosine and Power.
        if (k == target.expression) {

            Expr z = e.child(1);
            Expr cvv = builder.add((Expr) builder.negateOf(k), z);

            // The rebuilt comparison has constant 0.0 as its left side.
            return builder.rebuild(e, builder.constant(0.0), cvv);
        }
        if (k instanceof Sine) {
            Expr bvc = ((Composite) k).getRightmost();
            if (bvc == target.expression) {
                Expr z = e.child(1);
                Expr ds = DiffHelpers.substitute(k, bvc);
                Expr cvv = builder.add((Expr) builder.negateOf(bvc), z);
                return builder.rebuild(e, ds, cvv);
            }

        }

        if (k instanceof Cosine) {
            Expr bvc = ((Composite) k).getRightmost();
            if (bvc == target.expression) {
                Expr z = e.child(1);
                Expr ds = DiffHelpers.substitute(k, bvc);
                // Here bvc is added as is, while the Sine branch adds negateOf(bvc).
                Expr cvv = builder.add(bvc, z);
                return builder.rebuild(e, ds, cvv);
            }

        }

        if (k instanceof Power) {
            Expr bbc = ((Composite) k).getRightmost();
            if (bbc == target.expression) {
                Expr z = e.child(1);
                Expr ba = DiffHelpers.substitute(k, bbc);
                Expr cvx = builder.divide(z, bbc);
                return builder.rebuild(e, ba, cvx);

            }
        }
        return differentiateChildren(e,target);
    }

    /**
     * The direct match comes before the nested square-root pattern. Both results are built with
     * combine.
     */
    @Override
    public Expr differentiate(SquareRoot e, DiffTarget target) {
        Expr node = e.child(0);

        if (node == target.expression) {
            Expr scalar = e.child(1);
            return builder.combine(scalar, node);
        }

        if (node instanceof SquareRoot) {
            Expr b = node.child(1);
            if (b == target.expression){
                Expr subRoot = node.child(0);
                Expr scalar = e.child(1);

                Expr factorTerm = builder.combine(subRoot, scalar);
                Expr finishedProduct = builder.combine(factorTerm, b);

                return finishedProduct;
            }
        }

        return differentiateChildren(e, target);
    }

    /**
     * Tried in order: a nested Minus, an Exponent, then the direct match. The first two put the
     * target last: (a - b) - c becomes (a - c) - b.
     */
    @Override
    public Expr differentiate(Minus e, DiffTarget target) {
        Expr node = e.child(0);

        if (node instanceof Minus) {
            Expr b = node.child(1);
            if (b == target.expression) {
                Expr a = node.child(0);
                Expr c = e.child(1);
                Expr diff1 = builder.difference(a, c);
                return builder.difference(diff1, b);
            }
        }
        if (node instanceof Exponent) {
            Expr b = node.child(1);
            if (b == target.expression) {
                Expr a = node.child(0);
                Expr c = e.child(1);
                return builder.difference(builder.power(a, c), b);
            }
        }

        if (node == target.expression) {
            Expr c = e.child(1);

            return builder.difference(c, node);
        }

        return differentiateChildren(e,target);
    }

    /**
     * Child 0 patterns (ConstantFactor, LayoutTask, Sine, Cosine) are all tried before the direct
     * match on child 0.
     */
    @Override
    public Expr differentiate(Cosine e, DiffTarget target) {



        Expr node = e.child(0);
        if (node instanceof ConstantFactor) {
            Expr x = node.child(0);
            if (x == target.expression) {
                Expr c  = e.child(1);
                return builder.subtract(builder.negateOf(c), x);
            }
        }

        if (node instanceof LayoutTask) {
            Expr b = node.child(1);
            if (b == target.expression) {
                Expr a = node.child(0);
                Expr c = e.child(1);

                Expr aac = builder.add(a, c);
                Expr scaled = builder.scale(aac, b);
                return scaled;
            }
        }

        if (node instanceof Sine) {
            Expr b = node.child(1);
            if (b == target.expression) {
                Expr a = node.child(0);
                Expr c = e.child(1);

                Expr subby = builder.subtract(a, c);
                Expr added = builder.add(subby, b);
                return added;
            }
        }
        if (node instanceof Cosine) {
            Expr b = node.child(1);
            if (b == target.expression) {
                Expr a = node.child(0);
                Expr c = e.child(1);

                Expr subby = builder.subtract(a, c);
                Expr diffed = builder.subtract(subby, b);
                return diffed;
            }
        }

        if (node == target.expression) {
            Expr c = e.child(1);
            return builder.add((Expr)builder.negateOf(c), node);
        }

        if (e.child(1) instanceof Sine && node == target.expression) {

            Expr yg = e.child(1);
            Expr r = yg.child(0);
            Expr t = yg.child(1);
            Expr tx = builder.subtract(node, t);

            return builder.add((Expr)builder.negateOf(r), tx);
        }


        return differentiateChildren(e,target);

    }

    /**
     * Fires only for a Power in slot 2 whose child 1 is the target and is constant, with matching
     * bounds in slots 3 and 4. The result is multiplied by that exponent.
     */
    @Override
    public Expr differentiate(Summation e, DiffTarget target) {
        Expr node = e.child(2);

        if (node instanceof Power) {
            Expr b = node.child(1);
            if (b == target.expression) {
                Expr upper = e.child(3);
                Expr lower = e.child(4);
                if (upper.matches(lower) && b.isConstant()) {
                    Expr a = e.child(0);
                    Expr b1 = e.child(1);
                    Expr g = node.child(0);
                    Expr tx = builder.makeSummation(a, b1, g, lower);
                    return builder.multiply(tx, b);

                }
            }
        }


        return differentiateChildren(e,target);
    }

    /**
     * Needs a Power in child 0 and a Vector in child 1. Child 2 is carried into both rebuilt
     * terms.
     */
    @Override
    public Expr differentiate(DotProduct e, DiffTarget target) {
        Expr node = e.child(0);

        if (node instanceof Power) {
            Expr b = e.child(1);

            if (b instanceof Vector) {
                Expr y = ((Composite)node).getRightmost();
                if (y == target.expression) {

                    Expr bbx = b.child(0);
                    Expr bbz = b.child(1);

                    Expr firstSubTerm= DiffHelpers.substitute(node, y);
                    Expr qqz = e.child(2);

                    // The cast requires makeTerm to return a VectorTerm here. Any other type
                    // throws ClassCastException.
                    VectorTerm first = (VectorTerm) builder.makeTerm(b.child(0), b.child(1), builder.constant(1.0));
                    // The first term uses the original vector children and child 2. The second
                    // term uses simplified copies.
                    Expr secondTerm = builder.rebuild(firstSubTerm, first, e.child(2));

                    Expr newbby = DiffHelpers.simplify(bbx);
                    Expr newbbx = DiffHelpers.simplify(bbz);

                    VectorTerm secondFirst = (VectorTerm) builder.makeTerm(newbby, newbbx, builder.constant(1.0));
                    Expr qqz2 = DiffHelpers.simplify(qqz);

                    // getRightmost returns the same object as y here, by the test at 864.
                    Expr secondSecond = builder.rebuild(((Composite) node).getRightmost(), secondFirst, qqz2);

                    return builder.multiply(secondTerm, secondSecond);
                }

            }
        }

        return differentiateChildren(e,target);
    }

    @Override
    public Expr differentiate(AbsoluteValue e, DiffTarget target) {
        Expr k = e.child(0);

        // A constant target is returned as is.
        if (k == target.expression && DiffHelpers.isConstant(k)) {
            return k;
        }
        // Both Power rules test child 1. The constant case comes first, so the rule at 907 only
        // ever sees a non-constant exponent.
        if (k instanceof Power) {
            Expr b = k.child(1);
            if (b == target.expression &&  DiffHelpers.isConstant(b)) {
                Expr a = k.child(0);
                Expr d = builder.sign(a);
                return builder.multiply(d, b);
            }
        }
        if (k instanceof Power) {
            Expr b = k.child(1);
            if (b == target.expression) {
                Expr a = k.child(0);
                Expr d = builder.sign(a);
                Expr store = builder.sign(b);
                return builder.multiply(d, store);
            }
        }


        return differentiateChildren(e,target);
    }

    @Override
    public Expr differentiate(Sine e, DiffTarget target) {

        Expr j = e.child(0);

        if (j instanceof ConstantFactor) {
            Expr x = j.child(0);
            if (x == target.expression) {
                Expr cc = e.child(1);
                return builder.subtract(cc, x);
            }
        }

        if (j instanceof LayoutTask) {
            Expr b = j.child(1);
            if (b == target.expression) {
                Expr a = j.child(0);
                Expr c = e.child(1);
                Expr d = builder.add(a, c);

                return builder.scale(d, b);
            }
        }

        if (j instanceof Sine) {
            Expr b = j.child(1);
            if (b == target.expression) {
                Expr a = j.child(0);
                Expr c = e.child(1);
                Expr d = builder.add(a, c);
                return builder.add(d, b);
            }
        }
        if (j instanceof Cosine) {
            Expr b = j.child(1);
            if (b == target.expression) {
                Expr a = j.child(0);
                Expr c = e.child(1);
                Expr d = builder.add(a, c);
                return builder.subtract(d, b);
            }
        }
        if (j == target.expression) {
            Expr c = e.child(1);
            return builder.add(c, j);
        }
        Expr c = e.child(1);
        if (c instanceof Sine && j == target.expression) {
            Expr a = c.child(0);
            Expr b = c.child(1);
            return builder.add(a, builder.add(j, b));
        }
        if (c instanceof Cosine && j == target.expression) {
            Expr a = c.child(0);
            Expr b = c.child(1);
            return builder.add(a, builder.subtract(j, b));
        }



        return differentiateChildren(e,target);
    }

    /**
     * A nested addition whose right operand is the target is reordered: (a + b) + c becomes (a +
     * c) + b.
     */
    @Override
    public Expr differentiate(Addition e, DiffTarget target) {
        Expr node = e.child(0);

        if (node instanceof Addition) {
            Expr b = node.child(1);
            if (b == target.expression) {
                Expr a = node.child(0);
                Expr c = e.child(1);
                Expr sum = builder.sum(a, c);
                return builder.sum(sum, b);

            }
        }
        if (node == target.expression) {
            Expr c = e.child(1);
            // The operands come back swapped, with child 1 first.
            Expr sum = builder.sum(c, node);
            return sum;
        }
        return differentiateChildren(e,target);

    }

    /**
     * A generic composite has no pattern of its own and only has its children rewritten.
     */
    @Override
    public Expr differentiate(Composite composite, DiffTarget target) {
        return differentiateChildren(composite,target);
    }

    @Override
    public Expr differentiate(Constant constant, DiffTarget target) {
        // A constant goes through the same path. If it has no children, it comes back unchanged.
        return differentiateChildren(constant,target);
    }

}
