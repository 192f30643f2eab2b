/*
 * Preferences kept in memory as string pairs and stored in a flat XML file: a docroot element with
 * one child element per key, holding the value as text. Numbers are written as decimal text and
 * parsed back on read; the default is returned when the key is missing or the text doesn't parse.
 * Load and save failures are stored in error for getError instead of being thrown.
 */
package com.book.core;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class XmlPreferences extends Preferences {

	Hashtable<String, String> values = new Hashtable<String, String>();
	Throwable error = null;

	private File file;

	/**
	 * With open false the file is only remembered for save and the values start empty; a missing
	 * file is recorded as the error.
	 */
	public XmlPreferences(File file, boolean open) {
		this.file = file;
		if (open) {
			try {
				InputStream stream = new BufferedInputStream(new FileInputStream(file));
				readXml(stream);
			}
			catch (FileNotFoundException e) {
				error = e;
			}
		}
	}

	public XmlPreferences(InputStream stream) {
		readXml(new BufferedInputStream(stream));
	}

	private void readXml(InputStream stream) {

		try {
			/*
			 * A simple xml prefs variant supporting only scalar values. The root tag is "docroot"
			 * children contain a tag/value pairs for each key/value mapping
			 * 
			 * 	<docroot>
			 * 		<key>value</key>
			 * 	</docroot>
			 */

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser pullParser = factory.newPullParser();
			pullParser.setInput(stream, "UTF-8");				

			// key holds the name of the element just opened; text is stored only when key isn't
			// docroot, so whitespace right inside the root is skipped. For
			// <docroot><a>1</a><b/></docroot> this loads a = "1" and b = "".
			String key = "default";
			int eventType = pullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;   

				case XmlPullParser.START_TAG:
					key = pullParser.getName();
					break;

				case XmlPullParser.END_TAG:
					// An element without text holds the empty string, and text after it (such as
					// line breaks between elements) belongs to no key.
					if (key.equals("docroot") == false && values.containsKey(key) == false) values.put(key, "");
					key = "docroot";
					break;

				case XmlPullParser.TEXT:
					if (key.equals("docroot") == false) values.put(key, pullParser.getText());
					break;
				}
				eventType = pullParser.next();
			}

			stream.close();	
		}
		catch (Exception e) {
			error = e;
		}
		finally {
			try { stream.close(); } catch (Exception e) { }
		}
	}

	@Override
	public void save() {
		OutputStream stream = null;
		try {
			// Every key becomes an element name, so keys must be valid XML names; element order
			// follows the Hashtable's iteration, which is unspecified.
			XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
			 stream = new FileOutputStream(file);
			 serializer.setOutput(stream, "UTF-8");
			 serializer.startDocument(null, true);
			 serializer.startTag("", "docroot");

			 for (String key : values.keySet()) {
				 serializer.startTag("", key);			 
				 serializer.text(values.get(key));
				 serializer.endTag("", key);
			 }

			 serializer.endTag("", "docroot");
			 serializer.endDocument();
			 stream.close();
		}
		catch (Exception e) {
			error = e;
		}
		finally {
			if (stream != null) try { stream.close(); } catch (Exception e) { }
		}
	}

	@Override
	public void putFloat(String key, float value) {
		values.put(key, "" + value);
	}

	@Override
	public void putInt(String key, int value) {
		values.put(key, "" + value);
	}

	@Override
	public void putString(String key, String value) {
		// Hashtable rejects null keys and values, so a null value throws NullPointerException.
		values.put(key, value);
	}

	@Override
	public float getFloat(String key, float defaultValue) {
		if (values.containsKey(key)) {
			try {
				defaultValue = Float.parseFloat(values.get(key));
			}
			catch (Exception e) {
			}
		}
		return defaultValue;
	}

	@Override
	public int getInt(String key, int defaultValue) {
		if (values.containsKey(key)) {
			try {
				defaultValue = Integer.parseInt(values.get(key));
			}
			catch (Exception e) {
			}
		}
		return defaultValue;
	}

	@Override
	public String getString(String key, String defaultValue) {
		String value = defaultValue;
		if (values.containsKey(key)) value = values.get(key);
		return value;
	}

	@Override
	public Throwable getError() {
		return error;
	}

}
