/*
 * Delimiter kinds; declaration order indexes Delimiter's symbol table.
 */
package com.c.a.expr;

public enum DelimiterType {
   empty,
   lparen,
   rparen,
   integral,
   stick,
   lbrace,
   rbrace,
   lt,
   gt,
   summation,
   product,
   lbracket,
   rbracket,
   ltFloor,
   rtFloor,
   ltCeil,
   rtCeil;
}
