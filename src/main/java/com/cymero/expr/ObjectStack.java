/*
 * Growable array stack with a mark index, so a caller can record a depth and later test whether
 * the stack has returned to it. Both top and mark are -1 when the stack is empty.
 */
package com.cymero.expr;

class ObjectStack
{
    // Fields

    Object[] items = new Object[ 20 ];
    int      top   = -1;
    int      mark  = -1;

    // Constructors

    public ObjectStack()
    {
    }

    // Methods

    public void reset()
    {
        top = -1;
        mark = -1;
    }

    public void setMark( int mark )
    {
        this.mark = mark;
    }

    public void push( Object object )
    {
        // The array starts with 20 slots; the 21st push makes top 20, which triggers a copy into
        // 40 slots.
        if( ++top >= items.length )
        {
            Object[] expanded = new Object[ items.length * 2 ];
            System.arraycopy( items, 0, expanded, 0, items.length );
            items = expanded;
        }
        items[ top ] = object;
    }

    public Object peek()
    {
        // Precondition: the stack must be non-empty, since at top -1 the array access throws
        // ArrayIndexOutOfBoundsException.
        return items[ top ];
    }

    public Object pop()
    {
        // Same non-empty precondition as peek; the index is read before top is decremented.
        return items[ top-- ];
    }

    public boolean isAtMark()
    {
        return top == mark;
    }

    public int takeMark()
    {
        // Returns the old mark so a caller can restore it afterwards with setMark, which lets
        // marks nest.
        int previous = mark;
        mark = top;
        return previous;
    }

    // Administrative Methods

    @Override
    public String toString()
    {
        String text = "[";
        String delim = "";
        for( int i = 0; i <= top; i++ )
        {
            text += delim + items[ i ].toString();
            delim = ",";
        }
        return text + "]";
    }
}
