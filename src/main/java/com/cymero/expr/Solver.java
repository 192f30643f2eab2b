/*
 * Resolves names through a work queue. enqueue clears old bindings and adds a node, then solve()
 * polls nodes until the queue is empty and dispatches each one by kind. Resolving a node can
 * append the definitions it uses, so solving continues through everything reachable. The scope
 * stack starts with the top registry, and function arguments, iterative operators, series and
 * blocks push a local registry around their body. Errors collect as messages that getErrors joins.
 */
package com.cymero.expr;

import com.c.a.expr.Variable;
import com.c.a.expr.Expr;
import com.c.a.expr.ExprWalker;
import com.c.a.expr.ExprCallback;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

/**
 *
 * Processes a model registry and
 * keeps a list of unbound variables and declarations that are unbound.  Items are bound by
 * inserting them into a pending queue and then resolving them until we run out.
 *
 */
public class Solver implements ExprCallback
{
  LinkedList pendingItems = new LinkedList();
  /**
   * Definitions already taken off the queue; BindingResolver checks this list so they are not
   * queued again.
   */
  LinkedList boundDefinitions = new LinkedList();
  BindingResolver bindingResolver= new BindingResolver(this);
  BindingClearer resetter= new BindingClearer(this);
  public HashSet errors= new HashSet();
  
  SymbolScopeStack scopeStack;


  public Solver(ModelRegistry top)
  {
    scopeStack= new SymbolScopeStack();
    scopeStack.push(top);
  }
  
  public void processDefinition(com.c.a.expr.FunctionDefinition def)
  {
    if (def.left instanceof Variable){
      def.right.transform(bindingResolver);
    }else if (def.left instanceof com.c.a.expr.CompositeFunction) { // we have a function definition //
      ModelRegistry localRegistry= new ModelRegistry();
      com.c.a.expr.CompositeFunction fun= (com.c.a.expr.CompositeFunction)def.left;        
      // Each formal argument gets a definition that points to its position through an ElementRef
      // and is registered in the local scope; a non-variable argument records an error and is
      // skipped.
      for (int idx=0; idx<fun.childCount(); idx++) {
        Expr arg= fun.child(idx);
        if (!(arg instanceof Variable)) {
          errors.add("argument "+arg.toString()+" of function "+fun.functionLabel()+" is not a variable");
        }else{
          com.c.a.expr.ElementRef argDef= new com.c.a.expr.ElementRef(idx, fun);
          com.c.a.expr.FunctionDefinition varDef= Expr.factory.functionDefinition(arg, argDef);            
          ((Variable)arg).binding= varDef;          
          onEvent(varDef, localRegistry);
        }
      }
      scopeStack.push(localRegistry);
      if (def.right instanceof ExprWalker)
        processBlock((ExprWalker)def.right);
      else
        def.right.transform(bindingResolver);
      // The pop follows the body so argument names stay out of later resolutions.
      scopeStack.pop();
    } else
      errors.add(def.left+" is not a function or variable");

  }
  public void processDeclaration(com.c.a.expr.IterativeOperator decl)
  {
    // Bounds are resolved in the enclosing scope before the derivative context is pushed, so only
    // the term sees it.
    decl.getLower().transform(bindingResolver);
    decl.getUpper().transform(bindingResolver);
    ModelRegistry dcr= new ModelRegistry();
    dcr.putEntry(decl.getDerivativeContext());
    scopeStack.push(dcr);
    decl.getTerm().transform(bindingResolver);
    scopeStack.pop();
  }
  /**
   * A series is resolved like a declaration: its values (the bounds) in the current scope, then
   * its template with the series variable bound to the generator's argument.
   */
  public void processDeclaration(com.c.a.expr.Series decl)
  {
    decl.body.transform(bindingResolver);
    ModelRegistry dcr= new ModelRegistry();
    decl.addListenerWith(this, dcr);
    scopeStack.push(dcr);
    decl.getInit().transform(bindingResolver);
    scopeStack.pop();
  }
  void processBlock(ExprWalker root)
  {
    root.addListener(this);
    if (root.isActive()){
      ModelRegistry callbackScope= new ModelRegistry();
      root.addListenerWith(this, callbackScope);    
      scopeStack.push(callbackScope);
      root.removeListener(this);
      scopeStack.pop();
    }
  }

  @Override
  public void onEvent(com.c.a.expr.FunctionDefinition def, Object arg)
  {
    // A definition already in the registry records a duplicate error, and the first entry is kept.
    ModelRegistry reg= (ModelRegistry)arg;
    if (reg.containsEntry(def)) {
      errors.add(def.left.toString()+" has a duplicate definition");
    } else { // add the function definition to the definition list
      reg.putEntry(def);
    }
  }
  public void enqueue(Expr node)
  {
    // Bindings are cleared after queuing so the node is resolved from scratch on the next solve.
    pendingItems.add(node);
    node.transform(resetter);
  }
  public boolean solve()
  {
    while(true){
      // poll returns null on an empty queue, which ends the loop. Success requires an empty error
      // set, which includes errors from earlier calls because this class never clears it.
      Expr expr= (Expr)pendingItems.poll();
      if (expr == null)
        return errors.size() == 0;
      if (expr instanceof com.c.a.expr.FunctionDefinition){
        com.c.a.expr.FunctionDefinition def= (com.c.a.expr.FunctionDefinition)expr;  // grab the first unbound element
        // Marked bound before processing so references back to it from its own body are not queued
        // again.
        boundDefinitions.addLast(def);
        processDefinition(def);
      } else if (expr instanceof com.c.a.expr.IterativeOperator){
        processDeclaration((com.c.a.expr.IterativeOperator)expr);
      } else if (expr instanceof ExprWalker){
        processBlock((ExprWalker)expr);
      } else {
        expr.transform(bindingResolver);
        // Only plain expressions stop early on error; definitions and declarations keep draining
        // the queue and report at the end.
        if (errors.size() != 0)
          return false;
      }
    }
  }
  public String getErrors()
  {
    // Joins messages with newlines after a leading "="; a HashSet has no fixed iteration order, so
    // message order can vary.
    StringBuffer buf= new StringBuffer();
    buf.append("=");
    String separator= "";
    for(Iterator iter= errors.iterator(); iter.hasNext();) {
      String msg= (String)iter.next();
      buf.append(separator);
      separator= "\n";
      buf.append(msg);
    }
    return buf.toString();
  }
  @Override
  public void onAdded(Expr parent)
  {
    // An added or removed child causes that subtree to be rebound through the same resolver.
    parent.transform(bindingResolver);          
  }
  @Override
  public void onRemoved(Expr parent)
  {
    parent.transform(bindingResolver);          
  }
}
