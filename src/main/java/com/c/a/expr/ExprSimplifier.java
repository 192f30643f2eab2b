package com.c.a.expr;

/**
 * Each visit applies at most one rewrite, keyed on the node that is the very same object (==) as
 * holder.expression; structurally equal copies never match. Most rules move that node to the front
 * or outermost left of the result. A rule that fires returns a newly built node. Otherwise the
 * same instance comes back, with at most one child replaced.
 */
public class ExprSimplifier implements ForwardVisitor {
  ExprFactory factory = ExprFactory.getInstance();

  @Override public Expr visit(LogicalAnd expr, ExpressionHolder holder) {
    // The nested case is tested first because the plain reorder below would also match it.
    // Swapping the order would turn (x + y) + z into z + (x + y) instead of pulling z down next to
    // x.
    if (expr.child(0) instanceof LogicalAnd
        && expr.child(1) == holder.expression) {
      // (x + y) + z = (x + z) + y
      Expr x = expr.child(0).child(0);
      Expr y = expr.child(0).child(1);
      Expr z = expr.child(1);
      return factory.logicalAnd(factory.logicalAnd(x, z), y);
    } else if (expr.child(1) == holder.expression) {
      // Reorder, put ref first:
      // x + y = y + x
      return factory.logicalAnd(expr.child(1), expr.child(0));
    } else {
      return simplifyChildren(expr, holder);
    }
  }

  @Override public Expr visit(Summation expr, ExpressionHolder holder) {
    // sum(a, b, k * _c, _x) -> k * sum(a, b, _c, _x)
    if (expr.child(2) instanceof Product) {
      // Only a constant leftmost factor is pulled outside the sum. Without isConstant() a term
      // depending on the summation variable could be moved out.
      Expr k = ((BinaryExpr) expr.child(2)).getLeftmost();
      if (k == holder.expression && k.isConstant()) {
        Expr a = expr.child(0);
        Expr b = expr.child(1);
        Expr _x = expr.child(3);
        return factory.product(
            k,
            factory.sumExpr2Unit(a, b, ExprOps.substitute(expr.child(2), k), _x));
      }
    }
    return simplifyChildren(expr, holder);
  }

  @Override public Expr visit(Antiderivative expr, ExpressionHolder holder) {
    // lb(k * _c, _x) = k * lb(_c, _x)
    if (expr.child(0) instanceof Product) {
      Expr k = ((BinaryExpr) expr.child(0)).getLeftmost();
      // Restricted to constants so that a factor varying with _x is never moved outside the
      // antiderivative.
      if (k == holder.expression && k.isConstant()) {
        Expr _x = expr.child(1);
        return factory.product(k, factory.reconfigure(expr, ExprOps.substitute(expr.child(0), k), _x));
      }
    }

    // lb(_u + _v, _x) = lb(_u, _x) + lb(_v, _x)
    if (expr.child(0) instanceof AdditionNode) {
      Expr u = ((BinaryExpr) expr.child(0)).getLeftmost();
      if (u == holder.expression) {
        // The second half is given ExprOps.simplify of the variable rather than expr.child(1)
        // itself. Since simplifyChildren replaces children in place, one node placed in both
        // halves would be changed in both.
        return factory.addition(
            factory.reconfigure(expr, u, expr.child(1)),
            factory.reconfigure(expr, ExprOps.substitute(expr.child(0), u),
                         ExprOps.simplify(expr.child(1))));
      }
    }

    // lb(_u - _v, _x) = lb(_u, _x) - lb(_v, _x)
    if (expr.child(0) instanceof Subtraction) {
      Expr u = ((BinaryExpr) expr.child(0)).getLeftmost();
      if (u == holder.expression) {
        return factory.subtraction(
            factory.reconfigure(expr, u, expr.child(1)),
            factory.reconfigure(expr, ExprOps.substitute(expr.child(0), u),
                         ExprOps.simplify(expr.child(1))));
      }
    }

    return simplifyChildren(expr, holder);
  }

  @Override public Expr visit(LogicalOr expr, ExpressionHolder holder) {
    // (X || Y) || Z = (X || Z) || Y
    if (expr.child(0) instanceof LogicalOr
        && expr.child(1) == holder.expression) {
      Expr x = expr.child(0).child(0);
      Expr y = expr.child(0).child(1);
      Expr z = expr.child(1);
      return factory.logicalOr(factory.logicalOr(x, z), y);
    } else if (expr.child(1) == holder.expression) {
      // Reorder, put ref first:
      // X || Y = Y || X
      return factory.logicalOr(expr.child(1), expr.child(0));
    } else {
      return simplifyChildren(expr, holder);
    }
  }

