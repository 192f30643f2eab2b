package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;
import java.util.Hashtable;

/**
 * Expression node for a named function such as sin, arccos or exp applied to a base, with an
 * optional exponent. The static table maps each FunctionKind to a shared ElementaryFunction
 * strategy. create fills a node from that table, and value, accept, multiply, divideBy and the
 * simplification in replace hand their math to the strategy. Arc kinds are drawn as the plain name
 * with a -1 superscript, while toString prints the full name. replace, expand and unwrap reshape
 * the node: they fold constant arguments to exact values, cancel a function applied to its inverse
 * and move a trig exponent into a power node.
 */
public  class TrigFunction extends Expr {
	public static int trigCount = 6;
	/**
	 * Built once when the class loads; create gives every node of a kind the same strategy object,
	 * and a kind missing from the table makes create return null.
	 */
	static Hashtable functions =  createTable();   
	
	  Expr base;
	  /**
	   * Wrapper holding the full name; matches, toString, inverseName and replaceInPlace read the
	   * name from it.
	   */
	  LayoutWrapper variable;
	  /**
	   * Power on the function, or null; create and replaceInPlace clear it.
	   */
	  Expr exponent;
	  ElementaryFunction function;
	  /**
	   * What is drawn as the name: the same wrapper as variable, or, for arc kinds, a separate one
	   * without the arc prefix.
	   */
	  LayoutWrapper displayName;
	  /**
	   * Set to -1 by create for arc kinds; when present it is laid out, drawn and moved in place
	   * of exponent.
	   */
	  Expr inverseExponent;
	  FunctionKind functionName;

	/*Maps a function kind to the one six places away in FunctionKind.*/
	  public static FunctionKind complement(final FunctionKind kind){
          // For example, ordinal 2 gives 8 and 8 gives 2; an ordinal of 6 or more always steps
          // down, and one below 6 whose ordinal plus 6 passes the last constant throws
          // ArrayIndexOutOfBoundsException.
          return  kind.ordinal() < 6? FunctionKind.values()[kind.ordinal() + 0x6] : 
        	  FunctionKind.values()[kind.ordinal() - 0x6];  
      }
     
      public static TrigFunction create(final FunctionKind functionName, final Expr base, TrigFunction safeBet){
        // An unknown kind returns null and leaves the passed node untouched; a known kind
        // overwrites the passed node, which must then be non-null, and returns it.
        if(!functions.containsKey(functionName)) safeBet = null;
        else{
          String name = functionName.toString();
          safeBet.functionName = functionName;
          safeBet.base = base;
          safeBet.variable = factory.wrapper(name);
          safeBet.function = (ElementaryFunction)functions.get(functionName);
          safeBet.exponent = null;
          if(functionName.toString().startsWith("arc")){
            // The prefix is cut by position, so arcsin is shown as sin.
            safeBet.displayName = factory.wrapper(name.substring(3));
            safeBet.inverseExponent = factory.signedConstant(-1.0);  //shown as name^-1
          }
          else {safeBet.displayName = safeBet.variable;}
        }
        return safeBet;
      }
      
     
	
	   /*Evaluates the function at the value of its base; a trig function with an exponent is raised to it. */
	  @Override
	  public double value(){
          final double value = function.evaluate(this.base.value());
          // Only the trig category applies the exponent, and exp counts as trig: exp with base
          // value 1 and exponent 2 gives e^2 ≈ 7.389, while an arc kind ignores its exponent.
          return (this.isTrig() && this.exponent != null? Math.pow(value,this.exponent.value()): value);
      }

	 
	    @Override
	    public Expr accept(final Integral2 visitor){
    	       // A base that is constant in the current eval mode gives the constant 0 without
    	       // consulting the strategy.
    	       return (this.base.isConstant()? factory.makeConstant(0.0):function.differentiate(this,this.base, visitor));         
      }
            
