package com.book.core;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Manifest {

	private static File resolveManifestEntry(Document manifest, File parent, String name) {
		try {
			boolean optional = name.startsWith("*");
			if (optional) name = name.substring(1);

			// find this element in the manifest file 
			Element el = XmlUtils.firstChildNamed(manifest.getDocumentElement(), name);
			if (el == null) {
				if (optional) return null;
				throw new Exception("manifest: missing element " + name);
			}

			// resolve the path to this manifest entry 
			// in the parent dir
			String filename = el.getAttribute("name");
			if (filename.isEmpty()) {
				throw new Exception("manifest: missing name attribute on element " + name);
			}
			// names without an html or xml extension are html files
			if (filename.endsWith(".html") == false && 
					filename.endsWith(".xml") == false) {
				filename = filename +  ".html";
			}

			return new File(parent, filename);
		} 
		catch (Throwable e) {
			throw rethrow(e);
		}
	}

	public static Map<String, String> parseManifest(byte[] buffer, File parent, String... names) {

		HashMap<String, String> files = new HashMap<String, String>();
		
		ByteArrayInputStream stream = new ByteArrayInputStream(buffer);
		Document manifest = XmlUtils.parseStream(stream);

		for (String tag : names) {
			File file = resolveManifestEntry(manifest, parent, tag);
			if (file != null) {
				files.put(tag, file.getPath());
			}

		}
		return files;
	}

	// rethrows any throwable unchanged, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