  @Override public Expr visit(AbsoluteValue expr, ExpressionHolder holder) {
    // abs(k) = k
    if (expr.child(0) == holder.expression && ExprOps.isNonNegative(expr.child(0))) {
      return expr.child(0);
    }

    // abs(k * _a) = k * abs(_a)
    if (expr.child(0) instanceof Product
        && expr.child(0).child(0) == holder.expression
        && ExprOps.isNonNegative(expr.child(0).child(0))) {
      Expr k = expr.child(0).child(0);
      Expr _a = expr.child(0).child(1);
      return factory.product(k, factory.absoluteValue(_a));
    }

    //abs(_x * _y) = abs(_x) * abs(_y)
    if (expr.child(0) instanceof Product
        && expr.child(0).child(0) == holder.expression)
    {
      Expr x = expr.child(0).child(0);
      Expr y = expr.child(0).child(1);
      return factory.product(factory.absoluteValue(x), factory.absoluteValue(y));
    }
    return simplifyChildren(expr, holder);
  }

  @Override public Expr visit(Integral expr, ExpressionHolder holder) {
    // int(a, b, _u + _v, _x) = int(a, b, _u, _x) + int(a, b, _v, _x)
    if (expr.child(2) instanceof AdditionNode) {
      BinaryExpr sum = (BinaryExpr) expr.child(2);
      Expr u = sum.getLeftmost();
      // The first integral reuses the original bounds and variable nodes. The second receives
      // ExprOps.simplify results so that the two halves do not hold the same child objects.
      if (u == holder.expression) {
        return factory.addition(
            factory.integral(
                expr.child(0),
                expr.child(1),
                holder.expression,
                expr.child(3)),
            factory.integral(
                ExprOps.simplify(expr.child(0)),
                ExprOps.simplify(expr.child(1)),
                ExprOps.substitute(sum, u),
                ExprOps.simplify(expr.child(3))));
      }
    }

    // int(a, b, _u - _v, _x) = int(a, b, _u, _x) - int(a, b, _v, _x)
    if (expr.child(2) instanceof Subtraction) {
      BinaryExpr sub = (BinaryExpr) expr.child(2);
      Expr u = sub.getLeftmost();
      if (u == holder.expression) {
        return factory.subtraction(
            factory.integral(
                expr.child(0),
                expr.child(1),
                u,
                expr.child(3)),
            factory.integral(
                ExprOps.simplify(expr.child(0)),
                ExprOps.simplify(expr.child(1)),
                ExprOps.substitute(sub, u),
                ExprOps.simplify(expr.child(3))));
      }
    }

    // int(a, b, k * _u, _x) = k * int(a, b, _u, _x)
    if (expr.child(2) instanceof Product) {
      BinaryExpr product = (BinaryExpr) expr.child(2);
      Expr k = product.getLeftmost();
      // isConstant() keeps a factor that depends on the integration variable inside the integral.
      if (k == holder.expression && k.isConstant()) {
        return factory.product(k,
            factory.integral(
              expr.child(0),
              expr.child(1),
              ExprOps.substitute(product, k),
              expr.child(3)));
      }
    }
    return simplifyChildren(expr, holder);
  }

  @Override public Expr visit(Inequality expr, ExpressionHolder holder) {
    // (X < Y) < Z = (X < Z) < Y
    if (expr.child(0) instanceof Inequality
        && expr.child(1) == holder.expression) {
      Expr x = expr.child(0).child(0);
      Expr y = expr.child(0).child(1);
      Expr z = expr.child(1);
      return factory.xor(factory.xor(x, z), y);
    } else if (expr.child(1) == holder.expression) {
      // Reorder, put ref first:
      // X < Y = Y < X
      return factory.xor(expr.child(1), expr.child(0));
    } else {
      return simplifyChildren(expr, holder);
    }
  }

  /**
   * Three shapes are checked before the bare case at the end, because a op t also matches whenever
   * either nested case does.
   */
  @Override public Expr visit(AdditiveOp expr, ExpressionHolder holder) {
    // (p + a) op t -> (p op t) + a
    if (expr.child(0) instanceof AdditionNode
        && expr.child(1) == holder.expression) {
      Expr p = expr.child(0).child(0);
      Expr a = expr.child(0).child(1);
      return factory.addition(factory.additiveOp(p, expr.child(1)), a);
    }

    // (p - a) op t -> (p op t) - a
    if (expr.child(0) instanceof Subtraction
        && expr.child(1) == holder.expression) {
      Expr p = expr.child(0).child(0);
      Expr a = expr.child(0).child(1);
      return factory.subtraction(factory.additiveOp(p, expr.child(1)), a);
    }

    // a op t -> (op t) + a
    if (expr.child(1) == holder.expression) {
      // The cast is needed because plusMinus is used here as an Expr operand of addition.
      return factory.addition((Expr) factory.plusMinus(expr.child(1)), expr.child(0));
    }
    return simplifyChildren(expr, holder);
  }