    	  @Override
    	  public Expr child(final int index){
              switch(index){
                case 0:    return this.base;
                // Any index other than 0 returns the name wrapper, even when childCount reports 2
                // because an exponent is set.
                default:  return this.variable;
              }
      }
    	  
    	  
        @Override
        public void moveBy(final int baseline,final int column){
          // Only displayName, the superscript and the base move; for arc kinds the separate
          // variable wrapper stays where it was.
          this.bounds.left += baseline;
          this.bounds.baseline += column;
          this.displayName.moveBy(baseline,column);
          Expr superscript = this.inverseExponent == null? this.exponent: this.inverseExponent;              
          if (superscript!=null){
        	  superscript.moveBy(baseline,column);
          }
          this.base.moveBy(baseline,column);
        }
        
        @Override
        public void setChild(final int index, final Expr child){
          switch(index){
            case 0: this.base = child; break;
            default: break;
          }
          // A wrapper child also replaces variable, even at an index that leaves base unchanged.
          if(child instanceof LayoutWrapper){
            this.variable = (LayoutWrapper)child;
          }
        }      
           
        
     
        @Override
        public void draw(final Renderer toolkit){
          // Uses the same order and superscript choice as layout, so inverseExponent is drawn in
          // preference to exponent.
          this.displayName.draw(toolkit);
          final Expr superscript = this.inverseExponent == null? this.exponent: this.inverseExponent;              
          if (superscript!=null){
        	  superscript.draw(toolkit);
          }
          this.base.draw(toolkit);
        }
        
        @Override
        public void layout(final Renderer toolkit, final Position origin){
          // origin.line serves as the horizontal position and origin.column as the baseline.
          this.bounds.left = origin.line;
          this.bounds.baseline = origin.column;                     
          this.displayName.layout(toolkit, origin);         
          final Expr superscript = this.inverseExponent == null? this.exponent: this.inverseExponent;
          if(superscript!=null){
            final int width = origin.offset;
            // The superscript gets half the size and is raised by that half. For example, size 10
            // at column 20 lays it at column 15 with size 5; both values are restored after.
            origin.offset = origin.offset/2;
            origin.column = origin.column - origin.offset;
            superscript.layout(toolkit, origin);
            origin.offset = width;
            origin.column = this.bounds.baseline;
           
          }
          // Leaves a gap of 3 before the base; origin.line is not restored after the superscript,
          // so the base starts after wherever the superscript's layout left it.
          origin.line = origin.line+3;
          this.base.layout(toolkit,origin);          
          this.bounds.above = Math.max(this.displayName.bounds.above, this.base.bounds.above);
          this.bounds.below = Math.max(this.displayName.bounds.below, this.base.bounds.below);          
          if(superscript!=null){            
            // The raised superscript can reach above the name and base: with baseline 20 and a
            // superscript whose baseline is 15 and above is 4, the candidate is 20 - 11 = 9, and
            // it is used if it is larger.
            final int oldDescent = superscript.bounds.baseline - superscript.bounds.above;
            this.bounds.above = Math.max(this.bounds.above, this.bounds.baseline - oldDescent);
          }
          // The width is how far origin.line has advanced since the start, covering the name, the
          // gap of 3 and the base as far as their layouts advance it.
          this.bounds.width = origin.line - this.bounds.left;   
        }

        
      /***  Indicates whether or not this expression has the same name as the input
       * and its base is (structurally) the same with the input. */
        public boolean matches(final String name, final Expr base){
          return (this.variable.getName().equals(name) && this.base.matches(base));
        }
        
        private boolean evaluatesTrue(final Expr expression){
	          // evalMode switches to eval only for this test and is set back afterwards, so the
	          // caller keeps its own mode.
	          final EvalMode oldEvalMode = evalMode;
	          evalMode = EvalMode.eval;
	          final boolean result = expression.isConstant();
	          evalMode = oldEvalMode;
	          return result;
      }
        
