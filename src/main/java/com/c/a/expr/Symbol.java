/*
 * Plain named atom with no behaviour beyond Atom, copied reflectively through its default
 * constructor.
 */
package com.c.a.expr;

public class Symbol extends Atom
{
}
