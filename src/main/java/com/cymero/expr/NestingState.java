package com.cymero.expr;

// Tracks whether the root has been denested for editing
enum NestingState {

	/**
	 * nested expression, restored after an editing step.
	 */
	nested,

	/**
	 * denested expression used to modify the structure.
	 */
	denested;
}