  @Override public Expr visit(ProductExpr3 expr, ExpressionHolder holder) {
    // prod(a, b, _u * _v, _x) = prod(a, b, _u, _x) * prod(a, b, _v, _x)
    if (expr.child(2) instanceof Product) {
      BinaryExpr product = (BinaryExpr) expr.child(2);
      Expr u = product.getLeftmost();
      // Same sharing rule as the integral split: the second factor gets ExprOps.simplify results
      // for the bounds and variable rather than the originals.
      if (u == holder.expression) {
        return factory.product(
            factory.productExpr3(
                expr.child(0),
                expr.child(1),
                u,
                expr.child(3)),
            factory.productExpr3(
                ExprOps.simplify(expr.child(0)),
                ExprOps.simplify(expr.child(1)),
                ExprOps.substitute(product, u),
                ExprOps.simplify(expr.child(3))));
      }
    }
    return simplifyChildren(expr, holder);
  }

  @Override public Expr visit(SetIntersection expr, ExpressionHolder holder) {
    if (expr.child(0) instanceof SetIntersection
        && expr.child(1) == holder.expression) {
      Expr x = expr.child(0).child(0);
      Expr y = expr.child(0).child(1);
      Expr z = expr.child(1);
      return factory.intersection(factory.intersection(x, z), y);
    } else if (expr.child(1) == holder.expression) {
      return factory.intersection(expr.child(1), expr.child(0));
    } else {
      return simplifyChildren(expr, holder);
    }
  }

  @Override public Expr visit(SetUnion expr, ExpressionHolder holder) {
    if (expr.child(0) instanceof SetUnion
        && expr.child(1) == holder.expression) {
      Expr x = expr.child(0).child(0);
      Expr y = expr.child(0).child(1);
      Expr z = expr.child(1);
      return factory.union(factory.union(x, z), y);
    } else if (expr.child(0) instanceof SetDifference
        && expr.child(1) == holder.expression) {
      Expr x = expr.child(0).child(0);
      Expr y = expr.child(0).child(1);
      Expr z = expr.child(1);
      return factory.difference(factory.union(x, z), factory.difference(y, ExprOps.simplify(z)));
    } else if (expr.child(1) == holder.expression) {
      return factory.union(expr.child(1), expr.child(0));
    } else {
      return simplifyChildren(expr, holder);
    }
  }

  @Override public Expr visit(Subtraction expr, ExpressionHolder holder) {
    // (u op t) - v -> (u - v) op t
    if (expr.child(0) instanceof AdditiveOp
        && expr.child(0).child(1) == holder.expression) {

      return factory.additiveOp(
          factory.subtraction(expr.child(0).child(0), expr.child(1)),
          expr.child(0).child(1));
    }
    // (u + v) - t -> (u - t) + v
    if (expr.child(0) instanceof AdditionNode
        && expr.child(1) == holder.expression) {
      return factory.addition(factory.subtraction(expr.child(0).child(0),
                                             expr.child(1)),
                                            expr.child(0).child(1));
    }
    // (u - v) - t -> (u - t) - v
    if (expr.child(0) instanceof Subtraction
        && expr.child(1) == holder.expression) {

      return factory.subtraction(factory.subtraction(expr.child(0).child(0), expr.child(1)),
                                expr.child(0).child(1));
    }

    // a - t -> (-t) + a
    if (expr.child(1) == holder.expression) {
      // For example, 5 - t becomes (-t) + 5. The cast is needed because negation is used as
      // an Expr operand.
      return factory.addition((Expr) factory.negation(expr.child(1)), expr.child(0));
    }

    // a - (t + v) -> (-t) + (a - v)
    if (expr.child(1) instanceof AdditionNode
        && expr.child(1).child(0) == holder.expression) {

      return factory.addition((Expr) factory.negation(expr.child(1).child(0)),
        (Expr) factory.subtraction(expr.child(0), expr.child(1).child(1)));
    }
    // a - (t - v) -> (-t) + (a + v)
    if (expr.child(1) instanceof Subtraction
        && expr.child(1).child(0) == holder.expression){
      return factory.addition((Expr) factory.negation(expr.child(1).child(0)),
                                       (Expr) factory.addition(expr.child(0), expr.child(1).child(1)));
    }

    return simplifyChildren(expr, holder);
  }

