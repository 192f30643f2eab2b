/*
 * Receives status updates: clear the status, or show a message or an error.
 */
package com.cymero.expr;

public interface StatusListener {
  void clearStatus();
  void showMessage(String message);
  void showError(String message);
}