        /*** Replaces within the base; called with itself or null, simplifies this function instead. */
	  @Override
	  public Expr replace(final Expr base){
        Expr result = this;             
            // Any other expression is replaced inside the base, and this node is returned.
            if(this != base && base != null){
              this.base = this.base.replace(base);
            }
            else if(!this.base.isConstant() && !evaluatesTrue(this.base)){
              result = this.expand();
            }
            else{
              // The strategy's exact values come first; null means there is none, so the function
              // is evaluated in eval mode and an integer result becomes a signed constant.
              Expr temp = this.function.simplify(this, this.base);
              if (temp != null){ result = temp; }
              else{
                final EvalMode oldEvalMode = evalMode;
                evalMode = EvalMode.eval;
                final double value = this.value();
                evalMode = oldEvalMode; 
                if(isInteger(value)) { result = factory.signedConstant(value); }
                else{	
                	
                	// Only magnitudes below pi are rewritten; the sign is stripped and put back by
                	// negation. For example, -0.5 gives the fraction 50/100, then
                	// negated. If no case matches, this function is returned.
                	final boolean isNegative = value < 0; 
                	final double theta = (isNegative? -value: value);
                	
                if (!(theta >= Math.PI)) {
                	// Because theta is below π here, the first test holds only for 0 and the
                	// second only for exactly π/2, giving (1·π)/2; the third accepts a remainder
                	// under 3e-16 from a multiple of π/3, written as π/3 below π/2 and as 2π/3
                	// above it.
                	if ((theta%Math.PI ) == 0) { temp = factory.product(factory.makeConstant(theta/Math.PI), factory.makePi());}
                	else if ((theta%(Math.PI/2)) == 0){ temp = factory.divide(factory.product(factory.makeConstant(theta*2/Math.PI), factory.makePi()), factory.makeConstant(2)); }
                	else if (theta%(Math.PI/3) < 3e-16){ temp = factory.divide(theta < Math.PI/2 ? factory.makePi() : factory.product(factory.makeConstant(2.0), factory.makePi()), factory.makeConstant(3)); }
                	else if (isInteger(theta*100)){ temp = factory.signedFraction(Math.floor(theta*100), 100).expand(); }
                   if(temp != null) result = !isNegative? temp: factory.negation(temp);                   
                }
                }
                               
              }// evaluate
            }// base is constant
             
        return result;
      }    
	  
  	@Override
  	public Expr replaceRef(final ExpressionHolder path){
          return defaults.visit(this,path);
      }
	  
  	
        
  	@Override
  	public Expr replaceNode(final ExpressionHolder path){
          return printer.visit(this, path);
      }  	
  	
        
        
        @Override
        public boolean isConstant(){
          // In symbolic mode the node never counts as constant, whatever its base.
          return (evalMode == EvalMode.symbolic? false: super.isConstant());
        }
        
      
        @Override
        public boolean isEquivalent(final Expr expression){
          // True for a structural match, or for any input that is a constant with value exactly 1.
          return (this.matches(expression) || (expression.isConstant() ? expression.value() == 1 : false));
        }
        
  	@Override
  	public Expr replaceInPlace(final ExpressionHolder path){
           super.replaceInPlace(path);
           Expr result = null;
           
           if(this.exponent!=null){
               // The exponent is removed before use, so the power node built below wraps this node
               // without it, and a second call finds no exponent and returns this.
               final Expr exponent = this.exponent;
               this.exponent = null;
               if(exponent.equalsValue(-1)){
                 // An exponent of -1 turns the function into its arc kind by name, so sin becomes
                 // arcsin; if the built name is not a FunctionKind constant, valueOf throws
                 // IllegalArgumentException.
                 final FunctionKind kind = FunctionKind.valueOf("arc" + this.variable);
                 result = factory.trig(kind,this.base);
               }
               else{ result = factory.powerExpr(this, exponent);}
             } 
            else { result = this; }         
              
              
            // A holder pointing at the name wrapper is pointed back at this node, while a holder
            // pointing at this node receives the new result.
            if(path.expression == this.variable){
               path.expression = this;	
               return result;
             }
             else if(path.expression == this){
               path.expression = result;
               return result;
             }  
  		return result;
  	}

  	   
       private String inverseName(){
              String text = this.variable.toString();
              // For example, arcsin gives sin and cos gives arccos.
              return (text.startsWith("arc")? text.substring(3): "arc" + text);
        }     
        