  @Override public Expr visit(Product expr, ExpressionHolder holder) {
    // (a * (b / c)) * t = a * ((b * t) / c)
    if (expr.child(0) instanceof Product
        && expr.child(0).child(1) instanceof Fraction
        && expr.child(1) == holder.expression) {
      Expr a = expr.child(0).child(0);
      Expr b = expr.child(0).child(1).child(0);
      Expr c = expr.child(0).child(1).child(1);
      Expr t = expr.child(1);
      return factory.product(a,
          factory.divide(factory.product(b, t), c));
    }

    // (a * b) * t = (a * t) * b
    if (expr.child(0) instanceof Product
        && expr.child(1) == holder.expression) {
      Expr a = expr.child(0).child(0);
      Expr b = expr.child(0).child(1);
      return factory.product(factory.product(a, expr.child(1)), b);
    }

    // (a / b) * (1 / t) = a / (b * t)
    if (expr.child(0) instanceof Fraction
        && expr.child(1) instanceof Fraction
        && expr.child(1).child(1) == holder.expression
        && expr.child(1).child(0).equalsValue(1.0)) {
      Expr a = expr.child(0).child(0);
      Expr b = expr.child(0).child(1);
      Expr t = expr.child(1).child(1);
      return factory.fractionLike((Fraction)expr.child(1), a, factory.product(b, t));
    }

    // (a / b) * t = (a * t) / b
    if (expr.child(0) instanceof Fraction
        && expr.child(1) == holder.expression) {
      Expr a = expr.child(0).child(0);
      Expr b = expr.child(0).child(1);
      return factory.fractionLike((Fraction)expr.child(0), factory.product(a, expr.child(1)), b);
    }

    // ln(a) * t = ln(a ^ t)
    if (expr.child(0) instanceof NaturalLog
        && expr.child(1) == holder.expression) {
      Expr a = expr.child(0).child(0);
      return factory.naturalLog(factory.powerExpr(a, expr.child(1)));
    }

    // log(a, b) * t = log(a, b ^ t)
    if (expr.child(0) instanceof Logarithm
        && expr.child(1) == holder.expression) {
      Expr a = expr.child(0).child(0);
      Expr b = expr.child(0).child(1);
      return factory.logarithm(a, factory.powerExpr(b, expr.child(1)));
    }

    // int(c, n, d, _x) * k = int(c, n, d * k, _x)
    if (expr.child(0) instanceof Integral
        && expr.child(1) == holder.expression
        && expr.child(1).isConstant()) {
      return factory.integral(
          expr.child(0).child(0),
          expr.child(0).child(1),
          factory.product(expr.child(0).child(2), expr.child(1)),
          expr.child(0).child(3));
    }

    // ii(x, y) * k = ii(x * k, y)
    if (expr.child(0) instanceof Integral2
        && expr.child(1) == holder.expression
        && expr.child(1).isConstant()) {
      return factory.integral2(
          factory.product(
              expr.child(0).child(0),
              expr.child(1)),
          expr.child(0).child(1));
    }

    // The plain reorder is tried before the nested right-hand patterns, so those run only when
    // expr.child(1) is not the reference itself.
    if (expr.child(1) == holder.expression) {
      // Reorder, put ref first:
      // a * t = t * a
      return factory.product(expr.child(1), expr.child(0));

    } else if (expr.child(1) instanceof Product
               && expr.child(1).child(0) == holder.expression) {
      // t * (a * b) = a * (t * b)
      Expr a = expr.child(1).child(0);
      Expr b = expr.child(1).child(1);
      Expr t = expr.child(0);
      return factory.product(a, factory.product(t, b));

    } else if (expr.child(1) instanceof Product
               && expr.child(1).child(0) instanceof Fraction
               && expr.child(1).child(1) instanceof Fraction
               && expr.child(1).child(1).child(1) == holder.expression) {
      // e * ((a / b) * (c / t)) = (e * (a / (b * t))) * c
      Expr a = expr.child(1).child(0).child(0);
      Expr b = expr.child(1).child(0).child(1);
      Expr c = expr.child(1).child(1).child(0);
      return factory.product(
          factory.product(expr.child(0),
                          factory.divide(a,
                                           factory.product(b,
                                                           holder.expression))),
          c);

    } else if (expr.child(1) instanceof Fraction
               && expr.child(1).child(1) == holder.expression
               && expr.child(1).child(0).equalsValue(1.0)) {
      // a * (1 / t) = a / t
      return factory.fractionLike((Fraction)expr.child(1), expr.child(0), holder.expression);

    } else if (expr.child(1) instanceof Fraction
               && expr.child(1).child(1) == holder.expression) {
      // a * (b / t) = (a / t) * b
      Expr b = expr.child(1).child(0);
      return factory.product(factory.fractionLike((Fraction)expr.child(1), expr.child(0), holder.expression), b);

    } else {
      return simplifyChildren(expr, holder);
    }
  }

