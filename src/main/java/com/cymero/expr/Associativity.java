/*
 * Operator associativity; Operator defaults to left, and precedes consults it when an operator
 * meets itself.
 */
package com.cymero.expr;

enum Associativity
{
    left, right
};