       public Expr collapseInverse(){
        	// A constant exponent of exactly 1 is dropped first, so sin(x)^1 can still cancel with
        	// an inverse.
        	if(this.exponent != null && this.exponent.isConstant() && this.exponent.value() == 1){
        		this.exponent = null;
        	}
        	// Cancels only when neither node has an exponent and the inner name is this one's
        	// inverse: sin(arcsin(x)) and arcsin(sin(x)) both give x.
        	if((this.isTrig() || this.function.getCategory() == ExprKind.inv) && this.exponent == null && this.base instanceof TrigFunction){            
        		final String imandream = this.inverseName();
        		final TrigFunction myInverse = (TrigFunction)this.base;
        		if(myInverse.exponent == null && myInverse.variable.toString().equals(imandream)){
        			return myInverse.base;
        		}
            }	
        	return this;
        }   

      @Override
      public ExprKind kindOf(final Expr expression)    { return this.function.getCategory(); }
      
      
      @Override
      public Expr expand(){
	        this.base = this.base.expand();
      		return this.collapseInverse();
      }
    
	  @Override
	  public Expr multiply(final Expr base){
		    // The argument goes to the strategy's differentiatePow together with this node and its
		    // base; the strategies call multiply again on a copy of the base, so the work
		    // continues down the tree.
		    return this.function.differentiatePow(this, this.base, base);
      }
    
      @Override
      public Expr divideBy(final Expr base)    {
              // Mirror of multiply, going through integratePow.
              return this.function.integratePow(this, this.base, base);
      }
      
     /********* Applies removeFrom to the base and returns this function.*/
      @Override
      public Expr removeFrom(final Expr base){
          this.base = this.base.removeFrom(base);
           return this;
      }
   
      /**
       * ExpFunction also reports trig, so exp follows the trig rules in value, unwrap and
       * collapseInverse.
       */
      public boolean isTrig() { return this.function.getCategory() == ExprKind.trig; }
      
               
      /*Indicates whether or not this function is the same function with the 
       * input and their bases match.*/
      @Override
      public boolean matches(final Expr expression){
        // The exponent is not compared, so sin(x)^2 matches sin(x).
        if(expression instanceof TrigFunction){
          final TrigFunction function = (TrigFunction)expression;
          return (this.variable.matches(function.variable) && this.base.matches(function.base));
        }
        return false;
      }
       
      
    /***  Applies reciprocalOf to the base unless the input is this function. */ 
      @Override
      public Expr reciprocalOf(final Expr base){
          if(base != this) this.base = this.base.reciprocalOf(base);  
          return this;
      }
        
      @Override
      public Precedence precedence(){
          final Expr secondtye = this.inverseExponent == null? this.exponent: this.inverseExponent;
          // create gives arc kinds an inverseExponent, so such nodes report exponent precedence
          // even without an exponent.
          return (secondtye == null? Precedence.unop: Precedence.exponent);
      }     

      
      /*Delegates to the base of this function. */    
      @Override
      public boolean isSubsetOf(final Expr expression){
          return this.base.isSubsetOf(expression);
      }
      
      @Override
      public int childCount()  { return this.exponent == null? 1: 2; }
      
