/*
 * Defines the abstract base of an expression tree in which each node exposes its children through
 * childCount, child and setChild, and many defaults here simply recurse over them. Subclasses
 * override only where a node behaves differently. replace, substitute, replaceSubtree, transform
 * and the holder-based rewrites change children in place through setChild. They return the node
 * that should stand in the parent's slot, so callers must store that result. Layout fills each
 * node's bounds from a shared, mutable Position, and moveBy, containsPoint and substituteIn later
 * read those bounds. New nodes come from the shared static factory, and the static modes and
 * helper objects are shared by every expression.
 */
package com.c.a.expr;

import com.book.core.IntPair;
import com.book.core.Position;
import com.cymero.expr.Renderer;
import java.math.BigDecimal;
import java.util.HashSet;

public abstract class Expr implements Layoutable {
   /**
    * The one factory used to build the nodes that divide, evaluate, multiply, divideBy, toFraction
    * and bindConstant create.
    */
   public static ExprFactory factory = ExprFactory.getInstance();
   /**
    * Static and mutable, so a change applies to every expression at once.
    */
   public static EvalMode evalMode = EvalMode.symbolic;
   public static boolean debug = false;
   public static PowerVisitor simplifier = new PowerVisitor();
   /**
    * simplifyMode, resolver, defaults and printer get their values in the static block below,
    * which runs after the field initializers above it.
    */
   public static SimplifyMode simplifyMode;
   public static Visitor3 resolver;
   public static ForwardVisitor defaults;
   public static BackwardVisitor printer;
   /**
    * Filled during layout and read by containsPoint and getBounds; moveBy moves it.
    */
   public BoundingBox bounds = new BoundingBox();

   static {
      simplifyMode = SimplifyMode.Gen;
      resolver = new ExpressionSimplifier();
      defaults = new ExprSimplifier();
      printer = new Differentiator();
   }

   // current nesting of isConstant(), used as a recursion guard
   static int depth;

   /**
    * Converts the exact binary value of the double to BigDecimal and rounds with mode 4
    * (ROUND_HALF_UP). So 2.5 at scale 0 gives 3.0, but 2.675 at scale 2 gives 2.67, because the
    * stored value is just below 2.675. NaN is returned as is; infinities reach the BigDecimal
    * constructor, which throws NumberFormatException.
    */
   protected static double round(double value, int scale) {
      if (scale < 0) {
         throw new IllegalArgumentException();
      } else {
         return !Double.isNaN(value)
            ? new BigDecimal(value).setScale(scale, 4).doubleValue()
            : value;
      }
   }

   /**
    * Euclid by recursion: gcd(12, 18) → gcd(18, 12) → gcd(12, 6) → gcd(6, 0) = 6. gcd(0, 0) is 0,
    * and the sign follows Java's %, so gcd(4, -6) ends at gcd(-2, 0) = -2.
    */
   public static long gcd(long a, long b) {
      return b != 0L ? gcd(b, a % b) : a;
   }

   /**
    * Moves every item by the same offsets, so their relative placement is kept; in the base
    * moveBy, dx goes to left and dy to baseline.
    */
   public static void shiftAll(int dx, int dy, Layoutable... reporters) {
      for (int i = 0; i < reporters.length; i++) {
         reporters[i].moveBy(dx, dy);
      }
   }

