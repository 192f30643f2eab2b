/*
 * Declares an empty interface, so classes that implement it gain only its type and no methods.
 */
package com.priridor.android;

public interface ReplayMarker {
}