      /******Returns a copy of this trig function. */
      @Override
      public Expr copy(){
    	  // Built through the factory from the kind, with a copied base and, if present, a copied
    	  // exponent.
    	  final TrigFunction twin = factory.trig(this.functionName, this.base.copy());
         if(this.exponent != null){ twin.exponent = this.exponent.copy();}
         return twin;
      }
 
        
        @Override
        public Expr expandAll(){
          this.base = this.base.expandAll();
          // A base that binds more loosely than this node and is not rational is wrapped in
          // parentheses.
          if (this.base.precedence().compareTo(this.precedence()) < 0 && !this.base.isRational()){
        	  this.base = factory.parentheses(this.base);
          }
          return this;
        }
        
        
       /*Returns a string representation of this function. */
        @Override
        public String toString(){
          final String temp = this.base.toString();
          // The base is parenthesized when its precedence is not above this node's; the printed
          // name is the full variable name, so arcsin prints as arcsin although it is drawn as sin
          // with -1.
          String innerInParanthesis = (base.precedence().compareTo(this.precedence()) <= 0)?  '(' + temp + ')': temp;    	
          String emlemel = this.variable.toString() + ' ' + innerInParanthesis;
          if (this.exponent != null){                  
            final String exponent2 = this.exponent.toString();
            // The exponent is parenthesized unless it binds tighter than exponent, and the whole
            // function is parenthesized before ^ when the base binds more loosely than unop.
            final String withOW = (this.exponent.precedence().compareTo(Precedence.exponent) <= 0? '(' + exponent2 + ')': exponent2);
            emlemel = (this.base.precedence().compareTo(Precedence.unop) < 0? '(' + emlemel + ')' + '^' + withOW: emlemel + '^' + withOW);
          }
          return emlemel;
        }
        
        
        @Override
        public Expr unwrap(){
          final Expr oldBase = this.base.unwrap();
          TrigFunction prodcut = this;
          Expr result = prodcut;

          // A copy is made when the base unwrapped to a new node or when a trig function has an
          // exponent; the copy takes the unwrapped base and, for trig, loses its exponent.
          if(oldBase != this.base || (this.isTrig() && this.exponent != null)){
            prodcut = (TrigFunction)this.copy();   
            result = prodcut;
            prodcut.base = oldBase;
            if(this.isTrig()) prodcut.exponent = null;
          }
          // A trig exponent moves out into a power node, so sin(x) with exponent 2 becomes the
          // power of sin(x) to 2; an arc kind keeps its exponent on the node.
          return (this.isTrig() && this.exponent != null ? factory.powerExpr(result, this.exponent): result);
        }   
         
        
        
        private static Hashtable createTable(){
              // Thirteen entries; arcsec uses ArccosFunction2 and arccsc uses ArcsinFunction2, and
              // both evaluate through the reciprocal 1/x.
              final Hashtable coleection = new Hashtable();
              coleection.put(FunctionKind.sin, new SineFunction(FunctionKind.sin));
              coleection.put(FunctionKind.cos, new CosineFunction(FunctionKind.cos));
              coleection.put(FunctionKind.tan, new TanFunction(FunctionKind.tan));
              coleection.put(FunctionKind.cot, new CotFunction(FunctionKind.cot));
              coleection.put(FunctionKind.sec, new SecFunction(FunctionKind.sec));
              coleection.put(FunctionKind.csc, new CscFunction(FunctionKind.csc));
              coleection.put(FunctionKind.arcsin, new ArcsinFunction(FunctionKind.arcsin));
              coleection.put(FunctionKind.arccos, new ArccosFunction(FunctionKind.arccos));
              coleection.put(FunctionKind.arctan, new ArctanFunction(FunctionKind.arctan));
              coleection.put(FunctionKind.arccot, new ArccotFunction(FunctionKind.arccot));
              coleection.put(FunctionKind.arcsec, new ArccosFunction2(FunctionKind.arcsec));
              coleection.put(FunctionKind.arccsc, new ArcsinFunction2(FunctionKind.arccsc));              
              coleection.put(FunctionKind.exp, new ExpFunction(FunctionKind.exp));  
           
              return coleection;
            }             

        
    
}
