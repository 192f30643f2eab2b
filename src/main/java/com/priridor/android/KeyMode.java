package com.priridor.android;

/**
 * State of a sticky modifier key. onRelease cycles it off, once, on, then back to off.
 */
enum KeyMode {
	 off,       // off
	 once,      // toggled once
	 on;        // toggled twice - on till unpressed
}
