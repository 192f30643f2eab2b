/*
 * Marker interface that adds no members to Listener.
 */
package com.cymero.expr;

import com.book.core.Listener;

public interface EditorListener extends Listener {

}
