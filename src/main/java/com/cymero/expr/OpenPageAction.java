/*
 * When the files feature passes the menu's license check, clears the saver's modified flag;
 * otherwise it does nothing.
 */
package com.cymero.expr;

import com.book.core.Feature;

class OpenPageAction extends MenuAction {
  final DerivatorMenu owner;

  OpenPageAction(DerivatorMenu owner, String name) {
    super(name);
    this.owner = owner;
  }

  @Override
  public void run() {
    if (owner.checkLicense(Feature.files, true)) {
      owner.saver.setModified(false);
    }
  }
}