   // lays out a main part followed by a lowered and a raised part drawn at three quarters size
   public static void layoutFraction(Renderer renderer, Position position,
                                     BoundingBox box,
                                     Layoutable main, Layoutable lower,
                                     Layoutable upper) {
      // position.line acts as the horizontal coordinate and position.column as the vertical
      // baseline; the same mapping is written back at the end.
      box.left = position.line;
      box.baseline = position.column;
      if (main != null) {
         main.layout(renderer, position);
         box.above = main.getBounds().above;
         box.below = main.getBounds().below;
         box.width = main.getBounds().width;
      } else {
         // With no main part the box starts empty at the position, and only the scripts give it
         // size.
         box.above = 0;
         box.below = 0;
         box.width = 0;
      }

      // Read after main's layout, so both scripts start at the same horizontal place. Both values
      // are restored afterwards for the caller.
      int offset = position.offset;
      int line = position.line;
      position.offset = offset * 3 / 4;
      renderer.setItalic();
      int column;
      if (lower != null) {
         // The lowered part's baseline sits a quarter offset down: with offset 16 and baseline 100
         // it is at 104, and it is laid out with offset 12.
         column = box.baseline + offset * 1 / 4;
         position.column = column;
         position.line = line;
         lower.layout(renderer, position);
         // Grows the box to the union of itself and the child. It keeps the higher top and the
         // lower bottom, turned back into distances from the box's baseline, and widens the box to
         // reach the child's right edge.
         box.above = box.baseline -
            Math.min(box.baseline - box.above,
                     lower.getBounds().baseline - lower.getBounds().above);
         box.below = Math.max(box.baseline + box.below,
                              lower.getBounds().baseline + lower.getBounds().below) -
            box.baseline;
         box.width = Math.max(box.width,
                              lower.getBounds().left + lower.getBounds().width -
                                 box.left);
      }

      if (upper != null) {
         // With offset 16 and baseline 100 the raised baseline is 100 - 16 + 8 = 92; with offset
         // 15, integer division gives 100 - 15 + 7 = 92.
         column = box.baseline - offset + offset * 1 / 2;
         position.column = column;
         position.line = line;
         upper.layout(renderer, position);
         box.above = box.baseline -
            Math.min(box.baseline - box.above,
                     upper.getBounds().baseline - upper.getBounds().above);
         box.below = Math.max(box.baseline + box.below,
                              upper.getBounds().baseline + upper.getBounds().below) -
            box.baseline;
         box.width = Math.max(box.width,
                              upper.getBounds().left + upper.getBounds().width -
                                 box.left);
      }

      // Restores normal style and the caller's offset, then leaves position at the box's right
      // edge on its baseline so the next item follows.
      renderer.setNormal();
      position.offset = offset;
      position.column = box.baseline;
      position.line = box.left + box.width;
   }

   public static void layoutRow(Renderer renderer, Position position,
                                BoundingBox box, Layoutable... reporters) {
      // Each item lays out from wherever the previous one left position, so the row's width
      // depends on layout advancing position.line.
      box.left = position.line;
      box.baseline = position.column;
      box.above = 0;
      box.below = 0;

      for (int i = 0; i < reporters.length; i++) {
         Layoutable reporter = reporters[i];
         reporter.layout(renderer, position);
         // The row takes the largest above and the largest below among its items, not their sum.
         box.above = Math.max(box.above, reporter.getBounds().above);
         box.below = Math.max(box.below, reporter.getBounds().below);
      }

      // With no items position.line is unchanged and the width is 0.
      box.width = position.line - box.left;
   }

   public static void drawAll(Renderer renderer, Layoutable... reporters) {
      for (int i = 0; i < reporters.length; i++) {
         reporters[i].draw(renderer);
      }
   }

   /**
    * (long) truncates toward zero, so 3.00000000001 passes but 2.99999999999 fails because its
    * fraction is nearly 1. NaN fails the comparison and counts as not an integer.
    */
   public static boolean isInteger(double value) {
      double fraction = Math.abs(value - (long)value);
      return fraction < 1.0E-10D;
   }

   /**
    * True when expr matches target or reaches it only through these shapes: a power whose base
    * matches with a constant exponent, or whose base is numeric and exponent matches; a product
    * where either side matches; a sum where both sides match; a single-child function; a
    * trig function's base; a negation. A numeric side of a product or sum is skipped. Anything
    * else is false.
    */
   protected static boolean dependsOn(Expr expr, Expr target) {
      // Stays true for the two branches that end in an empty statement (the accepted power and the
      // single-child function), which fall through to the final return.
      boolean result = true;
      if (!expr.matches(target))
         if (expr instanceof PowerExpression) {
            PowerExpression power = (PowerExpression)expr;
            // Against x: x^2 passes, because the base matches and 2 is constant; 2^x passes,
            // because the base is Numeric and the exponent matches.
            if (dependsOn(power.left, target) &&
                power.right.isConstant())
               ;
            else if (!(power.left instanceof Numeric) ||
                     !dependsOn(power.right, target))
               return false;
         } else if (expr instanceof MultiplicativeNode) {
            // 3*x against x skips the numeric 3 and checks x alone, while x*y needs only one side
            // to depend on target.
            MultiplicativeNode product = (MultiplicativeNode)expr;
            if ((product.left instanceof Numeric))
               return dependsOn(product.right, target);
            if ((product.right instanceof Numeric))
               return dependsOn(product.left, target);
            return (dependsOn(product.left, target)) ||
               (dependsOn(product.right, target));
         } else if ((expr instanceof TrigFunction)) {
            return dependsOn(((TrigFunction)expr).base, target);
         } else if ((expr instanceof CompositeFunction)) {
            CompositeFunction function = (CompositeFunction)expr;
            if ((function.childCount() == 1) &&
                (dependsOn(function.child(0), target)))
               ;
            else
               return false;
         } else if ((expr instanceof AdditionNode2)) {
            // x+1 against x skips the 1 and is true, but x+y against x is false because y does not
            // depend on x.
            AdditionNode2 sum = (AdditionNode2)expr;
            if ((sum.left instanceof Numeric))
               return dependsOn(sum.right, target);
            if ((sum.right instanceof Numeric))
               return dependsOn(sum.left, target);
            return (dependsOn(sum.left, target)) &&
               (dependsOn(sum.right, target));
         } else {
            if ((expr instanceof Negation))
               return dependsOn(((Negation)expr).operand, target);
            return false;
         }
      return result;
   }

