package com.cymero.expr;

import com.book.core.XmlPreferences;

/**
 * Receives a page that RuleLoader.loadIfCurrent accepted.
 */
public interface RulesCallback {
  void onRules(XmlPreferences prefs);
}
