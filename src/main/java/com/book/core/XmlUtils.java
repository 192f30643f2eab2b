/*
 * Helpers around the JAXP DOM and transformer APIs: parsing files or streams into Documents,
 * finding elements by name or attribute, and writing Documents as indented XML. Parse failures are
 * reported by a null return with the message left in lastError; ElementIterator relies on
 * firstChildNamed and nextSiblingNamed to step through same-named children.
 */
package com.book.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XmlUtils {
	
	/**
	 * Static and shared by all callers; each parse resets it to null first, so it is only
	 * meaningful right after the parse that set it.
	 */
	public static String lastError;
	
    public static Document newDocument2() {
		Document document = null;
		try {
		    DocumentBuilder documentBuilder =
		        DocumentBuilderFactory.newInstance().newDocumentBuilder();
		    document = documentBuilder.newDocument();
		} catch(ParserConfigurationException i) {
		}
		// Null when no DocumentBuilder could be configured.
		return document;	
    }
	
	public static Document parseFile(File f) {
		Document document = null;
		InputStream is = null;
		try {
			lastError = null;
			is = new FileInputStream(f);
			// The stream is handed to parseStream, which closes it; a missing or unreadable file
			// ends in the catch with a null result.
			return parseStream(is);
	    } catch(Exception e) {
	    	lastError = e.getMessage();
	    } finally {
	    	if (is != null) {
		    	try {
					is.close();
				} catch (IOException e) {
					lastError = e.getMessage();
					return document;
				}
	    	}
	    }
		return document;
	}
	
	public static Document parseStream(InputStream is) {
		Document document = null;
		try {
			lastError = null;
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// External entity features are turned off before the builder is created, since factory
			// settings apply only to builders made after them.
			disableExternalEntities(factory);
			DocumentBuilder documentBuilder = factory.newDocumentBuilder();
		    document = documentBuilder.parse(is);
		} catch (Exception e) {
			lastError = e.getMessage();
	    } finally {
	    	try {
				// The stream is closed whether or not parsing succeeded, so callers cannot read it
				// again afterwards.
				is.close();
			} catch (IOException e) {
			}
	    }
		return document;		
	}

	// Parsers that do not know these features are used as they are.
	private static void disableExternalEntities(DocumentBuilderFactory factory) {
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
		}
	}

	public static Element findElementById(Document document, String tagName, String id) {
		return findByAttribute(document.getDocumentElement(), "id", id);
	}		
		
    public static Element nextElementSibling(Element e) {
        Node n = e.getNextSibling();
        // Skips text, comment and other non-element nodes; returns null once the siblings run out.
        while (n != null && !(n instanceof Element)) {
            n = n.getNextSibling();
        }
        return (Element)n;
    }

    public static Element firstChildNamed(Element element, String name) {
		Node child = element.getFirstChild();
		while (child != null) {
			if (child instanceof Element) {
				Element e = (Element)child;
				// Compares getNodeName, which includes any namespace prefix, e.g. a:item does not
				// match item.
				if (e.getNodeName().equals(name)) {
					return e;
				}
			}
			child = child.getNextSibling();
		}
		return null;
	}
	
	public static Element findByAttribute(Element root, String attribute, String value) {
		Node child = root.getFirstChild();
		while (child != null) {
			if (child instanceof Element) {
				Element e = (Element)child;
				if (e.getAttribute(attribute).equals(value)) {
					return e;
				}
				// Descends into each child before moving to its next sibling, so the first match
				// in document order wins; the root itself is never tested.
				e = findByAttribute(e, attribute, value);
				if (e != null) return e;
			}
			child = child.getNextSibling();
		}
		return null;
	}
	
	public static void saveToFile(Document doc, File file) throws TransformerException {
		// A fresh transformer per call; writeTo uses the same settings for a stream.
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.METHOD, "xml");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		DOMSource source = new DOMSource(doc);
		StreamResult result = new StreamResult(file);
		transformer.transform(source, result);
	}
	
	public static void writeTo(Document doc, OutputStream os) throws TransformerException {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.METHOD, "xml");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		DOMSource source = new DOMSource(doc);
		StreamResult result = new StreamResult(os);
		transformer.transform(source, result);
	}
	
	public static Iterable childrenNamed(Element parent, String tag) {
		// The returned Iterable is its own iterator, so it supports one pass.
		return new ElementIterator(parent, tag);
	}

    public static Element nextSiblingNamed(Element e, String name) {
        Element sibling = nextElementSibling(e);
        while (sibling != null && !sibling.getNodeName().equals(name)) {
            sibling = nextElementSibling(sibling);
        }
        return sibling;
    }
}
