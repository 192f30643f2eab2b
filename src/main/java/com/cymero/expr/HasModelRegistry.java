/*
 * Implemented by objects that can supply their registry of function definitions.
 */
package com.cymero.expr;

public interface HasModelRegistry {
  ModelRegistry getRegistry();
}
