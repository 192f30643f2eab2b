/*
 * Represents left raised to right, with numeric value, simplification, rendering and calculus
 * rules. value and isConstant evaluate it. replace and removeFrom rewrite it when asked to act on
 * the node itself. layout sets the exponent smaller and higher, and keeps size and shift for an
 * enclosing power. accept(Integral2) picks an integration rule, while multiply and divideBy apply
 * differentiation rules with respect to their argument. Several methods assign a new right, or
 * change a child's fields, before building their result, so the receiver is altered as well as
 * returned.
 */
package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;

public class PowerExpression extends BinaryExpr {
/**
 *  PowerExpression.java
 *
 *
 *  Math component
 */


int size;
/**
 * size is the font size given to the exponent and shift the column its baseline was moved to; a
 * power whose base is this node reads both during its own layout.
 */
int shift; 
    /**
     * Constructs a power expression.
     */
    PowerExpression() {
        
    }

    @Override
    public double value() {
        double a = left.value();
        double b = right.value();
        // Math.pow(a, 0) is already 1.0 for every a, NaN included, so the zero test only skips the
        // call and evaluateWith gives the same numbers.
        return b == 0.0 ? 1.0 : Math.pow(a, b);
    }

    
    @Override
    public double evaluateWith(double a, double b) {
        return Math.pow(a, b);
    }

    
    @Override
    public Expr accept(Integral2 v) {
        // Each branch returns a closed form when a rule applies; anything unmatched reaches the
        // end and is wrapped by v.create as an unsolved integral in x.
        Expr t = this;
        Expr x = v.variable;
        
        if( left.matches(x) ) {
        	
            // Both base and exponent vary with x, as in x^x, so no rule applies and the integral
            // is left unsolved.
            if( right.containsAny(x) ) { // x ^ x
            	
                return v.create( factory.powerExpr(left, right), v.variable );
            }
            else if( right.equalsValue(-1.0) ) {
                // x^-1 integrates to ln x instead of taking the power rule, which would divide by
                // zero.
                return factory.naturalLog( copyOf(left) );
            }
            else {
	            // Power rule: r holds n+1 built from a copy, while right itself becomes n+1, so
	            // this turns into x^(n+1) and the result is x^(n+1)/(n+1); x^3 gives x^4/4.
	            Expr r = factory.addition(right.copy(), factory.makeConstant(1.0)).derive();
	            right = factory.addition(right, factory.makeConstant(1.0)).expand();
	            return factory.divide(this, r).expand();
            }
        }
        else if( left instanceof EulerConstant ) {
        	
            // e^x integrates to itself, so the node is returned unchanged.
            if( right.matches(x) ) return t; // e ^ x
            if( right.containsAny(x) ) {      // e ^ (2 sin x ) etc.
            	
                Expr p = right.copy().multiply(x);
                return factory.divide(this, p);
            }
        }
        else if( left.containsAny(x) ) {
        	
            // With x in both base and exponent, the integral is left unsolved.
            if( right.containsAny(x) ) return v.create(this, x.copy());
            
        	// Only squared sec, csc and cot whose argument is exactly x are handled: sec²x gives
        	// tan x, csc²x gives -cot x, and cot²x gives -cot x - x.
        	if( right.isConstant() && left instanceof TrigFunction && right.value() == 2.0 ) {
                    
            		TrigFunction m = (TrigFunction) left;
                    
                    if( m.variable.getName().equals("sec") ) {
                    	
                        if( m.base.matches(x) ) return factory.trig(FunctionKind.tan, m.base);
                    }
                    else if( m.variable.getName().equals("csc") ) {
                        
                    	if( m.base.matches(x) ) return factory.negation( factory.trig(FunctionKind.cot, m.base) );
                    }
                    else if( m.variable.getName().equals("cot") ) {
                        
                    	if( m.base.matches(x) ) {
                            Expr a = factory.negation( factory.trig(FunctionKind.cot, m.base) );
                            return factory.subtraction(a, m.base.copy() );
                        }
                    }
        	}
        }
        else {
            // A constant base with exponent exactly x gives a^x / ln a; for example 2^x gives 2^x
            // / ln 2.
            if( right.matches(x) ) return factory.divide(this, factory.naturalLog( left.copy() ));
            
            if( right.containsAny(x) ) {
                // Substitution: left^u is integrated in a fresh u, and only when that comes back
                // solved is u replaced by right and the result divided by r.
                Expr r = right.copy().copy().multiply(x).expand();
                Expr u = factory.constant("u");
                PowerExpression pw = factory.powerExpr(left.copy(), u);
                Expr q = pw.accept(factory.integral2(pw, u.copy()));
                
                // substitute the exponent back when the inner integral was solved
                if( !(q instanceof Integral2) ) {
                    q.substitute(u, right);
                    t = factory.divide(q, r);
                }
                return t;
            }
            
        	if( right.isConstant() && right.value() == 2.0 && left instanceof TrigFunction ) {
        		
                TrigFunction m = (TrigFunction)left;
                
                if( m.variable.getName().equals("sec") ) {
                	
                    if( m.base.matches(x) ) return factory.trig(FunctionKind.tan, m.base);
                }
                else if( m.variable.getName().equals("csc") ) {
                	
                    if( m.base.matches(x) ) return factory.negation( factory.trig(FunctionKind.cot, m.base) );
                }
            }
        }
        
        // Fallback: no rule matched, so the integral of this node in x is returned unsolved.
        t = v.create(this, x.copy() );
        return t;
    }

    
    @Override
    public Expr replace(Expr a) {
        Expr p = this;
        
        // Simplification happens only when the target is this node; any other target is passed
        // down to both children.
        if( this == a ) {
        	
            if( left instanceof Matrix ) {
                p = ((Matrix) left).invertPower(this);
            }
            else {
                // An exponent 1/d undoes a matching power: (y·y)^(1/2) gives y, and a trig
                // function carrying stored exponent d drops it, so (sin²x)^(1/2) gives sin x.
                if( right instanceof Fraction && right.child(0).equalsValue(1.0) && right.child(1).isConstant() ) {
                	
                    double d = right.child(1).value();
                    
                    if( d == 2.0 && left instanceof Product && left.child(0).matches(left.child(1)) )
                        return left.child(0);
                    
                    if( left instanceof TrigFunction && ((TrigFunction) left).exponent != null
                            && ((TrigFunction) left).exponent.equalsValue(d) ) {
                        ((TrigFunction) left).exponent = null;
                        return left;
                    }
                }
                
                // Both parts constant: the cases run in order exp 0, exp strictly between 0 and 1,
                // exp 1, then exp above 1; a negative constant exponent falls through to expand().
                if( left.isConstant() && right.isConstant() ) {
                	
                    double base = left.value();
                    double exp = right.value();
                    
                    if( exp == 0.0 ) return factory.makeConstant(1.0);
                    
                    if( 0.0 < exp && exp < 1.0 ) {
                    	
                        // A negative base under a fractional exponent is handed to fractionTerm
                        // with the base negated; (-1)^0.5 gets fractionTerm(1).
                        if( base < 0.0 )
                            return base == -1.0 && exp == 0.5 ? factory.fractionTerm(factory.makeConstant(1.0))
                                    : factory.fractionTerm(factory.powerExpr(factory.negation(left).expand(), right));
                        
                        if( base == 0.0 ) return left;
                        
                        // Square roots go through the exact fraction form; other fractional powers
                        // fold to a number only when the result is whole, as 16^0.25 gives 2, and
                        // otherwise stay as this node.
                        if( exp == 0.5 ) return left.toFraction().sqrt();
                        
                        double pow = Math.pow(base, exp);
                        
                        if( isInteger(pow) )
                            p = factory.makeConstant(pow);
                        
                        return p;
                    }
                    
                    if( exp == 1.0 ) return left;
                    
                    if( exp >= 1.0 ) {
                        // Exponents of 1 or more are folded numerically: 2^3 becomes the constant
                        // 8.
                        double result = value();
                        return factory.signedConstant(result);
                    }
                }
                else if( left instanceof AbsoluteValue && right.isConstant() ) {
                	
                    double exp = right.value();
                    
                    // an even power makes the absolute value redundant
                    if( isInteger(exp) && exp % 2.0 == 0.0 )
                        left = left.child(0);
                }
                
                // Every case not returned above, including after the absolute-value strip, ends in
                // expand().
                p = expand();
            }
        }
        else {
            left = left.replace(a);
            right = right.replace(a);
        }
        
        return p;
    }

    
    @Override
    public Expr replaceRef(ExpressionHolder dt) {
        return defaults.visit(this, dt);
    }

    
    @Override
    public void draw(Renderer r) {
        // Only the children are drawn; the positions come from layout, so layout must run first.
        left.draw(r);
        right.draw(r);
    }

    
    /**
     * The exponent is set at 3/4 of the current size and raised by half of it: with em 16 it moves
     * up 8 at size 12. The caller's pos is modified, and only offset and column are restored at the end.
     */
    @Override
    public void layout(Renderer r, Position pos) {
        bounds.left = pos.line;
        bounds.baseline = pos.column;

        left.layout(r, pos);
        int em = pos.offset;
        shift = pos.column -= (em * 2) / 4;
        pos.offset = size = (em * 3) / 4;
        
        // A base that is itself a power scales from that power's size, not from em, and also
        // overwrites its shift. With em 16 and base x^2: column drops by 8, then by a further 6,
        // and the exponent gets size 9.
        if (left instanceof PowerExpression) {
            PowerExpression pow =  (PowerExpression) left;
            pos.offset = size = pow.size * 3 / 4;
            shift = pos.column -= (pow.shift = (pow.size * 2) / 4);
        }
        
        right.layout(r, pos);
        
        // Restores size and baseline for whatever follows. pos.line stays where right's layout left
        // it.
        pos.offset = em;
        pos.column = bounds.baseline;
        // Width assumes right starts where left ends. above and below take the highest top and the
        // lowest bottom of the two parts relative to this baseline.
        bounds.width = left.bounds.width + right.bounds.width;
        bounds.above = bounds.baseline - Math.min(left.bounds.baseline - left.bounds.above, right.bounds.baseline - right.bounds.above);
        bounds.below = Math.max(left.bounds.baseline + left.bounds.below, right.bounds.baseline + right.bounds.below) - bounds.baseline;
    
    }

    
    
