/*
 * Base class for two-operand expression nodes, which hold mutable public left and right operands
 * and an operator wrapper op. It lays out and draws the three parts from left to right, and it
 * combines child properties such as constancy, realness and shape. It also provides the structural
 * rewrites that subclasses share: isolating an operand in resolve, rotating same-precedence chains
 * in withSign, distributing one node over another through combineWith and a ResultAccumulator, and
 * adding parentheses in expandAll and toString. Copies and combinations create a fresh node of the
 * runtime class by reflection, falling back to an AdditionNode if that fails.
 */
package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;

public abstract class BinaryExpr extends Expr implements Derivable {

  public Expr left;
  public Expr right;
  /**
   * The operator symbol is laid out and drawn between the operands, and it is copied by both
   * copy() and combine().
   */
  public LayoutWrapper op;

  public double evaluateWith(double leftVal, double rightVal) {
    // This applies the operator to two plain numbers by building a clone over constant operands
    // and taking its value. A new tree is built on every call unless a subclass overrides this
    // method.
    return factory.cloneComposite(this, factory.signedConstant(leftVal), factory.signedConstant(rightVal)).value();
  }

  @Override
  public void layout(Renderer output, Position position) {
    // The same Position object is passed to all three parts in turn, so each part advances it past
    // itself. The width is the sum of the three widths, and the extents above and below are the
    // largest of the three.
    bounds.left = position.line;
    bounds.baseline = position.column;
    left.layout(output, position);
    op.layout(output, position);
    right.layout(output, position);
    bounds.width = left.bounds.width + op.bounds.width + right.bounds.width;
    bounds.above = Math.max(op.bounds.above, Math.max(left.bounds.above, right.bounds.above));
    bounds.below = Math.max(op.bounds.below, Math.max(left.bounds.below, right.bounds.below));
  }

  @Override
  public void moveBy(int bottom, int lineSpacing) {
    // The operator moves along with both operands, because its bounds were placed separately
    // during layout.
    bounds.left += bottom;
    bounds.baseline += lineSpacing;
    left.moveBy(bottom, lineSpacing);
    right.moveBy(bottom, lineSpacing);
    op.moveBy(bottom, lineSpacing);

  }

  @Override
  public Expr replaceNode(ExpressionHolder holder) {
    return printer.visit(this, holder);
  }

  @Override
  public Expr replaceRef(ExpressionHolder holder) {
    return defaults.visit(this, holder);
  }

  @Override
  public void draw(Renderer output) {
    left.draw(output);
    op.draw(output);
    right.draw(output);
  }

  @Override
  public Expr derive() {
    // Returning this node is the default that multiply in AdditionNode2 and swapChildren pass
    // their results through.
    return this;
  }

  @Override
  public boolean isConstant() {
    return left.isConstant() && right.isConstant();
  }

  public Expr attach(BinaryExpr operand) {
    // An operand child that is a BinaryVisitor reacts first, with the left child checked before
    // the right. Then the operand is removed from this node's children through removeFrom.
    if (operand.left instanceof BinaryVisitor) {
      ((BinaryVisitor) operand.left).visitThird(operand);
    } else if (operand.right instanceof BinaryVisitor) {
      ((BinaryVisitor) operand.right).visitFourth(operand);
    }
    return removeFrom(operand);
  }

  @Override
  public Expr evaluate() {
    // Both operands are evaluated first. In eval mode, a node that is real and constant collapses
    // to a single signed constant of its value. Otherwise, a clone over the evaluated operands is
    // expanded.
    Expr leftResult = left.evaluate();
    Expr rightResult = right.evaluate();
    if (evalMode == EvalMode.eval && isReal() && isConstant()) {
      return factory.signedConstant(value());
    }
    return factory.cloneComposite(this, leftResult, rightResult).expand();
  }

  @Override
  public Expr child(int position) {
    // Every position other than 0, including negative ones, selects the right operand. setChild
    // follows the same rule.
    switch (position) {
      case 0:
        return left;
      default:
        return right;
    }
  }

  @Override
  public void setChild(int position, Expr child) {
    switch (position) {
      case 0:
        left = child;
        break;
      default:
        right = child;
    }
  }

