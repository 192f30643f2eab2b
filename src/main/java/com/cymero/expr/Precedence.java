/*
 * Binding strengths from weakest to strongest; Operator.precedes compares them by declaration
 * order.
 */
package com.cymero.expr;

enum Precedence
{
    low, rel, set, add, mul, exp
};