  @Override public Expr visit(Parenthesized expr, ExpressionHolder holder) {
    // p(x * y, (a, b), t) = p(x, (a, b, 1), t) * p(y, (a, b, 1), t)
    if (expr.child(0) instanceof Product
        && expr.child(1) instanceof SeriesExpr) {
      Expr x = ((BinaryExpr) expr.child(0)).getLeftmost();
      // Both new terms get a vector with 1.0 as its third entry. The second one is built from
      // ExprOps.simplify results so it does not share nodes with the first.
      if (x == holder.expression) {
        Expr a = expr.child(1).child(0);
        Expr b = expr.child(1).child(1);
        Expr t = expr.child(2);
        return factory.product(
            factory.parenthesized(((BinaryExpr) expr.child(0)).getLeftmost(),
              (ExprContainer)factory.series(
                  expr.child(1).child(0),
                  expr.child(1).child(1),
                  factory.makeConstant(1.0)),
            expr.child(2)),
            factory.parenthesized(ExprOps.substitute(expr.child(0), x),
                         (ExprContainer)factory.series(
                             ExprOps.simplify(a),
                             ExprOps.simplify(b),
                             factory.makeConstant(1.0)),
                         ExprOps.simplify(t)));
      }
    }
    return simplifyChildren(expr, holder);
  }

  @Override public Expr visit(TrigFunction expr, ExpressionHolder holder) {
    return simplifyChildren(expr, holder);
  }

  @Override public Expr visit(PartialDerivative expr, ExpressionHolder holder) {
    // pd(k * _y, _x) -> k * pd(_y, _x)
    if (expr.child(0) instanceof Product) {
      Expr k = ((BinaryExpr) expr.child(0)).getLeftmost();
      // As with the other operators, only a constant factor is moved outside the derivative.
      if (k == holder.expression && k.isConstant()) {
        Expr varRef = expr.child(1);
        Expr _y = expr.child(0);
        return factory.product(k, factory.partialWith(expr, ExprOps.substitute(_y, k), varRef));
      }
    }

    // pd(_u + _v, _x) -> pd(_u, _x) + pd(_v, _x)
    if (expr.child(0) instanceof AdditionNode) {
      Expr u = ((BinaryExpr) expr.child(0)).getLeftmost();
      if (u == holder.expression) {
        return factory.addition(
            factory.partialWith(expr, u, expr.child(1)),
            factory.partialWith(expr, ExprOps.substitute(expr.child(0), u),
                         ExprOps.simplify(expr.child(1))));
      }
    }

    // pd(_u - _v, _x) -> pd(_u, _x) - pd(_v, _x)
    if (expr.child(0) instanceof Subtraction) {
      Expr u = ((BinaryExpr) expr.child(0)).getLeftmost();
      if (u == holder.expression) {
        return factory.subtraction(
            factory.partialWith(expr, u, expr.child(1)),
            factory.partialWith(expr, ExprOps.substitute(expr.child(0), u),
                         ExprOps.simplify(expr.child(1))));
      }
    }

    return simplifyChildren(expr, holder);
  }