   /**
    * A null expression is passed back as null.
    */
   protected static Expr copyOf(Expr expr) {
      return expr != null ? expr.copy() : expr;
   }

   /**
    * Needs both a constant and a whole value: 2.0 passes, 2.5 fails. Unlike isIntegerConstant, it
    * does not ask isReal.
    */
   public static boolean isConstantExpr(Expr expr) {
      return (expr.isConstant()) && (isInteger(expr.value()));
   }

   /**
    * True for a precedence strictly between distributeLow and distributeHigh in declaration order
    * (conditional, relational, additive, multiplicative or exponent). Also true for any
    * Simplifiable, whatever its precedence.
    */
   protected boolean needsParens() {
      return ((Precedence.distributeLow.compareTo(precedence()) < 0) &&
              (precedence().compareTo(Precedence.distributeHigh) < 0)) ||
         ((this instanceof Simplifiable));
   }

   protected ExprNode getBinding() {
      return null;
   }

   /**
    * The base isReal returns false, so this can be true only in subclasses that override isReal.
    */
   public boolean isIntegerConstant() {
      return (isReal()) && (isConstant()) && (isInteger(value()));
   }

   public boolean isNotSpecial() {
      // False for binary operators and the two integral kinds; true for any other node.
      return (!(this instanceof BinaryOp)) && (!(this instanceof Integral2)) &&
         (!(this instanceof AbsIntegral));
   }

   /**
    * The default numeric value, 0.0, which evaluate and toFraction then use for nodes that do not
    * override it.
    */
   public double value() {
      return 0.0D;
   }

   public Variable apply(Variable variable) {
      return variable;
   }

   public abstract Expr copy();

   public abstract int childCount();

   public abstract Expr child(int index);

   public abstract void setChild(int index, Expr child);

   public abstract Precedence precedence();

   public abstract boolean matches(Expr other);

   @Override
   public abstract void layout(Renderer renderer, Position position);

   @Override
   public abstract void draw(Renderer renderer);

   /**
    * A node with no children is a subset by default; otherwise every child must be, and the first
    * failure ends the scan.
    */
   public boolean isSubsetOf(Expr other) {
      for (int i = 0; i < childCount(); i++) {
         if (!child(i).isSubsetOf(other)) {
            return false;
         }
      }
      return true;
   }

   /**
    * The base only forwards to its children and adds nothing itself; entries come only from nodes
    * that override this.
    */
   public void collectInto(HashSet set) {
      for (int i = 0; i < childCount(); i++) {
         child(i).collectInto(set);
      }
   }

   /**
    * Exact double comparison, so a computed 0.1 + 0.2 does not equal 0.3.
    */
   public boolean equalsValue(double value) {
      return (isReal()) && (isConstant()) && (value() == value);
   }

   /**
    * depth is one counter shared by all nodes and counts nested calls of this default. The root
    * call makes it 1, and a call that would make it 11 returns false. So through this default, a
    * tree more than ten levels deep is never reported constant. Each return path decrements,
    * restoring the value the counter had on entry, and a childless node counts as constant.
    */
   public boolean isConstant() {
      depth++;
      if (depth > 10) {
         depth--;
         return false;
      }
      for (int i = 0; i < childCount(); i++) {
         if (!child(i).isConstant()) {
            depth--;
            return false;
         }
      }
      depth--;
      return true;
   }

   /**
    * By default equivalence is exactly structural matching.
    */
   public boolean isEquivalent(Expr other) {
      return matches(other);
   }

   @Override
   public void moveBy(int dx, int dy) {
      bounds.left += dx;
      bounds.baseline += dy;

      for (int i = 0; i < childCount(); i++) {
         child(i).moveBy(dx, dy);
      }
   }

