/*
 * Menu action that toggles the application context's ready state each time it runs.
 */
package com.cymero.expr;

import com.book.core.AppContext;

class ProductAction extends MenuAction {
  final DerivatorMenu owner;
  
  ProductAction(DerivatorMenu owner, String name) {
    super(name);
    this.owner = owner;
  }

  @Override
  public void run() {
    AppContext.getInstance().toggleReady();
  }
}