  @Override
  protected Expr resolve(Expr operand, ExprEntry expr) {
    // This detaches operand, returning what remains and recording in expr the inverse operation
    // type and the term it applies to. For example, isolating the left of a - b returns -b, with
    // expr holding Subtraction and a. Identity is tested with ==, so only that exact instance
    // counts. Otherwise the search recurses into whichever child contains the operand, left first.
    Expr result = this;
    if (left == operand) {
      // The class tests run in order, so a class that passes more than one test takes the first
      // branch. When none match, the result stays this node and expr is left unset.
      if (this instanceof AdditionNode) {
        expr.type = Subtraction.class;
        expr.expr = left;
        result = right;
      } else if (this instanceof Subtraction) {
        expr.type = Subtraction.class;
        expr.expr = left;
        return factory.negation(right);
      } else if (this instanceof Product) {
        expr.type = FractionLayout.class;
        expr.expr = left;
        result = right;
      } else if (this instanceof Fraction) {
        expr.type = FractionLayout.class;
        expr.expr = left;
        // For a fraction a/b with a isolated, the node itself becomes 1/b and is returned.
        left = factory.makeConstant(1.0);
      } else if (this instanceof AdditiveOp) {
        expr.type = Subtraction.class;
        expr.expr = left;
        return factory.negation(right);
      }
    } else if (right == operand) {
      if (this instanceof AdditionNode) {
        expr.type = Subtraction.class;
        expr.expr = right;
        result = left;
      } else if (this instanceof Subtraction) {
        expr.type = AdditionNode.class;
        expr.expr = right;
        result = left;
      } else if (this instanceof Product) {
        expr.type = FractionLayout.class;
        expr.expr = right;
        result = left;
      } else if (this instanceof Fraction) {
        expr.type = Product.class;
        expr.expr = right;
        result = left;
      } else if (this instanceof AdditiveOp) {
        expr.type = AdditionNode.class;
        expr.expr = factory.negation(right);
        result = left;
      }
    } else if (left.containsSub(operand)) {
      left = left.resolve(operand, expr);
    } else if (right.containsSub(operand)) {
      right = right.resolve(operand, expr);
    }
    return result;
  }

  @Override
  public Expr removeFrom(Expr parent) {
    // When parent is a different non-null node, the call only recurses into both operands. Called
    // with itself or null, it normalises this node: a BinaryVisitor child decides the result, left
    // first. Otherwise a binary child that needs parentheses and can combine with this node is
    // distributed through combineWith. Anything else is returned unchanged.
    Expr result = this;
    if (parent != this && parent != null) {
      left = left.removeFrom(parent);
      right = right.removeFrom(parent);
    } else if (left instanceof BinaryVisitor) {
      result = ((BinaryVisitor) left).visitSecond(this);
    } else if (right instanceof BinaryVisitor) {
      result = ((BinaryVisitor) right).visitFirst(this);
    } else if (left instanceof BinaryExpr
        && left.needsParens()
        && left.canCombineWith(this)) {
      result = combineWith(left, right, this, left.getBinding());
    } else if (right instanceof BinaryExpr
        && right.needsParens()
        && right.canCombineWith(this)) {
      result = combineWith(left, right, this, right.getBinding());
    }
    return result;
  }

  @Override
  public boolean isReal() {
    return left.isReal() && right.isReal();
  }

  @Override
  public ValueShape getShape() {
    ValueShape leftShape = left.getShape();
    ValueShape rightShape = right.getShape();
    // The operand whose shape is declared later in ValueShape wins.
    return ValueShape.values()[Math.max(leftShape.ordinal(), rightShape.ordinal())];
  }

  @Override
  public boolean isStructurallyConstant() {
    return left.isStructurallyConstant() && right.isStructurallyConstant();
  }

  @Override
  public int childCount() {
    return 2;
  }

  public Expr getRightmost() {
    // This follows right children while they share this node's precedence and returns the first
    // operand outside that chain. For a + (b + c), it returns c. Any child with equal precedence
    // is cast to BinaryExpr.
    return right.precedence() == precedence() ?
        ((BinaryExpr) right).getRightmost() : right;
  }

