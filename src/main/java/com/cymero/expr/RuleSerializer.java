/*
 * Rule collections that load from a parsed XML document and write themselves back out as XML.
 */
package com.cymero.expr;

import java.io.OutputStream;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;

public interface RuleSerializer {

	public int parse(Document doc, boolean append, boolean system);

	public void write(OutputStream out) throws TransformerException;

}
