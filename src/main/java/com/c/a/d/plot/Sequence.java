/*
 * Stepped source of input values that plots are sampled over.
 */
package com.c.a.d.plot;

interface Sequence {
	float next();
	void reset();
	int count();
}
