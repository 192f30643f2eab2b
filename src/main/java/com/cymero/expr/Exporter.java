/*
 * Interface for writing output to a caller's OutputStream; failures surface as IOException.
 */
package com.cymero.expr;

import java.io.IOException;
import java.io.OutputStream;

public interface Exporter {

void writeTo(OutputStream stream) throws IOException;
}