  /**
   * Every rule here moves part of the right side onto the left and keeps the relation from expr.
   * For example, 5 op 3 becomes (5 - 3) op 0.
   */
  @Override public Expr visit(RelationalExpr expr, ExpressionHolder holder) {
    // a op b = a - b op 0
    if (expr.child(1) == holder.expression) {
      return factory.comparisonLike(expr, factory.subtraction(expr.child(0), expr.child(1)), factory.makeConstant(0.0));
    }

    // a op (b + c) = a - b op c
    if (expr.child(1) instanceof AdditionNode) {
      Expr b = ((BinaryExpr) expr.child(1)).getLeftmost();
      if (b == holder.expression) {
        return factory.comparisonLike(expr, factory.subtraction(expr.child(0), b), ExprOps.substitute(expr.child(1), b));
      }
    }

    // a op (b - c) = a - b op (the rest of b - c)
    if (expr.child(1) instanceof Subtraction) {
      Expr b = ((BinaryExpr) expr.child(1)).getLeftmost();
      if (b == holder.expression) {
        return factory.comparisonLike(expr, factory.subtraction(expr.child(0), b), ExprOps.substitute(expr.child(1), b));
      }
    }

    // a op (t * b) = a / t op b
    if (expr.child(1) instanceof Product) {
      // For example, a op (2 * b) becomes (a / 2) op b.
      Expr t = ((BinaryExpr) expr.child(1)).getLeftmost();
      // Dividing by 1/b multiplies by b: a op (1/b * c) becomes (a * b) op c.
      if (t == holder.expression && t instanceof Fraction && t.child(0).equalsValue(1.0)) {
        return factory.comparisonLike(expr, factory.product(expr.child(0), t.child(1)), ExprOps.substitute(expr.child(1), t));
      }
      if (t == holder.expression) {
        return factory.comparisonLike(expr, factory.divide(expr.child(0), t), ExprOps.substitute(expr.child(1), t));
      }
    }

    // a op (t / b) = a / t op (1 / b)
    if (expr.child(1) instanceof Fraction
        && expr.child(1).child(0) == holder.expression) {
      return factory.comparisonLike(expr, factory.divide(expr.child(0), expr.child(1).child(0)), factory.divide(factory.makeConstant(1.0), expr.child(1).child(1)));
    }

    // a op pow(t, c) = a / t op pow(t, c - 1)
    if (expr.child(1) instanceof PowerExpression
        && expr.child(1).child(0) == holder.expression) {
      // For example, a op pow(t, 3) becomes (a / t) op pow(t, 3 - 1). The second t comes from
      // ExprOps.simplify so the original t node appears only once.
      return factory.comparisonLike(expr, factory.divide(expr.child(0), expr.child(1).child(0)), factory.powerExpr(ExprOps.simplify(expr.child(1).child(0)), factory.subtraction(expr.child(1).child(1), factory.makeConstant(1.0))));
    }

    return simplifyChildren(expr, holder);
  }

  @Override public Expr visit(Integral2 expr, ExpressionHolder holder) {
    // ii(_u + _v, _a) = ii(_u, _a) + ii(_v, _a)
    if (expr.child(0) instanceof AdditionNode) {
      // The first half takes holder.expression directly. Since u == holder.expression here, this
      // is the same node as u.
      Expr u = ((BinaryExpr) expr.child(0)).getLeftmost();
      if (u == holder.expression) {
        return factory.addition(
            factory.integral2(holder.expression, expr.child(1)),
            factory.integral2(ExprOps.substitute(expr.child(0), u),
                          ExprOps.simplify(expr.child(1))));
      }
    }

    // ii(_u - _v, _a) = ii(_u, _a) - ii(_v, _a)
    if (expr.child(0) instanceof Subtraction) {
      Expr u = ((BinaryExpr) expr.child(0)).getLeftmost();
      if (u == holder.expression) {
        return factory.subtraction(
            factory.integral2(u, expr.child(1)),
            factory.integral2(ExprOps.substitute(expr.child(0), u),
                          ExprOps.simplify(expr.child(1))));
      }
    }

    // ii(k * x, a) = k * ii(x, a)
    if (expr.child(0) instanceof Product) {
      Expr k = ((BinaryExpr) expr.child(0)).getLeftmost();
      if (k == holder.expression && k.isConstant()) {
        return factory.product(k,
                               factory.integral2(ExprOps.substitute(
                              expr.child(0), k),
                    expr.child(1))
            );
      }
    }
    return simplifyChildren(expr, holder);
  }

