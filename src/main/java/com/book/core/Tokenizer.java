/*
 * Splits character input into tokens one call at a time: nextToken stores the next token's text in
 * token and its kind in tokenType, which getToken and getTokenType return. Characters come through
 * advance, which serves first from a small last-in-first-out pushback stack and then from a buffer
 * refilled from reader, yielding 0 once input runs out. Scanning routinely reads one character too
 * far and pushes it back, so the next call starts on it. Public flags switch on optional syntax,
 * and dollar escapes are expanded through SymbolCodec.symbolTable.
 */
package com.book.core;

import java.io.Reader;

public class Tokenizer {
    /**
     * Builds an ASCII-indexed class table; letters, digits and the listed punctuation get a class,
     * and every other entry stays null.
     */
    private static CharClass[] buildCharTable() {
        CharClass[] ct = new CharClass[128];
        for (int i = 'a'; i <= 'z'; i++) {
            ct[i] = CharClass.letter;
        }
        for (int i = 'A'; i <= 'Z'; i++) {
            ct[i] = CharClass.letter;
        }
        for (int i = '0'; i <= '9'; i++) {
            ct[i] = CharClass.digit;
        }
        ct[0] = CharClass.eof;
        ct['\n'] = CharClass.nl;
        ct['\t'] = CharClass.space;
        ct[' '] = CharClass.space;
        ct['\r'] = CharClass.space;
        ct['\f'] = CharClass.space;
        ct['/'] = CharClass.slash;
        ct['.'] = CharClass.dot;
        ct['\''] = CharClass.apostrophe;
        ct['"'] = CharClass.quote;
        ct['!'] = CharClass.bang;
        ct['|'] = CharClass.stick;
        ct['<'] = CharClass.relop;
        ct['='] = CharClass.relop;
        ct['>'] = CharClass.relop;
        ct['&'] = CharClass.relop;
        ct[':'] = CharClass.colon;
        ct['$'] = CharClass.dollar;
        return ct;
    }

    CharClass[] charTable = buildCharTable();
    /**
     * Holds the latest chunk read from reader; bufferLength is the count that read returned, or -1
     * after a failed read, and bufferPos is the next index to hand out.
     */
    char[] buffer = new char[1024];
    int bufferLength = 0;
    int bufferPos = 0;
    /**
     * Pending characters, popped newest first; more than 32 pushed and not yet reread overflows
     * the array.
     */
    char[] pushback = new char[32];
    public Reader reader;
    int pushbackCount = 0;
    public boolean atEnd = false;
    /**
     * Starts at 1 and counts each '\n' taken from the buffer, plus one when input ends; characters
     * reread from pushback are not counted again.
     */
    int line = 1;
    protected String token;
    protected TokenType tokenType;
    /**
     * The character last produced by advance, or 0 once input is exhausted.
     */
    protected char current;

    /**
     * Nothing is read from rdr until the first nextToken or readUntil calls advance.
     */
    public Tokenizer(Reader rdr) {
        reader = rdr;
    }

    /**
     * Clears buffered and pushed-back characters and the line count but keeps reader, so reading
     * resumes from wherever reader now stands.
     */
    public void reset() {
        bufferLength = 0;
        bufferPos = 0;
        pushbackCount = 0;
        line = 1;
        atEnd = false;
    }

    protected void pushBack(char c) {
        pushback[pushbackCount++] = c;
        // Pushing back the 0 that marks end of input clears atEnd, so advance pops that 0 instead
        // of short-circuiting, and nextToken then reports eof and sets atEnd again.
        if (c == 0) {
            atEnd = false;
        }
    }

    public boolean isWhitespace(int i) {
        return i == 32 || i == '\n' || i == '\t' || i == '\r' || i == '\f';
    }

    public boolean matches(String s) {
        return token.equals(s);
    }

    public TokenType getTokenType() {
        return tokenType;
    }

