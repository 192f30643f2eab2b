/*
 * Font modes for Renderer.setFontStyle, including a combined bold-italic mode.
 */
package com.cymero.expr;

public enum FontStyle {
normal,
bold,
italic,
bolditalic
}