  @Override public Expr visit(AdditionNode expr, ExpressionHolder holder) {
    // (op a) + b = b op a
    if (expr.child(0) instanceof NegationOp
        && expr.child(1) == holder.expression) {
      Expr a = expr.child(0).child(0);
      return factory.additiveOp(expr.child(1), a);
    }

    // ( x + y ) + b = ( x + b ) + y
    if (expr.child(0) instanceof AdditionNode
        && expr.child(1) == holder.expression) {
      Expr x = expr.child(0).child(0);
      Expr y = expr.child(0).child(1);
      return factory.addition(factory.addition(x, expr.child(1)), y);
    }

    // ( x - y ) + b = ( x + b ) - y
    if (expr.child(0) instanceof Subtraction
        && expr.child(1) == holder.expression) {
      Expr x = expr.child(0).child(0);
      Expr y = expr.child(0).child(1);
      return factory.subtraction(factory.addition(x, expr.child(1)), y);
    }

    // Reorder, put ref first:
    // a + x = x + a
    if (expr.child(1) == holder.expression) {
      return factory.addition(holder.expression, expr.child(0));
    }

    // a + ( x + b ) = x + ( a + b )
    if (expr.child(1) instanceof AdditionNode
        && expr.child(1).child(0) == holder.expression) {
      Expr a = expr.child(0);
      Expr x = expr.child(1).child(0);
      Expr y = expr.child(1).child(1);
      return factory.addition(x, factory.addition(a, y));
    }

    // a + ( x - b ) = x + ( a - b )
    if (expr.child(1) instanceof Subtraction
        && expr.child(1).child(0) == holder.expression) {
      Expr a = expr.child(0);
      Expr x = expr.child(1).child(0);
      Expr y = expr.child(1).child(1);
      return factory.addition(x, factory.subtraction(a, y));
    }

    return simplifyChildren(expr, holder);
  }

  @Override public Expr visit(BinaryExpr expr, ExpressionHolder holder) {
    return simplifyChildren(expr, holder);
  }

  @Override public Expr visit(Fraction expr, ExpressionHolder holder) {
    // The product-numerator cases come first. The reference-in-numerator rule below would
    // otherwise also fire on them.
    if (expr.child(0) instanceof Product) {
      if (expr.child(1) == holder.expression) {
        // (a * b) / c = (1 / c) * (a * b)
        Expr a = expr.child(0).child(0);
        Expr b = expr.child(0).child(1);
        Expr c = expr.child(1);
        return factory.product(
            factory.divide(factory.makeConstant(1.0), c),
            factory.product(a, b));
      } else if (expr.child(1) instanceof Product) {
        Expr c = ((BinaryExpr) expr.child(1)).getLeftmost();
        if (c == holder.expression) {
          // (a * b) / (c * d) = (1 / c) * ((a * b) / d)
          Expr a = expr.child(0).child(0);
          Expr b = expr.child(0).child(1);
          return factory.product(factory.divide(factory.makeConstant(1.0), c), factory.divide(factory.product(a, b), ExprOps.substitute(expr.child(1), c)));
        }
      }
    }

    // For example, 6 / 3 with 6 as the reference becomes 6 * (1 / 3).
    if (expr.child(0) == holder.expression) {
      // Reorder, put ref first:
      // a / b = a * (1 / b)
      Expr a = expr.child(0);
      Expr b = expr.child(1);

      return factory.product(a, factory.divide(factory.makeConstant(1.0), b));

    }

    if (expr.child(1) instanceof Product) {
      Expr a = ((BinaryExpr) expr.child(1)).getLeftmost();
      if (a == holder.expression) {
        // b / (a * e) = (1 / a) * (b / e)
        return factory.product(factory.fractionLike(expr, factory.makeConstant(1.0), a), factory.fractionLike(expr, expr.child(0), ExprOps.substitute(expr.child(1), a)));
      }
    }

    // The numerator-is-one guard stops a loop. Without it, 1 / x would become (1 / x) * 1, whose
    // inner 1 / x matches again on every pass.
    if (expr.child(1) == holder.expression
        && !expr.child(0).equalsValue(1.0)) {
      // Reorder, put ref first:
      // b / x = (1 / x) * b
      return factory.product(factory.divide(factory.makeConstant(1.0), expr.child(1)), expr.child(0));

    }

    if (expr.child(0) instanceof Product) {
      Expr a = ((BinaryExpr) expr.child(0)).getLeftmost();
      if (a == holder.expression) {
        // (a * b) / t = a * (b / t)
        return factory.product(a, factory.fractionLike(expr, ExprOps.substitute(expr.child(0), a), expr.child(1)));
      }
    }

    return simplifyChildren(expr, holder);
  }

  @Override public Expr visit(NaturalLog expr, ExpressionHolder holder) {
    // Only the leading operand of the product or fraction is checked against the reference,
    // because that is the operand being split off.
    if (expr.child(0) instanceof Product
        && expr.child(0).child(0) == holder.expression) {
      // ln(a * b) = ln(a) + ln(b)
      return factory.addition((Expr)factory.naturalLog(expr.child(0).child(0)), (Expr)factory.naturalLog(expr.child(0).child(1)));
    } else if (expr.child(0) instanceof Fraction
               && expr.child(0).child(0) == holder.expression) {
      // ln(a / b) = ln(a) - ln(b)
      return factory.subtraction(factory.naturalLog(expr.child(0).child(0)), factory.naturalLog(expr.child(0).child(1)));
    } else if (expr.child(0) instanceof PowerExpression
               && expr.child(0).child(1) == holder.expression) {
      // ln(a^x) = x * ln(a)
      return factory.product(expr.child(0).child(1), factory.naturalLog(expr.child(0).child(0)));
    } else {
      return simplifyChildren(expr, holder);
    }
  }