    public void unreadString(String chars) {
        // Characters are pushed last first so that, with pushback popping newest first, they are
        // reread in their original order: "ab" pushes 'b' then 'a'.
        for (int i = chars.length() - 1; i >= 0; i--) {
            char c = chars.charAt(i);
            pushBack(c);
        }
    }

    /**
     * Accepts ASCII letters and the two Greek ranges U+0391..U+03A9 and U+03B1..U+03C9; digits are
     * allowed only after the first character, through isIdentChar.
     */
    protected boolean isLetter(char c) {
        return 'a' <= c && c <= 'z' || 'A' <= c && c <= 'Z'
                || '\u0391' <= c && c <= '\u03A9'
                || '\u03B1' <= c && c <= '\u03C9';
    }

    public String getToken() {
        return token;
    }

    protected boolean isIdentChar(char c) {
        return 'a' <= c && c <= 'z' || 'A' <= c && c <= 'Z' || '0' <= c && c <= '9'
                || '\u0391' <= c && c <= '\u03A9'
                || '\u03B1' <= c && c <= '\u03C9';
    }

    public boolean isAtEnd() {
        return atEnd;
    }

    protected boolean isHexDigit(char c) {
        return Character.isDigit(c) || 'a' <= c && c <= 'f' || 'A' <= c && c <= 'F';
    }

    protected void advance() {
        // Pushed-back characters win over the buffer, so lookahead undone by pushBack is seen
        // again before any new input.
        if (pushbackCount > 0) {
            pushbackCount--;
            current = pushback[pushbackCount];
        } else {
            // Once atEnd is set, each further call yields 0 without touching reader.
            if (atEnd) {
                current = 0;
            } else {
                if (bufferPos == bufferLength) {
                    try {
                        // Up to a full buffer is read at once; a return of -1 or 0 and any
                        // exception are all treated as end of input.
                        bufferLength = reader.read(buffer, 0, buffer.length);
                    } catch (Exception e) {
                        // a failed read ends input
                        bufferLength = -1;
                    }
                    if (bufferLength <= 0) {
                        atEnd = true;
                        // bufferPos is reset so getBufferText returns an empty string after the
                        // end.
                        bufferPos = 0;
                        line++;
                        current = 0;
                        return;
                    }
                    bufferPos = 0;
                }
                current = buffer[bufferPos++];
                if (current == '\n') {
                    line++;
                }
            }
        }
    }

    /**
     * Collects raw text up to the next sym and reports it as a comment token; reading starts with
     * the character after the current one, and the terminating sym is consumed but not included. A
     * backslash takes the next character literally, so with sym '|' the input "ab\|c|" yields
     * "ab|c". At end of input the text gathered so far is returned.
     */
    public void readUntil(char sym) {
        advance();
        String s = "";
        while (!atEnd && current != sym) {
            // A '$' pair is replaced by the table entry for the following character, or by that
            // character itself when the table has none.
            if (current == '$') {
                advance();
                String s2 = (String) SymbolCodec.symbolTable.get(current);
                if (s2 == null) {
                    s2 = String.valueOf(current);
                }
                if (s2.length() == 1 && s2.charAt(0) == sym) {
                    break; // $| escapes the terminating symbol
                } else {
                    s += s2;
                }
            } else {
                if (current == '\\') {
                    advance();
                }
                s += current;
            }
            advance();
        }
        tokenType = TokenType.comment;
        token = s;
    }

    /**
     * Syntax switches read during nextToken, so a change takes effect from the next token:
     * allowColonAssign enables ":=", allowDoubleColon "::" and "::=", newlineTokens reports '\n'
     * as its own token, allowBracketIdent reads "[...]" as one name, allowBackslashIdent lets '\'
     * escape characters into identifiers, and allowSlashComments treats "//" as a line comment.
     */
    public boolean allowColonAssign = true;
    public boolean allowDoubleColon = false;
    public boolean newlineTokens = false;
    public boolean allowBracketIdent = false;
    public boolean allowBackslashIdent = false;
    public boolean allowSlashComments = false;
    /**
     * Defaults to true, so an apostrophe outside an identifier comes back as a single token unless
     * a subclass clears it.
     */
    protected boolean singleQuotesDisabled = true;
    /**
     * Reused by every nextToken call; readExponent relies on its length to undo a partial
     * exponent.
     */
    StringBuilder tokenBuilder = new StringBuilder();