    @Override
    public Expr replaceNode(ExpressionHolder dt) {
        return printer.visit(this, dt);
    }

    
    @Override
    public boolean isConstant() {
        
    	// In symbolic mode only whole-valued results count as constant: 2^3 does, while 2^0.5 does
    	// not, so the root is kept as a symbol.
    	if( evalMode == EvalMode.symbolic ) {
    		
            if( left.isConstant() && right.isConstant() && isInteger( value() ) )
                return true;
            return false;
        }
    	else {
    		
            if( left.isConstant() && right.isConstant() )
                return true;
                
            return false;
        }
    }

    
    @Override
    public boolean isEquivalent(Expr b) {
        
        // A non-power b is compared with the base alone.
        if( ! (b instanceof PowerExpression) ) {
        	return left.matches(b);
        }     	
        
        PowerExpression pw = (PowerExpression) b;
        
        if( ! left.matches(pw.left) ) return false;
        
            
        // With a shared base, constant exponents pass when this exponent is at least b's: x^3
        // against x^2 gives true, while x^2 against x^3 falls through to matches.
        if( right.isConstant() && pw.right.isConstant() && (right.value() - pw.right.value()) >= 0.0 ) return true;
        
        if( right.matches(pw.right) ) return true;
            
        return false;
    }

    
    @Override
    public Expr divide(Expr b) {
        Expr a = this;
        
        if( b instanceof PowerExpression ) {
        
	        PowerExpression pw = (PowerExpression) b;
	        
	        // Same base: exponents are subtracted, so x^5 divided by x^2 gives x^3.
	        if( left.matches(pw.left) ) {
	            Expr exp = factory.subtraction(right, pw.right.copy()).derive();
	            return factory.powerExpr(left, exp).derive();
	        }
        }
        
        // For any other b, the exponent is lowered by one in place and this node is returned.
        right = factory.subtraction( right, factory.makeConstant(1.0) ).derive();
        return a;
    }

    
    @Override
    public Expr derive() {
        Expr a = this;
        
        // Only exponents 0 and 1 are rewritten: x^0 gives 1 and x^1 gives x; everything else is
        // returned as is.
        if( right.equalsValue(0.0) )
            a = factory.makeConstant(1.0);
        else if( right.equalsValue(1.0) )
            a = left;
        
        return a;
    }

    
    @Override
    public ExprKind kindOf(Expr var) {

        // The base is tested first, so x^x is classed alg rather than exp.
        if( left.containsAny(var) )  return ExprKind.alg;
        if( right.containsAny(var) )    return ExprKind.exp;

        return ExprKind.other;
    }

    
    @Override
    public Expr expand() {
        Expr a = this;
        
        // The order of these tests fixes the handler: an ExpressionVisitor base wins over an
        // ExpressionVisitor exponent, and list operands are left untouched.
        if( left instanceof ExpressionVisitor )
            a = simplifier.visitPre(this);
        else if( right instanceof ExpressionVisitor )
            a = simplifier.visitPost(this);
        else if( left instanceof ExprList || right instanceof ExprList )
            return a;
        else
            a = resolver.visitMultiply(this);
        
        return a;
    }

    
    @Override
    public Expr multiply(Expr a) {
        Expr p = this;
        
        // Derivative-style rules with respect to a: constant gives 0 and a itself gives 1.
        if( isConstant() ) return factory.makeConstant(0.0);
        
        if( matches(a) ) return factory.makeConstant(1.0);
            
 
       if( left instanceof EulerConstant ) {
        	
            if( right.matches(a) ) return p;
                
            if( right.isSubsetOf(a) )
                return factory.product(this, right.copy().multiply(a)).derive();
            
            if( dependsOn(right, a) )
                return factory.product(this, factory.product(right.copy(), a)).derive();
            
        }
        
        if( left.matches(a) && ! right.containsAny(a) ) {
        	
            Expr e = right.copy();
            
            // Power rule in place: x^3 keeps e = 3, right becomes 2, and the result is 3·x^2. When
            // the new exponent is 1, as from x^2, the result is 2·x with no power node.
            right = factory.subtraction( right, factory.makeConstant(1.0) ).expand();
            
            if( right.equalsValue(1.0) )
                p = factory.product(e, left);
            else
                p = factory.product(e, this).derive();
                
        }
        else if( ! left.matches(a) && right.matches(a) )
            p = factory.product(this, factory.naturalLog( left.copy() ) ).derive();
        else if( ! left.containsAny(a) && ! right.containsAny(a) )
            p = factory.makeConstant(0.0);
        else if( ! left.isConstant() && dependsOn(left, a) || ! dependsOn(right, a) ) {
        	
            if( left.containsAny(a) && ! right.containsAny(a) ) {
                Expr e = right.copy();
                Expr f = left.copy();
                Expr th = left.multiply(a);
                Expr exponent = factory.subtraction(right, factory.makeConstant(1.0) );
                // Chain rule: n·base^(n-1)·th, where th is left.multiply(a), the base's own rule.
                Expr power = factory.product(factory.powerExpr(f, exponent), th).derive();
                p = factory.product(e, power).derive();
            }
            else
                p = factory.product(this, a);
        }
        else
            p = factory.product( factory.product(this, factory.naturalLog(left.copy()) ).derive(), right.copy().multiply(a) ).derive();
        
        return p;
    }

    
    @Override
    public Expr divideBy( Expr a ) {
    	
        Expr t = this;
        
        // The same rule set as multiply, with divideBy as the recursive step and a
        // partialDerivative node as the final fallback.
        if( matches(a) ) {
        	return factory.makeConstant(1.0);
        }
            
        if( left instanceof EulerConstant ) {
        	
            if( right.matches(a) ) return t;
                
            if( right.containsAny(a) )
                return factory.product(this, right.copy().divideBy(a)).derive();
                
            if( dependsOn(right, a) )
                return factory.product(this, factory.product(right.copy(), a) ).derive();
                
        }
        
        if( left.matches(a) && ! right.containsAny(a) ) {
            Expr e = right.copy();
            // right is lowered by one in place before this.derive() is taken, so for x^2 derive
            // turns this into x and the result is 2·x.
            right = factory.subtraction( right, factory.makeConstant(1.0) ).derive();
            t = factory.product(e, this.derive() ).derive();
        }
        else if( ! left.matches(a) && right.matches(a) ) {
        	
            t = factory.product(this, factory.naturalLog( left.copy() ) ).derive();
        }
        else if( left.containsAny(a) && ! right.containsAny(a) ) {
            Expr e = right.copy();
            Expr f = left.copy();
            // Chain rule for a base containing a: n·base^(n-1) times left.divideBy(a).
            Expr fd = left.divideBy(a);
            Expr th = factory.powerExpr( f, factory.subtraction(right, factory.makeConstant(1.0)) );
            t = factory.product(e, factory.product(th, fd).derive() ).derive();
        }
        else if( ! left.containsAny(a) && ! right.containsAny(a) )
            return factory.makeConstant(0.0);
        else
            t = factory.partialDerivative( this, a.copy() );
        
        return t;
    }

        
    
