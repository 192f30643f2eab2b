/*
 * The kinds of token a Tokenizer reports through getTokenType after each nextToken call.
 */
package com.book.core;

public enum TokenType {
    identifier,
    comment,
    eof,
    newline,
    whitespace,
    single,
    integer,
    floatingPoint,
    operator,
    hexInt,
    binInt,
    quotedString,
    singleQuotedString,
    sqlid
}
