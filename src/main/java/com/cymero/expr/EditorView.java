/*
 * View services the editor relies on: the page's file, a chooser for candidate expressions that
 * reports back through a listener, state loading and saving, and the modified flag.
 */
package com.cymero.expr;

import com.book.core.Preferences;
import com.book.core.ResultListener;

import java.io.File;

public interface EditorView {
  File getFile();
  
  void showSelection(EditorCommands commands, UniqueExprList candidates,
      String name, ResultListener listener);

  void loadState(Preferences prefs);

  void saveState(Preferences prefs);

  void saveToFile(File file);

  void setModified(boolean modified);
}