   /**
    * x divided by a matching x gives the constant 1.0 without building a quotient. Otherwise other
    * goes to the factory as is, while divideBy passes other.copy().
    */
   public Expr divide(Expr other) {
      return matches(other) ? factory.makeConstant(1.0D) : factory.divide(this, other);
   }

   /**
    * Folds a constant subtree into one signed constant built from value(); a non-constant node is
    * returned itself.
    */
   public Expr evaluate() {
      return isConstant() ? factory.signedConstant(value()) : this;
   }

   /**
    * Matches by identity. If this is target, the result is its expand(). If a direct child is
    * target, only that child is rebuilt and deeper levels are left alone; otherwise every child is
    * rebuilt recursively.
    */
   public Expr replace(Expr target) {
      Expr current;
      if (this == target) {
         current = expand();

         return current;
      }

      for (int i = 0; i < childCount(); i++) {
         current = child(i);
         if (current == target) {
            setChild(i, current.replace(target));

            return this;
         }
      }

      for (int i = 0; i < childCount(); i++) {
         setChild(i, child(i).replace(target));
      }
      return this;
   }

   /**
    * Every child is rebuilt and stored back. When the rebuilt child was holder.expression, the
    * holder moves to the replacement and keeps tracking that slot; held is read before the call
    * because the call may reassign holder.expression.
    */
   public Expr replaceInPlace(ExpressionHolder holder) {
      for (int i = 0; i < childCount(); i++) {
         Expr current = child(i);
         boolean held = current == holder.expression;
         Expr replaced = current.replaceInPlace(holder);
         setChild(i, replaced);
         if (held) {
            holder.expression = replaced;
         }
      }

      return this;
   }

   /**
    * Half-open rectangle: with left 10, width 5, baseline 20, above 8 and below 3, x runs 10 to 14
    * and y runs 12 to 22, so (15, 12) is outside.
    */
   public boolean containsPoint(IntPair point) {
      return (point.first >= bounds.left) &&
         (point.first < bounds.left + bounds.width) &&
         (point.second >= bounds.baseline - bounds.above) &&
         (point.second < bounds.baseline + bounds.below);
   }

   @Override
   public BoundingBox getBounds() {
      return bounds;
   }

   /**
    * Stops at holder.expression. When this is it, this is returned unchanged; when a direct child
    * is it, only that child's result is stored and the search ends; otherwise every child is
    * rebuilt. The base never builds a new node, so only overrides rewrite anything.
    */
   public Expr replaceNode(ExpressionHolder holder) {
      if (this == holder.expression) {
         return this;
      }

      for (int i = 0; i < childCount(); i++) {
         if (child(i) == holder.expression) {
            setChild(i, child(i).replaceNode(holder));

            return this;
         }
      }

      for (int i = 0; i < childCount(); i++) {
         setChild(i, child(i).replaceNode(holder));
      }
      return this;
   }

   /**
    * The same walk as replaceNode, but calling adjustNode, which replaceRef uses by default.
    */
   public Expr adjustNode(ExpressionHolder holder) {
      if (this == holder.expression) {
         return this;
      }

      for (int i = 0; i < childCount(); i++) {
         if (child(i) == holder.expression) {
            setChild(i, child(i).adjustNode(holder));

            return this;
         }
      }

      for (int i = 0; i < childCount(); i++) {
         setChild(i, child(i).adjustNode(holder));
      }
      return this;
   }

   /**
    * Hands this expression and the integral's own variable to integral.create.
    */
   public Expr accept(Integral2 integral) {
      return integral.create(this, integral.variable);
   }

   /**
    * Only children are tested, never this node. The first direct child passing
    * comparator.test(child, target) gets leave's result; failing that, child subtrees are searched
    * in order, and the search stops after one replacement.
    */
   public boolean replaceMatching(Expr target, Comparator2 comparator,
                                  TreeTransformer visitor) {
      for (int i = 0; i < childCount(); i++) {
         Expr current = child(i);
         if (comparator.test(current, target)) {
            setChild(i, visitor.leave(current));
            return true;
         }
      }

      for (int i = 0; i < childCount(); i++) {
         if (child(i).replaceMatching(target, comparator, visitor)) {
            return true;
         }
      }
      return false;
   }

   /**
    * Matches structurally through matches, not by identity. Each hit gets its own
    * replacement.copy() so no two slots share nodes, and a hit's subtree is not searched. The
    * caller must store the return, because the root itself may be replaced.
    */
   public Expr replaceSubtree(Expr pattern, Expr replacement) {
      if (matches(pattern)) {
         return replacement.copy();
      }

      for (int i = 0; i < childCount(); i++) {
         setChild(i, child(i).replaceSubtree(pattern, replacement));
      }
      return this;
   }

