/*
 * Tree transformer that binds names in an expression to definitions found through the Solver's
 * scope stack. Leaving a node dispatches on its kind in a fixed order: filters are looked up by
 * node, variables by symbol, and calls by function symbol with their arguments checked. Each
 * failure adds a message to the Solver's error set instead of throwing. A newly found definition
 * is appended to the Solver's pending queue so solve() resolves its own names later. Entering a
 * block hands it to processBlock and skips its children.
 */
package com.cymero.expr;

import com.c.a.expr.CompositeFunction;
import com.c.a.expr.TreeTransformer;
import com.c.a.expr.Variable;
import com.c.a.expr.Expr;
import com.c.a.expr.ExprFilter;
import com.c.a.expr.ExprWalker;

class BindingResolver implements TreeTransformer
{
  final Solver owner;

  /**
   * Binds only when every check passes: the definition exists, its left side is a composite
   * function, the argument counts match, and each formal argument is a Variable with the same
   * shape as the actual one. For example, f(x,y) called as f(1) records "must have 2 arguments"
   * and leaves definition null.
   */
  private void bindCall(CompositeFunction fun)
  {                        
    com.c.a.expr.FunctionDefinition def= owner.scopeStack.findSymbol(fun.asFunction());
    if (def == null) {
      owner.errors.add(fun.functionLabel()+" is undefined");
    }else{
      if (!(def.left instanceof CompositeFunction)) {
        owner.errors.add(fun.toString()+" cannot be bound to "+def.left.toString());
      }else{
        CompositeFunction defFun= (CompositeFunction)def.left;
        if (defFun.args.childCount() != fun.args.childCount())
          owner.errors.add(fun.toString()+" must have "+defFun.args.childCount()+" arguments");
        else { // check to see if function bodies are compatable //                        
          for (int idx=0; idx<defFun.args.childCount(); idx++) { // walk argument list //
            Expr argDefinition= defFun.args.child(idx);
            Expr argValue= fun.args.child(idx);
            if (!(argDefinition instanceof Variable)) {
              owner.errors.add(String.format("argument %s of %s is not a variable", argDefinition.toString(), defFun.toString()));
              // Stops at the first bad argument, so one message is recorded for the call and
              // fun.definition stays unset.
              return;
            }
            if ( argValue.getShape() != argDefinition.getShape()) {
              owner.errors.add("argument "+argDefinition.toString()+" cannot be applied to "+defFun.toString()+" calling function "+fun.toString());
              return;
            }
          }
          fun.definition= def;
          // Queues the definition only if it is neither waiting nor already processed, so a
          // function called many times is resolved once.
          if (!owner.pendingItems.contains(def) && !owner.boundDefinitions.contains(def))
            owner.pendingItems.add(def);
        }
      }
    }                
  }
  private void bindVariable(Variable var)                        
  {
    com.c.a.expr.FunctionDefinition def= owner.scopeStack.findSymbol(var);
    if (def == null) {
      owner.errors.add(var.toString()+" is undefined");
    }else if (!( def.left instanceof Variable)) {
      owner.errors.add(var.toString()+" cannot be bound to "+def.left.toString());
    }else{
      var.binding= def;
      // A right side that is an ElementRef, as made for function arguments in
      // Solver.processDefinition, is never queued, so nothing further is resolved for it.
      if (!(def.right instanceof com.c.a.expr.ElementRef)
        && !owner.pendingItems.contains(def)
        && !owner.boundDefinitions.contains(def))
          owner.pendingItems.add(def);
    }
  }
  private void bindReference(ExprFilter expr)
  {
    com.c.a.expr.FunctionDefinition def= owner.scopeStack.findByNode(expr);
    if (def == null)
      owner.errors.add(expr.toString()+" is undefined");
    else{
      expr.process(def);
      if (!(def.right instanceof com.c.a.expr.ElementRef)
      && !owner.pendingItems.contains(def) 
      && !owner.boundDefinitions.contains(def))
        owner.pendingItems.add(def);
    }
  }

  /* ===================== methods from TreeTransformer ========================= */
  @Override
  public Expr leave(Expr parent)
  {
    if (parent instanceof ExprFilter){
      bindReference((ExprFilter)parent); 
    }else if (parent instanceof Variable){
      bindVariable((Variable)parent);
    }else if (parent instanceof CompositeFunction){
      bindCall((CompositeFunction)parent);
    }
    return parent; // we want the transform to visit child nodes
  }
  @Override
  public Expr enter(Expr parent)
  {
    if (parent instanceof ExprWalker) {
      owner.processBlock((ExprWalker)parent);
      return null; // do not visit the children
    }else
      return parent;
  }

  BindingResolver(Solver outer)
  {
    owner= outer;
  }

}