  public Expr getLeftmost() {
    return left.precedence() == precedence() ?
        ((BinaryExpr) left).getLeftmost() : left;
  }

  public LayoutWrapper getLeftOperator() {
    // This returns the operator of the deepest node in the same-precedence left chain, which is
    // the first operator shown in that chain.
    return left.precedence() == precedence() ?
        ((BinaryExpr) left).getLeftOperator() : op;
  }

  public LayoutWrapper getRightOperator() {
    return right.precedence() == precedence() ?
        ((BinaryExpr) right).getRightOperator() : op;
  }

  public Expr combine(Expr l, Expr r) {
    // This builds a new node of this node's runtime class over l and r, using a copy of op. It
    // falls back to an AdditionNode if reflective construction fails.
    BinaryExpr n;
    try {
      n = (BinaryExpr) Class.forName(getClass().getName()).newInstance();
    } catch (ClassNotFoundException | InstantiationException | IllegalAccessException ignored) {
      n = new AdditionNode();
    }
    return ExprFactory.initComposite((LayoutWrapper) op.copy(), l, r, n);
  }

  public boolean containsLeft(Expr operand) {
    // This tests by identity, not by matches, whether operand is the left child of any node along
    // the same-precedence left chain.
    if (left.precedence() == precedence()) {
      return left == operand || ((BinaryExpr) left).containsLeft(operand);
    } else {
      return left == operand;
    }
  }

  public boolean containsRight(Expr operand) {
    if (right.precedence() == precedence()) {
      return right == operand || ((BinaryExpr) right).containsRight(operand);
    } else {
      return right == operand;
    }
  }

  // Rotates the tree left while the right child binds at least as loosely as this node.
  @Override
  public Expr withSign(boolean sign) {
    Expr result;
    // The right child becomes the new root, and its former left child becomes this node's right,
    // so a op (b op2 c) turns into (a op b) op2 c. With sign false only one rotation happens.
    if (right instanceof BinaryExpr && right.precedence().ordinal() >= precedence().ordinal()) {
      result = (BinaryExpr) right;
      right = ((BinaryExpr) result).left;
      ((BinaryExpr) result).left = this;
      if (sign) {
        result = ((BinaryExpr) result).withSign(sign);
      }
    } else {
      result = this;
    }
    return result;
  }

  @Override
  protected ExprNode getBinding() {
    // Each call returns a fresh accumulator whose owner and root are this node, so separate
    // combineWith runs never share results.
    return new ResultAccumulator(this, this);
  }

  protected Expr combineWith(
      Expr left,
      Expr right,
      BinaryExpr factory,
      ExprNode owner) {
    // The factory parameter is the node whose combine builds each pair, and owner.setExpr joins
    // the pairs with its root's operator. The parameters left and right shadow the fields.
    // Whichever side compares higher than the owner's precedence is kept whole while the other is
    // split into children; if neither is higher, both are split and every pair is combined. A
    // combinable BinaryExpr child is split further by recursion. From removeFrom, (a + b) * c with
    // c ranking above the sum yields a*c, then a*c + b*c.
    if (left.precedence().compareTo(owner.getPrecedence()) > 0) {
      // A right side with no children is combined directly, and the owner is bypassed.
      if (right.childCount() == 0) {
        return factory.combine(left, right);
      }
      for (int i = 0; i < right.childCount(); i++) {
        Expr rightChild = owner.replaceChild(right, i);
        if (rightChild instanceof BinaryExpr && ((BinaryExpr) rightChild).canCombineWith(factory)) {
          combineWith(left, rightChild, factory, owner);
        } else {
          owner.setExpr(factory.combine(left.copy(), rightChild));
        }
      }
    } else if (right.precedence().compareTo(owner.getPrecedence()) > 0) {
      for (int i = 0; i < left.childCount(); i++) {
        Expr leftChild = owner.replaceChild(left, i);
        if (leftChild instanceof BinaryExpr && ((BinaryExpr) leftChild).canCombineWith(factory)) {
          combineWith(leftChild, right, factory, owner);
        } else {
          owner.setExpr(factory.combine(leftChild, right.copy()));
        }
      }
    } else {
      for (int i = 0; i < left.childCount(); i++) {
        Expr leftChild = owner.replaceChild(left, i);
        if (leftChild instanceof BinaryExpr && ((BinaryExpr) leftChild).canCombineWith(factory)) {
          combineWith(leftChild, right, factory, owner);
        } else {
          for (int j = 0; j < right.childCount(); j++) {
            Expr rightChild = owner.replaceChild(right, j);
            if (rightChild instanceof BinaryExpr && ((BinaryExpr) rightChild).canCombineWith(factory)) {
              combineWith(leftChild, rightChild.copy(), factory, owner);
            } else {
              owner.setExpr(factory.combine(leftChild.copy(), rightChild.copy()));
            }
          }
        }
      }
    }
    return owner.getExpr();
  }

