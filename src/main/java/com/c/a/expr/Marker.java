/*
 * An empty root interface that Annotation, ParsedExpr, TaggedMarker and ExprContainer extend.
 */
package com.c.a.expr;

public abstract interface Marker {
}