   /**
    * When target is this node or a direct child, the answer is this node if it contains point,
    * else null, with nothing deeper searched. Otherwise children are searched in order, and the
    * first non-null result wins; if none, this node is returned when it contains point.
    */
   public Expr substituteIn(IntPair point, Expr target) {
      if (target == this) {
         return containsPoint(point) ? this : null;
      }

      int count = childCount();
      for (int index = 0; index < count; index++) {
         Expr current = child(index);
         if (current == target) {
            return containsPoint(point) ? this : null;
         }
      }

      for (int index = 0; index < count; index++) {
         Expr found = child(index).substituteIn(point, target);
         if (found != null) {
            return found;
         }
      }
      return containsPoint(point) ? this : null;
   }

   /**
    * Identity search over this node and all descendants.
    */
   public boolean containsSub(Expr target) {
      if (this == target) {
         return true;
      }

      for (int i = 0; i < childCount(); i++) {
         if (child(i).containsSub(target)) {
            return true;
         }
      }
      return false;
   }

   /**
    * Nothing is replaced when this is the target and enter returns null. Otherwise the first
    * direct child identical to target gets leave's result, and children are searched before
    * grandchildren.
    */
   public boolean replaceOnce(Expr target, TreeTransformer visitor) {
      // enter is consulted only when this node is the target, and only to see whether it returns
      // null.
      if ((this == target) &&
          (visitor.enter(this) == null)) {
         return false;
      }

      for (int i = 0; i < childCount(); i++) {
         Expr current = child(i);
         if (current == target) {
            setChild(i, visitor.leave(current));
            return true;
         }
      }

      for (int i = 0; i < childCount(); i++) {
         if (child(i).replaceOnce(target, visitor)) {
            return true;
         }
      }
      return false;
   }

   /**
    * Like replaceSubtree but by identity with target. Each occurrence becomes a fresh copy of
    * replacement, and the caller stores the return.
    */
   public Expr substitute(Expr target, Expr replacement) {
      if (this == target) {
         return replacement.copy();
      }
      for (int i = 0; i < childCount(); i++) {
         setChild(i, child(i).substitute(target, replacement));
      }
      return this;
   }

   /**
    * The base ignores flag and returns this node.
    */
   public Expr withSign(boolean flag) {
      return this;
   }

   public ExprKind kindOf(Expr other) {
      return ExprKind.other;
   }

   public ValueShape getShape() {
      return ValueShape.scalar;
   }

   /**
    * A childless node counts as structurally constant; otherwise every child must be.
    */
   public boolean isStructurallyConstant() {
      for (int i = 0; i < childCount(); i++) {
         if (!child(i).isStructurallyConstant()) {
            return false;
         }
      }
      return true;
   }

   /**
    * Expands each child and stores the result back; this node itself is returned unchanged.
    */
   public Expr expand() {
      for (int i = 0; i < childCount(); i++) {
         setChild(i, child(i).expand());
      }
      return this;
   }

   /**
    * Structural search through matches over this node and every descendant.
    */
   public boolean containsAny(Expr other) {
      if (matches(other)) {
         return true;
      }

      for (int i = 0; i < childCount(); i++) {
         if (child(i).containsAny(other)) {
            return true;
         }
      }
      return false;
   }

   /**
    * True for adjacent precedences in enum order (this additive, other multiplicative), when both
    * are LogicalAnd or LogicalOr, or whenever this is a RelationalExpr.
    */
   protected boolean canCombineWith(Expr other) {
      // && binds tighter than ||. For adjacency, additive (ordinal 9) with multiplicative (ordinal
      // 10) gives true, but multiplicative with additive gives false.
      return (precedence().ordinal() + 1 == other.precedence().ordinal()) ||
         (((this instanceof LogicalAnd)) || ((this instanceof LogicalOr))) &&
         (((other instanceof LogicalAnd)) || ((other instanceof LogicalOr))) ||
         ((this instanceof RelationalExpr));
   }

   public boolean isReal() {
      return false;
   }

   /**
    * Passes this and other to the factory as they are, while divideBy copies other first.
    */
   public Expr multiply(Expr other) {
      return factory.product(this, other);
   }

   public Expr divideBy(Expr other) {
      return factory.divide(this, other.copy());
   }

