/*
 * Contract for a view over an expression model, covering the selected expression, range selection,
 * refresh, the undo log, the editor model and other models.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

public interface Workspace
{

    public void setUndoList( UndoLog log );

    public Expr getSelected();

    public void setSelected( Expr expression );

    public void refresh();

    public ExpressionEditor getModel();

    public SortedTermList getOtherModels();

    public void selectRange( int start, int end );
}
