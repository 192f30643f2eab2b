/*
 * A checked exception that carries only a message string.
 */
package com.c.a.expr;

public class ExprException extends Exception {
    public ExprException(String message) {
        super(message);
    }
}
