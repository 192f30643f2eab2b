/*
 * An empty interface extending Marker that adds no members.
 */
package com.c.a.expr;

public abstract interface TaggedMarker extends Marker {
}
