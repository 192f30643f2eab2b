package com.c.a.expr;

/**
 * Separate callbacks for Negation and PrefixOp nodes.
 */
interface TermVisitor {
    Expr visitNegation(Negation node);

    Expr visitPrefix(PrefixOp node);
}