    @Override
    protected SignedFraction toFraction() {
    	// The numeric value over 1, so 2^3 gives 8/1.
    	return factory.signedFraction(value(), 1.0);
    }

    
    @Override
    public Expr removeFrom( Expr a ) {

        Expr th = this;
        
        // Rewriting runs only when a is this node or null and neither child is a BinaryVisitor;
        // every other case goes to the superclass.
        if( this != a && a != null ) {
            th = super.removeFrom(a);
        }
        else if( !(left instanceof BinaryVisitor) && !(right instanceof BinaryVisitor) ) {
        	
            if( left instanceof Product ) {
            	
                BinaryExpr pr = (BinaryExpr)left;
                
                // (p·q)^n becomes p^n·q^n by rewriting the product's own children, and the product
                // node is returned.
                pr.left = factory.powerExpr(pr.left, right.copy()).derive();
                pr.right = factory.powerExpr(pr.right, right).derive();
                
                th = left;
            }
            else if( left instanceof RootExpr ) {
            	
                RootExpr rt = (RootExpr) left;
                th = factory.powerExpr(rt.right, factory.divide(right, rt.left).derive()).derive();
            }
            else if( right instanceof AdditionNode ) {
            	
                AdditionNode ad = (AdditionNode) right;
                
                // x^(m+n) splits into x^m·x^n.
                Expr lt = factory.powerExpr( left.copy(), ad.left ).derive();
                Expr rt = factory.powerExpr( left, ad.right ).derive();
                
                th = factory.product( lt, rt ).derive();
            }
            else {
                if( right instanceof Product && right.child(0).isIntegerConstant() ) {
                	
                    Product p = (Product) right;
                    double value = p.left.value();
                    
                    // x^(k·y) with integer k from 1 to 15 becomes k copies of x^y multiplied
                    // together: k = 3 gives x^y·x^y·x^y.
                    if( value > 0.0 && value < 16.0 ) {
                    	
                        Expr ps = factory.powerExpr(left, p.right).derive();
                        th = ps;
                        
                        for( int i = 1; i < value; i++ ) {
                        	
                            th = factory.product(th, ps.copy()).derive();
                        }
                        
                        return th;
                    }
                }
                
                // Otherwise one factor is peeled off: x^n becomes x·x^(n-1), and x^2 becomes x·x.
                right = factory.subtraction( right, factory.makeConstant(1.0) ).derive();
                
                if( right.equalsValue(1.0) )
                    th =  factory.product(left.copy(), left).derive();
                else
                    th =  factory.product(left.copy(), this).derive();
            }
        }
        else
            th =  super.removeFrom(a);
        
        return th;
    }

    
    @Override
    public Precedence precedence() {
        return Precedence.exponent;
    }

    
    @Override
    public boolean isSubsetOf(Expr a) {
    	
    	// The last else-if makes any base that contains a count, whatever the exponent.
    	if( matches(a) || 
    		(left instanceof EulerConstant  && (right.matches(a) || right.isSubsetOf(a) || dependsOn(right, a) ) ) ||
    		(left.matches(a) && ! right.containsAny(a) || ! left.matches(a) && right.matches(a) ) || left.isConstant() && dependsOn(right, a)) return true;
    	
    	else if( left.containsAny(a) ) return true;    		
        
        return false;
    }

    
    @Override
    public ExprType kind() { return ExprType.expop; }