  @Override
  public String toString() {
    StringBuilder result = new StringBuilder();
    // Left gets brackets when its precedence compares below this node's, or when it or its right
    // child is an IterativeOperator. Right gets brackets unless its precedence compares strictly
    // above, so the c - d in a - (c - d) keeps its brackets. Under exponent precedence, a Fraction
    // on the right is always bracketed.
    if (left.precedence().compareTo(precedence()) >= 0
        && !(left instanceof IterativeOperator)
        && (!(left instanceof BinaryExpr) || !(((BinaryExpr) left).right instanceof IterativeOperator))) {
      result.append(left.toString());
    } else {
      result.append("(");
      result.append(left.toString());
      result.append(")");
    }
    result.append(op.toString());
    if (right.precedence().compareTo(precedence()) > 0
        && (precedence() != Precedence.exponent || !(right instanceof Fraction))) {
      result.append(right.toString());
    } else {
      result.append("(");
      result.append(right.toString());
      result.append(")");
    }
    return result.toString();
  }

  @Override
  public boolean matches(Expr expression) {
    // Equality is structural: the same runtime class with matching operands in the same order, so
    // a + b does not match b + a. op is not compared.
    return expression != null
        && getClass() == expression.getClass()
        && left.matches(((BinaryExpr) expression).left)
        && right.matches(((BinaryExpr) expression).right);
  }

  @Override
  public Expr substituted() {
    BinaryExpr result = this;
    Expr leftResult = left.substituted();
    Expr rightResult = right.substituted();
    // A copy is made only when an operand has changed, tested by identity, so an unchanged tree
    // comes back as the same instance.
    if (leftResult != left || rightResult != right) {
      result = (BinaryExpr) copy();
      result.left = leftResult;
      result.right = rightResult;
    }
    return result;
  }

  protected Expr swapChildren() {
    Expr tmp = left;
    left = right;
    right = tmp;
    return derive();
  }

  @Override
  public Expr expandAll() {
    // A left operand whose precedence compares lower is wrapped in parentheses. On the right,
    // equal precedence is wrapped as well. Rational operands are never wrapped.
    if (left.precedence().compareTo(precedence()) < 0 && !left.isRational()) {
      left = factory.parentheses(left.expandAll());
    } else {
      left = left.expandAll();
    }
    if (right.precedence().compareTo(precedence()) <= 0 && !right.isRational()) {
      right = factory.parentheses(right.expandAll());
    } else {
      right = right.expandAll();
    }
    return this;
  }

  @Override
  public Expr copy() {
    BinaryExpr inner;
    try {
      // A blank node of the runtime class is created reflectively. If it is a Visitor, it first
      // transforms itself from this node, and then it receives copies of op and both operands.
      inner = (BinaryExpr) Class.forName(getClass().getName()).newInstance();
    } catch (ClassNotFoundException | InstantiationException | IllegalAccessException ignored) {
      inner = new AdditionNode();
    }
    if (inner instanceof Visitor) {
      inner = (BinaryExpr) ((Visitor) inner).transform(this);
    }
    return ExprFactory.initComposite((LayoutWrapper) copyOf(op),
        copyOf(left),
        copyOf(right),
        inner);
  }
}
