package com.cymero.expr;

import com.c.a.expr.Expr;

abstract class Operator
{
    // Fields

    public String        name;
    public Precedence    precedence;
    public Associativity associativity;

    // Constructors

    public Operator( String name, Precedence precedence )
    {
        this.name = name;
        this.precedence = precedence;
        // Defaults to left; the field is public and can be changed afterwards.
        associativity = Associativity.left;
    }

    // Methods

    /*
     * apply - apply operator to two operands
     */

    abstract Expr apply( Expr left, Expr right );

    /*
     * precedes - true if this is stronger than operator other
     */

    boolean precedes( Operator other )
    {
        // An operator meeting itself reduces first only if left-associative; distinct operators
        // reduce first at equal or higher precedence.
        return ( this == other ) ? associativity == Associativity.left
                : precedence.compareTo( other.precedence ) >= 0;
    }

    // Administrative Methods

    @Override
    public String toString()
    {
        return name;
    }

}