    @Override
    public Expr inverted() {
    	
        Expr th;
        
        // x^(m+n) splits into x^m·x^n without further simplification.
        if( right instanceof AdditionNode2 ) {
        	
            AdditionNode2 ad = (AdditionNode2) right;
            PowerExpression lt = factory.powerExpr( left.copy(), ad.left );
            PowerExpression rt = factory.powerExpr( left, ad.getRight() );
            
            th = factory.product(lt, rt);
            
        }        
        else if( left instanceof Negation && right.isIntegerConstant() && ((right.value() % 2.0) == 1.0) ) {
        	
            // An odd integer power of a Negation pulls out a factor of -1 and raises
            // factory.negation(left).derive() to the same power.
            th = factory.product( factory.signedConstant(-1.0), factory.powerExpr( factory.negation(left).derive(), right) );
        }
        else th = super.inverted();
        
        return th;
    }

    
    @Override
    public Expr expandAll() {
    	
        // Children are expanded first, so the later tests see their expanded forms.
        left = left.expandAll();
        right = right.expandAll();
        
        if( right instanceof Fraction ) {
        	
            // An exponent 1/d turns the node into the root factory.root(d, base); 1/3 gives a cube
            // root.
            Fraction f = (Fraction)right;
            
            // An exponent 1/d becomes the d-th root of the base.
            if( f.left.equalsValue(1.0) )
                return factory.root(f.right, left.expandAll());
            
        }
        
        if( left instanceof TrigFunction && ((TrigFunction)left).isTrig() && ((TrigFunction)left).kindOf(null) != ExprKind.inv ) {
        	
            TrigFunction fx = (TrigFunction)left;
            
            if( right.isConstant() ) {
            	
                double exp = right.value(); 
                
                // A positive whole constant power of a non-inverse trig function moves into the
                // function's own exponent field, as sin(x)^2 becoming sin²x, unless one is already
                // stored.
                if( isInteger(exp) && exp > 0.0 && fx.exponent == null ) {
                	
                    fx.exponent= right;
                        
                    return fx.expandAll();
                }
            }
            
        }
        else if( left.precedence().compareTo(precedence()) <= 0 )
            left = factory.parentheses(left);
        else
            left = left.expandAll();
            
        return this;
    }

    
    @Override
    public String toString() {
        String leftExpr = left.toString();
        String rightExpr = right.toString();

        // Left is wrapped at equal or lower precedence and right only at strictly lower, so
        // (x^y)^z keeps its parentheses while x^(y^z) prints as x^y^z.
        if (left.precedence().compareTo(precedence()) <= 0)
            leftExpr = "(" + leftExpr + ")";

        if( right.precedence().compareTo(precedence()) < 0 )
            rightExpr = "(" + rightExpr + ")"; 

        return leftExpr + "^" + rightExpr;
    }
}
