/*
 * Requires the files feature to pass the license check. With no file yet, it only marks the page
 * modified. Otherwise it saves through the menu and names the file in a warning.
 */
package com.cymero.expr;

import com.book.core.Feature;

import java.io.File;

class SavePageAction extends MenuAction {
  final DerivatorMenu owner;

  SavePageAction(DerivatorMenu owner, String name) {
    super(name);
    this.owner = owner;
  }

  @Override
  public void run() {
    if (owner.checkLicense(Feature.files, true)) {
      File file = owner.saver.getFile();
      if (file == null) {
        owner.saver.setModified(true);
      } else {
        owner.saveFile(file);
        owner.messenger.showWarning("Page saved to " + file.getName());
      }
    }
  }
}
