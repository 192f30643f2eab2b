/*
 * Reads a test file as XML and forwards its elements to a TestFileHandler: openReader chooses the
 * source by path prefix, parse turns each recognised start tag into one handler call, and any
 * false result or exception ends the walk.
 */
package com.cymero.expr;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import com.book.core.AppContext;

public class XmlTestParser
{	private File file;
	
	public XmlTestParser(File file)
	{ this.file = file; }

	private Reader openReader(File file) throws IOException
	{ String path = file.toString();
	
	  // An asset: path drops the six-character prefix and opens through AppContext; a file: path
	  // drops five characters; any other path opens the File directly.
	  if (path.startsWith("asset:"))
	  { String assetPath = path.substring(6);
		return new InputStreamReader(AppContext.getInstance().openStream(assetPath)); }
	  
	  if (path.startsWith("file:"))
		return new FileReader(path.substring(5));
	
	  return new FileReader(file); }

	  
	public void parse(TestFileHandler handler)
	{ Reader reader = null;
	  try
	  { XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	    XmlPullParser parser = factory.newPullParser();
		reader = openReader(file);
		parser.setInput(reader);
		
		boolean carryOn = true;
		int eventType = parser.getEventType();
		
		while (eventType != XmlPullParser.END_DOCUMENT && carryOn)
		{ switch (eventType)
		  { case XmlPullParser.START_TAG:
				if (parser.getName().equals("test"))
				{ String in = parser.getAttributeValue(null, "in");
				  String out = parser.getAttributeValue(null, "out");
		
				  // Here and for method and regression, an element missing its required attribute
				  // gets no callback.
				  if (in != null && out != null)
					carryOn = handler.onTest(in, out); }
				else if (parser.getName().equals("method"))
				{ String title = parser.getAttributeValue(null, "title");
				  String name = parser.getAttributeValue(null, "name");
		
				  if (name != null)
					carryOn = handler.onMethod(title, name); }
				else if (parser.getName().equals("regression"))
				{ String count = parser.getAttributeValue(null, "count");
				  String version = parser.getAttributeValue(null, "version");
				  String title = parser.getAttributeValue(null, "title");
				
				  if (count != null)
					carryOn = handler.onRegression(Integer.parseInt(count), version, title); }
				break;
		  }
		  
		  eventType = parser.next(); }
		
		reader.close(); }
		
	  catch (Exception e)
	  { handler.onError(e.getMessage()); }
	  finally
	  { if (reader != null)
		{ try { reader.close(); } catch (IOException e) { } } } }
}