  @Override public Expr visit(Logarithm expr, ExpressionHolder holder) {
    if (expr.child(1) instanceof Product
        && expr.child(1).child(0) == holder.expression) {
      // log(c, a * b) = log(c, a) + log(c, b)
      Expr c = expr.child(0);
      // The second logarithm gets ExprOps.simplify(c) so the two results do not share the base
      // node.
      return factory.addition(factory.logarithm(c, expr.child(1).child(0)), factory.logarithm(ExprOps.simplify(c), expr.child(1).child(1)));
    } else if (expr.child(1) instanceof Fraction
               && expr.child(1).child(0) == holder.expression) {
      // log(c, a / b) = log(c, a) - log(c, b)
      Expr c = expr.child(0);
      return factory.subtraction(factory.logarithm(c, expr.child(1).child(0)), factory.logarithm(ExprOps.simplify(c), expr.child(1).child(1)));
    } else if (expr.child(1) instanceof PowerExpression
               && expr.child(1).child(1) == holder.expression) {
      // log(c, a^x) = x * log(c, a)
      return factory.product(expr.child(1).child(1), factory.logarithm(expr.child(0), expr.child(1).child(0)));
    } else {
      return simplifyChildren(expr, holder);
    }
  }

  @Override public Expr visit(PowerExpression expr, ExpressionHolder holder) {
    // For example, x ^ 3 becomes x * x ^ (3 - 1). The second x comes from ExprOps.simplify so
    // the original x node is not used twice.
    if (expr.child(0) == holder.expression) {
      // x ^ p = x * x ^ (p - 1)
      Expr x = expr.child(0);
      Expr p = expr.child(1);
      return factory.product(x,
          factory.powerExpr(ExprOps.simplify(x),
              factory.subtraction(p, factory.makeConstant(1.0))));
    }
    if (expr.child(0) instanceof Product) {
      Expr a = ((BinaryExpr) expr.child(0)).getLeftmost();
      if (a == holder.expression) {
        // (a * x) ^ p = a ^ p * x ^ p
        Expr p = expr.child(1);
        return factory.product(factory.powerExpr(a, p),
            factory.powerExpr(ExprOps.substitute(expr.child(0), a), ExprOps.simplify(p)));
      }
    }
    if (expr.child(1) instanceof AdditionNode) {
      // For example, x ^ (a + b) becomes (x ^ a) * (x ^ b). The base appears twice, once as the
      // original node and once simplified.
      Expr a = ((BinaryExpr) expr.child(1)).getLeftmost();
      if (a == holder.expression) {
        // x ^ (a + b) = (x ^ a) * (x ^ b)
        return factory.product(factory.powerExpr(ExprOps.simplify(expr.child(0)), a), factory.powerExpr(expr.child(0), ExprOps.substitute(expr.child(1), a)));
      }
    }
    if (expr.child(1) instanceof Subtraction) {
      Expr a = ((BinaryExpr) expr.child(1)).getLeftmost();
      if (a == holder.expression) {
        return factory.product(factory.powerExpr(ExprOps.simplify(expr.child(0)), a), factory.powerExpr(expr.child(0), ExprOps.substitute(expr.child(1), a)));
      }
    }
    return simplifyChildren(expr, holder);
  }

  /** Rewrites the first child of `expr` that changes under the holder, then stops. */
  private Expr simplifyChildren(Expr expr, ExpressionHolder holder) {
    // Children are tried from left to right, and the loop stops at the first one that changes. As
    // a result, each call makes at most one rewrite anywhere in the subtree.
    for (int i = 0; i < expr.childCount(); ++i) {
      Expr child = expr.child(i);
      Expr newExpr = child.replaceRef(holder);
      // A change is detected by reference, not by value. A visitor that returns an equal but new
      // node still counts as a change.
      if (child != newExpr) {
          expr.setChild(i, newExpr);
          break;
      }
    }
    // Returns the same instance even when a child was replaced, so callers cannot tell from the
    // return value alone whether something below changed.
    return expr;
  }
}