   /**
    * Same walk as expand but calling expandAll on each child.
    */
   public Expr expandAll() {
      for (int i = 0; i < childCount(); i++) {
         setChild(i, child(i).expandAll());
      }
      return this;
   }

   public boolean isRational() {
      return false;
   }

   /**
    * Builds value() over 1: the base value of 0.0 gives 0 over 1, and a node worth 0.5 gives
    * signedFraction(0.5, 1.0).
    */
   protected SignedFraction toFraction() {
      return factory.signedFraction(value(), 1.0D);
   }

   /**
    * The first direct child identical to target is replaced by its own removeFrom(null), and the
    * search ends; a null target matches no non-null child. Otherwise each child searches its own
    * subtree, and their returns are not stored here.
    */
   public Expr removeFrom(Expr target) {
      for (int i = 0; i < childCount(); i++) {
         Expr current = child(i);
         if (current == target) {
            setChild(i, current.removeFrom(null));

            return this;
         }
      }

      for (int i = 0; i < childCount(); i++) {
         child(i).removeFrom(target);
      }
      return this;
   }

   /**
    * The comparator always gets null as its second argument. Direct children are tested before any
    * grandchild, this node is never tested, and the first hit or null is returned.
    */
   public Expr find(Comparator2 comparator) {
      for (int i = 0; i < childCount(); i++) {
         Expr current = child(i);
         if (comparator.test(current, null)) {
            return current;
         }
      }

      for (int i = 0; i < childCount(); i++) {
         Expr found = child(i).find(comparator);
         if (found != null) {
            return found;
         }
      }
      return null;
   }

   /**
    * The same identity walk as replace, but the hit is swapped for its inverted(). inverted
    * returns the node itself by default, so only overriding nodes change anything.
    */
   public Expr reciprocalOf(Expr target) {
      if (this == target) {
         return inverted();
      }
      for (int i = 0; i < childCount(); i++) {
         Expr current = child(i);
         if (current == target) {
            setChild(i, current.inverted());

            return this;
         }
      }

      for (int i = 0; i < childCount(); i++) {
         setChild(i, child(i).reciprocalOf(target));
      }
      return this;
   }

   public Expr inverted() {
      return this;
   }

   /**
    * enter runs before the children and may return null to leave the whole subtree unchanged.
    * leave gets the node after its children are rewritten, and its result is returned.
    */
   public Expr transform(TreeTransformer visitor) {
      // Children are read from visited, which enter may have swapped for another node, and each
      // transformed child is stored back before leave sees the node.
      Expr visited = visitor.enter(this);
      if (visited != null) {
         for (int i = 0; i < visited.childCount(); i++) {
            Expr current = visited.child(i);
            visited.setChild(i, current.transform(visitor));
         }
         return visitor.leave(visited);
      }
      return this;
   }

   public Expr childAt(int index) {
      return child(index);
   }

   /**
    * The base resolves nothing and returns null.
    */
   protected Expr resolve(Expr expr, ExprEntry entry) {
      return null;
   }

   public ExprType kind() {
      // Reports constant whenever isConstant holds, and other for everything else.
      return isConstant() ? ExprType.constant : ExprType.other;
   }

   public boolean isAtomic() {
      return false;
   }

   public Expr toExpr() {
      return this;
   }

   public Expr unwrap() {
      return this;
   }

   /**
    * The forward rewrite toward holder.expression; nodes with their own rule override it and
    * dispatch to Expr.defaults.
    */
   public Expr replaceRef(ExpressionHolder holder) {
      return adjustNode(holder);
   }

   public Expr derive() {
      return this;
   }

   /**
    * True only for Numeric instances, whatever their value.
    */
   public boolean isNumber() {
      return this instanceof Numeric;
   }

   public Expr substituted() {
      return this;
   }

   /**
    * The exact numeric operand (a SignedFraction) for rule and ExprOps arithmetic.
    */
   public SignedFraction toNumber() {
      // toNumber and toOperand both defer to toFraction, so overriding toFraction changes both.
      return toFraction();
   }

   public SignedFraction toOperand() {
      return toFraction();
   }

   /**
    * Binds constant to a copy of this expression, as the definition constant → this, and returns
    * the constant, which then stands for this expression.
    */
   public Expr bindConstant(Constant constant) {
      // The definition is given to the constant's process, and callers put the returned constant
      // where this expression stood.
      constant.process(factory.functionDefinition(constant, copy()));
      return constant;
   }

   // Members that callers use and that had no counterpart here (add new ones just above this line)
}
