/*
 * Aggregate kinds: ProductRule2 passes prod to parseGenerator, and SumRule2 passes sum.
 */
package com.cymero.expr;

enum Aggregate
{
    sum, prod, tuple, set;
}
