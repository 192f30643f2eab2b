/*
 * Two rounding kinds, passed to parseRounding by FloorRule and CeilRule.
 */
package com.cymero.expr;

enum Rounding
{
    floor, ceil
};
