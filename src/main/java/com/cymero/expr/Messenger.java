/*
 * Thin relay that forwards message logging, error logging with or without text, and user warnings
 * to the shared AppContext instance.
 */
package com.cymero.expr;

import com.book.core.AppContext;

/**
 * Abstraction for system messages
 *
 */
public class Messenger 
{
  public EditorCommands controller;

  public void logMessage(String text)
  {
    AppContext.getInstance().log(text);
  }
  public void logError(String text, Throwable err)
  {
    AppContext.getInstance().logError(text, err);
  }
  public void logException(Throwable err)
  {
    AppContext.getInstance().logException(err);
  }
  public void showWarning(String text)
  {
    AppContext.getInstance().notifyUser(text);
  }
}
