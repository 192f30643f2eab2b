/*
 * Names the categories a character table can assign to input characters.
 */
package com.book.core;

enum CharClass {
    eof,
    nl,
    space,
    slash,
    letter,
    digit,
    dot,
    apostrophe,
    lbracket,
    quote,
    bang,
    stick,
    relop,
    colon,
    dollar
}
