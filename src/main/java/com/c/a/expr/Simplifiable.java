/*
 * Empty marker interface with no methods; LogicalAnd implements it.
 */
package com.c.a.expr;

interface Simplifiable {

}