    public void nextToken() {
        char startCh;
        // The builder is shared across calls, so it is emptied before each token.
        tokenBuilder.setLength(0);
        advance();
        // The eof token's text is the single character 0; atEnd is set here as well because that 0
        // may have come from pushback, which had cleared it.
        if (atEnd || current == 0) {
            tokenBuilder.append(current);
            tokenType = TokenType.eof;
            atEnd = true;
        } else {
            if (current == '\n' && newlineTokens) {
                tokenBuilder.append(current);
                tokenType = TokenType.newline;
            } else {
                // A whitespace run is skipped, not returned: the first character after it is
                // pushed back and nextToken recurses once to read the real token. With
                // newlineTokens set, a '\n' inside the run ends it and becomes a newline token,
                // dropping the spaces before it. If input ends inside the run, the pushed-back 0
                // leads the recursive call to eof.
                if (isWhitespace(current)) {
                    tokenType = TokenType.whitespace;
                    while (!atEnd && isWhitespace(current)) {
                        if (current == '\n' && newlineTokens) {
                            tokenBuilder.append(current);
                            tokenType = TokenType.newline;
                            token = tokenBuilder.toString();
                            return;
                        } else {
                            advance();
                        }
                    }
                    pushBack(current);
                    nextToken();
                    return;
                } else {
                    if (current == '/') {
                        advance();
                        // A line comment keeps its "//" and text up to the newline, which is
                        // pushed back so it is read as the next token.
                        if (current == '/' && allowSlashComments) {
                            tokenType = TokenType.comment;
                            tokenBuilder.append("//");
                            advance();
                            while (current != '\n' && !atEnd) {
                                tokenBuilder.append(current);
                                advance();
                            }
                            pushBack(current);
                        } else {
                            // With line comments off, "//" is an operator token.
                            if (current == '/') {
                                tokenType = TokenType.operator;
                                tokenBuilder.append("//");
                            } else {
                                if (current == '*') {
                                    // C-style comment
                                    tokenType = TokenType.comment;
                                    tokenBuilder.append("/*");
                                    while (true) {
                                        advance();
                                        if (atEnd) {
                                            token = tokenBuilder.toString();
                                            return;
                                        } else {
                                            if (current == '*') {
                                                advance();
                                                if (current != '/') {
                                                    tokenBuilder.append('*');
                                                    if (current == '*') {
                                                        pushBack(current);
                                                    } else {
                                                        tokenBuilder.append(current);
                                                    }
                                                } else {
                                                    token = tokenBuilder.toString();
                                                    return;
                                                }
                                            } else {
                                                tokenBuilder.append(current);
                                            }
                                        }
                                    }
                                } else {
                                    // A lone '/' is an operator; the character after it is pushed
                                    // back.
                                    tokenType = TokenType.operator;
                                    pushBack(current);
                                    tokenBuilder.append("/");
                                }
                            }
                        }
                    } else {
                        // Identifiers start with a letter, or with '\' when allowBackslashIdent is
                        // set, and continue over letters and digits.
                        if (isLetter(current) || current == '\\' && allowBackslashIdent) {
                            tokenType = TokenType.identifier;
                            while ((isIdentChar(current) || (current == '\\' && allowBackslashIdent)) && !atEnd) {
                                // The backslash is dropped and the next character is taken into
                                // the name, so "a\+b" gives "a+b".
                                if (current == '\\') {
                                    advance();
                                    tokenBuilder.append(current);
                                } else {
                                    tokenBuilder.append(current);
                                }
                                advance();
                            }
                            // Trailing apostrophes, ASCII or U+2019, are each stored as U+2019, so
                            // "f''" becomes "f" followed by two U+2019 characters.
                            while (!atEnd && (current == '\'' || current == 0x2019)) {
                                tokenBuilder.append('\u2019');
                                advance();
                            }
                            pushBack(current);
                        } else {
                            if (current == '.') {
                                advance();
                                // A dot before a digit starts a number with a 0 supplied: ".5"
                                // gives floatingPoint "0.5", with an optional exponent.
                                if (Character.isDigit(current)) {
                                    tokenType = TokenType.floatingPoint;
                                    tokenBuilder.append('0');
                                    tokenBuilder.append('.');
                                    tokenBuilder.append(current);
                                    advance();
                                    while (Character.isDigit(current)) {
                                        tokenBuilder.append(current);
                                        advance();
                                    }
                                    if (current == 'e' || current == 'E') {
                                        readExponent();
                                    } else {
                                        pushBack(current);
                                    }
                                } else {
                                    // Three dots form the identifier "..."; two dots push back the
                                    // following character and then a '.', so '.' pops first and
                                    // the next call returns a second "." operator.
                                    if (current == '.') {
                                        advance();
                                        if (current == '.') {
                                            tokenBuilder.append("...");
                                            tokenType = TokenType.identifier;
                                        } else {
                                            pushBack(current);
                                            pushBack('.');
                                            tokenType = TokenType.operator;
                                            tokenBuilder.append(".");
                                        }
                                    } else {
                                        tokenType = TokenType.operator;
                                        tokenBuilder.append(".");
                                        pushBack(current);
                                    }
                                }
                            } else {
                                if (Character.isDigit(current)) {
                                    // A leading 0 may start a hex literal or a binary one; the
                                    // prefix is always written in lower case, so "0X1F" gives
                                    // hexInt "0x1F" and "0b101" gives binInt "0b101".
                                    if (current == '0') {
                                        // Look for hex values 0x12FC
                                        advance();
                                        if (current == 'x' || current == 'X') {
                                            tokenType = TokenType.hexInt;
                                            tokenBuilder.append("0x");
                                            advance();
                                            while (isHexDigit(current) && !atEnd) {
                                                tokenBuilder.append(current);
                                                advance();
                                            }
                                            pushBack(current);
                                        } else {
                                            if (current == 'b' || current == 'B') {
                                                tokenType = TokenType.binInt;
                                                tokenBuilder.append("0b");
                                                advance();
                                                while ((current == '0' || current == '1') && !atEnd) {
                                                    tokenBuilder.append(current);
                                                    advance();
                                                }
                                                pushBack(current);
                                            } else {
                                                // Otherwise the 0 already consumed goes into the
                                                // token first, so "0123" stays "0123" and "0.5"
                                                // becomes floatingPoint "0.5".
                                                tokenBuilder.append('0');
                                                tokenType = TokenType.integer;
                                                while (Character.isDigit(current)) {
                                                    tokenBuilder.append(current);
                                                    advance();
                                                }
                                                if (current == '.') {
                                                    tokenType = TokenType.floatingPoint;
                                                    tokenBuilder.append(current);
                                                    advance();
                                                    while (Character.isDigit(current)) {
                                                        tokenBuilder.append(current);
                                                        advance();
                                                    }
                                                }
                                                // An 'e' or 'E' hands over to readExponent, which
                                                // keeps the exponent only if digits follow.
                                                if (current == 'e' || current == 'E') {
                                                    readExponent();
                                                } else {
                                                    pushBack(current);
                                                }
                                            }
                                        }
                                    } else {
                                        tokenType = TokenType.integer;
                                        while (Character.isDigit(current) && !atEnd) {
                                            tokenBuilder.append(current);
                                            advance();
                                        }
                                        // Digits after the dot are optional, so "12." is a
                                        // floatingPoint token "12.".
                                        if (current == '.') {
                                            tokenType = TokenType.floatingPoint;
                                            tokenBuilder.append(current);
                                            advance();
                                            while (Character.isDigit(current)) {
                                                tokenBuilder.append(current);
                                                advance();
                                            }
                                        }
                                        if (current == 'e' || current == 'E') {
                                            readExponent();
                                        } else {
                                            pushBack(current);
                                        }
                                    }
                                } else {
                                    // The quotes are not part of the token and backslash escapes
                                    // are kept undecoded: the quoted input a\"b gives a\"b. An
                                    // unterminated string pushes back the final 0 so the next call
                                    // reports eof.
                                    if (current == '"') {
                                        this.tokenType = TokenType.quotedString;
                                        advance();
                                        while (current != '"' && !atEnd) {
                                            if (current == '\\') {
                                                advance();
                                                tokenBuilder.append('\\');
                                                tokenBuilder.append(current);
                                            } else {
                                                tokenBuilder.append(current);
                                            }
                                            advance();
                                        }
                                        if (atEnd)
                                            pushBack(current);
                                    } else {
                                        // Single-quoted strings keep both quotes and any backslash
                                        // pair in the token; a closing quote is appended even when
                                        // input ends first.
                                        if (current == '\'' && !singleQuotesDisabled) {
                                            this.tokenType = TokenType.singleQuotedString;
                                            tokenBuilder.append(current);
                                            advance();
                                            while (current != '\'' && !atEnd) {
                                                tokenBuilder.append(current);
                                                if (current == '\\') {
                                                    advance();
                                                    tokenBuilder.append(current);
                                                }
                                                advance();
                                            }
                                            tokenBuilder.append('\'');
                                            if (atEnd)
                                                pushBack(current);
                                        } else {
                                            if (current == '!') {
                                                tokenType = TokenType.operator;
                                                advance();
                                                if (current == '=') {
                                                    tokenBuilder.append("!=");
                                                } else {
                                                    tokenBuilder.append("!");
                                                    pushBack(current);
                                                }
                                            } else {
                                                // '|' is handled here, before the generic operator
                                                // check below, giving "||" or "|".
                                                if (current == '|') {
                                                    tokenType = TokenType.operator;
                                                    advance();
                                                    if (current == '|') {
                                                        tokenBuilder.append("||");
                                                    } else {
                                                        tokenBuilder.append("|");
                                                        pushBack(current);
                                                    }
                                                } else {
                                                    // The first character repeated or followed by '='
                                                    // forms a two-character operator, such as "<=",
                                                    // "<<", "==", "&&" or ">>"; "<>" splits into "<"
                                                    // then ">".
                                                    if ("<>=&|".indexOf(current) != -1) {
                                                        startCh = current;
                                                        tokenBuilder.append(current);
                                                        tokenType = TokenType.operator;
                                                        advance();
                                                        if (current == '=' || current == startCh) {
                                                            tokenBuilder.append(current);
                                                        } else {
                                                            pushBack(current);
                                                        }
                                                    } else {
                                                        // The flags decide the colon forms: ":=" needs
                                                        // allowColonAssign, "::" and "::=" need
                                                        // allowDoubleColon, and otherwise ':' is a
                                                        // one-character operator with its follower pushed
                                                        // back. With both flags off, ':' falls through to a
                                                        // single token.
                                                        if (current == ':' && (allowColonAssign || allowDoubleColon)) {
                                                            tokenBuilder.append(current);
                                                            advance();
                                                            if (current == '=' && allowColonAssign) {
                                                                tokenBuilder.append(current);
                                                                tokenType = TokenType.operator;
                                                            } else {
                                                                if (current == ':' && allowDoubleColon) {
                                                                    tokenBuilder.append(current);
                                                                    advance();
                                                                    if (current == '=') {
                                                                        tokenBuilder.append(current);
                                                                        tokenType = TokenType.operator;
                                                                    } else {
                                                                        pushBack(current);
                                                                        tokenType = TokenType.operator;
                                                                    }
                                                                } else {
                                                                    pushBack(current);
                                                                    tokenType = TokenType.operator;
                                                                }
                                                            }
                                                        } else {
                                                            // The brackets are dropped and the text between them
                                                            // becomes an sqlid token; the closing ']' is
                                                            // consumed.
                                                            if (current == '[' && allowBracketIdent) {
                                                                advance();
                                                                while (current != ']' && !atEnd) {
                                                                    tokenBuilder.append(current);
                                                                    advance();
                                                                }
                                                                this.tokenType = TokenType.sqlid;
                                                            } else {
                                                                if (current == '\u0257') {
                                                                    tokenType = TokenType.operator;
                                                                    tokenBuilder.append(current);
                                                                } else {
                                                                    if (current == 'Σ') {
                                                                        tokenType = TokenType.operator;
                                                                        tokenBuilder.append(current);
                                                                    } else {
                                                                        // A '$' pair becomes an operator whose text is the
                                                                        // table entry for the character after '$', or that
                                                                        // character when the table has none.
                                                                        if (current == '$') {
                                                                            advance();
                                                                            tokenType = TokenType.operator;
                                                                            String ss = (String) SymbolCodec.symbolTable.get(current);
                                                                            if (ss == null) {
                                                                                tokenBuilder.append(current);
                                                                            } else {
                                                                                tokenBuilder.append(ss);
                                                                            }
                                                                        } else {
                                                                            // A backquoted ASCII letter becomes a one-character
                                                                            // identifier in the Greek ranges isLetter accepts:
                                                                            // 'a'..'y' map onto U+03B1..U+03C9 and 'A'..'Y' onto
                                                                            // U+0391..U+03A9, so "`b" gives U+03B2; any other
                                                                            // character after the backquote is kept as it is.
                                                                            if (current == '`') {
                                                                                advance();
                                                                                tokenType = TokenType.identifier;
                                                                                if ('a' <= current && current <= 'y') {
                                                                                    current = (char) (current - 'a' + 0x3B1);
                                                                                } else {
                                                                                    if ('A' <= current && current <= 'Y') {
                                                                                        current = (char) (current - 'A' + 0x391);
                                                                                    }
                                                                                }
                                                                                tokenBuilder.append(current);
                                                                            } else {
                                                                                // Anything else, including an apostrophe while
                                                                                // single quotes are disabled, is a one-character
                                                                                // single token.
                                                                                tokenType = TokenType.single;
                                                                                tokenBuilder.append(current);
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        token = tokenBuilder.toString();
    }

    /**
     * Called with current on 'e' or 'E' after the mantissa; it records the builder length so a
     * failed exponent can be undone.
     */
    protected void readExponent() {
        int i = tokenBuilder.length();
        tokenBuilder.append(current);
        advance();
        if (current == '-' || current == '+') {
            tokenBuilder.append(current);
            advance();
        }
        // With no digit after 'e' and its optional sign, the character in hand and then the
        // appended exponent characters are pushed back in reverse, so "3e+x" yields integer "3"
        // and the next reads resume at 'e', '+', 'x'.
        if (!Character.isDigit(current)) {
            pushBack(current);
            while (tokenBuilder.length() != i) {
                pushBack(tokenBuilder.charAt(tokenBuilder.length() - 1));
                tokenBuilder.delete(tokenBuilder.length() - 1, tokenBuilder.length());
            }
        } else {
            // Digits make the token floatingPoint whatever it was before, so "2E-7" gives
            // floatingPoint "2E-7".
            while (Character.isDigit(current)) {
                tokenBuilder.append(current);
                advance();
            }
            tokenType = TokenType.floatingPoint;
            pushBack(current);
        }
    }

    /**
     * Returns the part of the current buffer chunk consumed so far; it ignores pushed-back
     * characters and is empty once input has ended.
     */
    public String getBufferText() {
        return new String(buffer, 0, bufferPos);
    }

    /**
     * Shows the last token and its kind, for example "x identifier".
     */
    public String toString() {
        return token + " " + tokenType.toString();
    }
}
