package com.book.core;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Book {

	/**
	 * Where sourcePath is read from: assets are opened through Platform.openAsset, anything else
	 * from the local file system.
	 */
	public BookSource sourceType;
	public String sourcePath;
	/**
	 * Path of the page being shown, kept without its #anchor; setChapterAnchor splits the two.
	 */
	public String chapter;
	public String anchor;
	/**
	 * Set to the same value as anchor by setChapterAnchor; restoreState does not touch it.
	 */
	public String anchorFragment;
	public float scrollOffset;
	public String contentsPath;
	/**
	 * Directory holding the extracted pages; needsContentsSetup requires contentsPath and chapter
	 * to lie inside it, and readEntry strips it off to find zip entry names.
	 */
	public String parentDir;
	public String indexPath;
	public String startPath;
	public String helpPath;

	public String resumeUrl;
	public History history = new History();

	/**
	 * Leaves every path null so restoreState can fill the fields; used by fromPreferences.
	 */
	protected Book() {}
	
	public Book(String path) {
		if (path.startsWith("asset://")) {
			sourcePath = path.substring(8);
			sourceType = BookSource.asset;
		}
		else if (path.startsWith("file://")) {
			sourcePath = path.substring(7);
			sourceType = BookSource.file;
		}
		else {
			sourcePath = path;
			sourceType = BookSource.file;
		}
	}

	/**
	 * Parses the contents file into a tree. For an .mbk book, a path containing a slash or
	 * backslash is read as an archive entry through readEntry, while a bare file name is parsed
	 * from disk; other books always parse from disk. A null parse result, carrying the parser's
	 * last error text, and any other exception are rethrown unchecked.
	 */
	private static TreeNode loadContents(Book book, String path) {
		try {
			Document doc = null;
			if (book.sourcePath.endsWith(".mbk") == true) {
				int index = path.lastIndexOf("/");
				if (index == -1) index = path.lastIndexOf("\\");
				if (index != -1) {
					// from a zip archive
					byte[] buffer = book.readEntry(path);
					InputStream stream = new ByteArrayInputStream(buffer);
					doc = XmlUtils.parseStream(stream);
				}
				else {
					doc = XmlUtils.parseFile(new File(path));
				}
			}
			else {
				doc = XmlUtils.parseFile(new File(path));
			}
			if (doc == null) throw new Exception("Can't read contents file: " + XmlUtils.lastError);
			
			return buildContents(doc, path);
		} 
		catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Expects html > body > ol and makes a level-0 root named after the contents file, with the
	 * text "Contents", whose entries start at level 1.
	 */
	private static TreeNode buildContents(Document doc, String filepath) {

		Element ol = XmlUtils.firstChildNamed(XmlUtils.firstChildNamed(doc.getDocumentElement(), "body"), "ol");

		String filename = new File(filepath).getName();
		TreeNode node = new TreeNode(0, filename, "Contents");
		parseTocList(1, node, ol);

		return node;
	}

	/**
	 * restoreState falls back to the bundled default book when no source was saved.
	 */
	public static Book fromPreferences(Preferences prefs) {
		Book bookInfo = new Book();
		bookInfo.restoreState(prefs);
		if (bookInfo.sourcePath == null) return null;
		return bookInfo;
	}

	/**
	 * Returns those of names that have no item in the book's help file, in the set's iteration
	 * order. prepareContents runs first so the extracted files and stored paths exist; a book
	 * without a help path raises an exception, rethrown unchecked like any other failure.
	 */
	public static ArrayList findMissingHelpItems(String path, HashSet<String> names) {
		try {
			Book bookInfo = new Book(path);

			// read contents, to make sure the files are actually in place
			Book.prepareContents(bookInfo);
			HashSet<String> helpNames = bookInfo.readHelpNames();
			if (helpNames == null) throw new Exception("no help strings");

			ArrayList<String> missingNames = new ArrayList<String>();
			for (String name : names) {
				if (!helpNames.contains(name)) missingNames.add(name);
			}
			return missingNames;
		}
		catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Walks list children in document order. An li is searched at the same level under the same
	 * parent, an a becomes a new child of node, and a nested ol hangs its entries one level deeper
	 * under the last a seen in the same element. For example, ol > li > (a A, ol > li > a B) gives
	 * root(0) > A(1) > B(2).
	 */
	private static void parseTocList(int indentLevel, TreeNode node, Element ol) {

		NodeList nodes = ol.getChildNodes();
		TreeNode current = null;
		for (int i = 0; i < nodes.getLength(); i++) {
			Node domNode = nodes.item(i);
			if (domNode.getNodeType() != Node.ELEMENT_NODE) continue;
			Element child = (Element) domNode;

			if (child.getTagName().equals("li")) {
				parseTocList(indentLevel, node, child);
			}
			else if (child.getTagName().equals("ol")) {
				parseTocList(indentLevel + 1, current, child);
			}
			else if (child.getTagName().equals("a")) {
				current = new TreeNode(indentLevel, child.getAttribute("href"), child.getTextContent());
				node.addChild(current);
			}
		}
	}

	/**
	 * Climbs the parents of child and compares each with parent using File.equals, which compares
	 * path text without touching the disk. "/c/html" is found for "/c/html/ch1/p.html" after two
	 * steps; child itself is never compared.
	 */
	private boolean isAncestorDir(String parent, String child) {
		File parentDir = new File(parent);
		for (File dir = new File(child).getParentFile(); dir != null; dir = dir.getParentFile()) {
			if (dir.equals(parentDir)) return true;
		}
		return false;
	}

	/**
	 * Opens the whole book source afresh on each call; the caller owns the stream and must close
	 * it.
	 */
	public static InputStream openStream(Book book) throws IOException {
		InputStream stream = null;
		if (book.sourceType == BookSource.asset) {
			stream = Platform.getInstance().openAsset(book.sourcePath);
		}
		else {
			stream = new FileInputStream(book.sourcePath);
		}
		return stream;
	}

	/**
	 * An existing contents file is left as is. Otherwise it writes html > body > ol > li > a, the
	 * shape buildContents reads, with the link target and text both set to sourcePath.
	 */
	private static void createContentsFile(String contentsPath, String sourcePath) {
		File contentsFile = new File(contentsPath);
		if (contentsFile.exists() == false) {
			// create a minimal contents file with just the html file
			Document doc = XmlUtils.newDocument2();
			Element body = (Element) doc.appendChild(doc.createElement("html")).
					appendChild(doc.createElement("body"));
			Element a = (Element) ((Element) ((Element) body.appendChild(
					doc.createElement("ol"))).appendChild(
							doc.createElement("li"))).appendChild(doc.createElement("a"));
			a.setAttribute("href", sourcePath);
			a.setTextContent(sourcePath);
			try {
				XmlUtils.saveToFile(doc, contentsFile);
			}
			catch (Exception e) {
				throw rethrow(e);
			}
		}
	}

	/**
	 * Returns the parsed contents tree, rebuilding the working copy first only when
	 * needsContentsSetup reports stale or missing paths.
	 */
	public static TreeNode prepareContents(Book book) {
		// prepare the unzipped html content dir when the stored paths are
		// missing or the current chapter is not below book.parentDir
		if (book.needsContentsSetup() == true) {
			File dir = new File(Platform.getInstance().getCacheDir2(), "html");
			// parentDir must be set before loadStructure, because readEntry and needsContentsSetup
			// measure paths against it; an .html book then replaces it with the page's own
			// directory.
			book.parentDir = dir.getPath();
			FileUtil.deleteRecursively(dir);
			dir.mkdirs();
			book.loadStructure(dir);
		}
		TreeNode root = loadContents(book, book.contentsPath);
		return root;
	}

	/**
	 * Reads the help file named by bookInfo.helpPath through this book's readEntry, so the entry
	 * comes from the archive and is decrypted when it doesn't start with '<'.
	 */
	protected org.w3c.dom.Document readHelpXml(Book bookInfo) throws IOException,
	InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
	IllegalBlockSizeException, NoSuchPaddingException {

		String path = bookInfo.helpPath;
		byte[] buffer = readEntry(path);	
		ByteArrayInputStream stream = new ByteArrayInputStream(buffer);
		org.w3c.dom.Document doc = XmlUtils.parseStream(stream);
		return doc;
	}

	/**
	 * contentsPath is cleared so needsContentsSetup returns true and the next prepareContents
	 * extracts this book.
	 */
	public void useDefaultBook() {
		sourcePath = "books/ExampleGuide.mbk";
		sourceType = BookSource.asset;
		contentsPath = null;
	}

	/**
	 * Fills contentsPath, startPath, indexPath, helpPath and chapter from the book source; any
	 * failure is rethrown unchecked.
	 */
	public void loadStructure(File parentDir) {

		try {
			// if the book content is a single html file, its own
			// directory is used as the parent dir
			if (sourcePath.endsWith(".html")) {
				
				startPath = sourcePath;
				indexPath = startPath;
				helpPath = startPath;
				chapter = startPath;

				this.parentDir = new File(sourcePath).getParentFile().toString();

				// create a contents xml file with just this html file in it
				contentsPath = new File(this.parentDir, "contents.html").toString();
				createContentsFile(contentsPath, new File(sourcePath).getName());
			}
			else {
				// unzip the manifest and the html and xml files into the
				// parent dir, then read the manifest

				FileUtil.deleteRecursively(parentDir);

				// The extractor consumes this stream, so the manifest is read below from a second
				// stream opened on the same source.
				InputStream stream = openStream(this);
				ZipExtractor extractor = new ZipExtractor(stream, parentDir);
				// Extracts the manifest plus every entry ending in html or xml. Extraction
				// failures are reported through the error field rather than thrown, hence the
				// check that follows.
				extractor.extractFile("manifest.xml", "^.*html$", "^.*xml$");
				if (extractor.error != null) throw extractor.error;

				byte[] buffer = ZipUtils.readZipEntry(openStream(this), "manifest.xml");
				if (buffer == null) throw new Exception("invalid book structure: no manifest");

				// A leading * marks an entry as optional, and the result map keeps the star in its
				// keys, so optional files are looked up as "*index" and "*help".
				Map<String, String> files = Manifest.parseManifest(buffer, parentDir,
						new String[] { "contents", "start", "*index", "*help"});

				contentsPath = files.get("contents");
				startPath = files.get("start");
				indexPath = files.get("*index");
				helpPath = files.get("*help");
				// Optional pages that the manifest omits fall back to the start page.
				if (indexPath == null) indexPath = startPath;
				if (helpPath == null) helpPath = startPath;

				chapter = startPath;
			}
		}
		catch (Throwable e) {
			throw rethrow(e);
		}

	}

	public boolean matchesSource(String path) {

		boolean match = false;
		if (path.startsWith("asset://")) {
			match = sourceType == BookSource.asset && sourcePath.equals(path.substring(8));
		}
		else if (path.startsWith("file://")) {
			match = sourceType == BookSource.file && sourcePath.equals(path.substring(7));
		}
		return match;
	}

	/**
	 * Collects the name attribute of every item element anywhere below the help root. Duplicates
	 * collapse, and an item without a name adds the empty string. Returns null when the book has
	 * no help path.
	 */
	public HashSet<String> readHelpNames() {

		if (helpPath == null) return null;

		HashSet<String> names = new HashSet<String>();

		org.w3c.dom.Document doc;
		try {
			doc = readHelpXml(this);
		} catch (Exception e) {
			throw rethrow(e);
		}

		NodeList items = doc.getDocumentElement().getElementsByTagName("item");
		for (int i = 0; i < items.getLength(); i++) {
			Element item = (Element) items.item(i);
			names.add(item.getAttribute("name"));
		}
		return names;
	}

	/**
	 * Writes the keys that restoreState reads. The type is stored as the enum constant name so
	 * BookSource.valueOf can read it back, and the anchor key is written only when an anchor is
	 * set.
	 */
	public void saveState(Preferences prefs) {
		prefs.putString("book_source", sourcePath);
		prefs.putString("book_chapter", chapter);
		if (anchor != null) prefs.putString("book_anchor", anchor);
		prefs.putString("book_contents", contentsPath);
		prefs.putString("book_index", indexPath);
		prefs.putString("book_help", helpPath);
		prefs.putString("book_start", startPath);
		prefs.putString("book_parent", parentDir);
		prefs.putFloat("book_scroll", scrollOffset);
		prefs.putString("book_type", sourceType.toString());
		prefs.putString("book_resumeurl", resumeUrl);

		// save the browse history as bytes
		prefs.putBytes("book_history", history.serialize());
	}

	// set the chapter page path, also splitting the anchor from the page path
	public void setChapterAnchor(String chapterAnchor) {
		chapter = chapterAnchor;
		// Splits at the first '#': "ch1/p.html#sec2" gives chapter "ch1/p.html" and anchor "sec2";
		// without a '#' the anchor is cleared.
		int hashpos = chapter.indexOf('#');
		if (hashpos != -1) {
			anchor = chapter.substring(hashpos + 1);
			chapter =  chapter.substring(0, hashpos);
		} 
		else anchor = null;
		anchorFragment = anchor;
	}

	/**
	 * With no saved source only the default book is set and the other fields keep their values;
	 * otherwise each field is read with a null or zero default.
	 */
	public void restoreState(Preferences prefs) {
		sourcePath = prefs.getString("book_source", null);
		if (sourcePath == null) {
			// no book set
			useDefaultBook();
		}
		else {
			chapter = prefs.getString("book_chapter", null);
			anchor = prefs.getString("book_anchor", null);
			contentsPath = prefs.getString("book_contents", null);
			indexPath = prefs.getString("book_index", null);
			helpPath = prefs.getString("book_help", null);
			startPath = prefs.getString("book_start", null);
			parentDir = prefs.getString("book_parent", null);
			scrollOffset = prefs.getFloat("book_scroll", 0.0f);
			// Expects a BookSource constant name, as saveState writes it.
			sourceType = BookSource.valueOf(prefs.getString("book_type", null));
			resumeUrl = prefs.getString("book_resumeurl", null);

			// restore the browsing history (what pages were visited)
			byte[] buffer = prefs.getBytes("book_history");
			history.restore(buffer);
		}
	}

	/**
	 * Points chapter at the page for a help topic: the first item whose name equals topic, with
	 * its href resolved against parentDir and split at '#'. A missing help path, an unknown topic
	 * or any read error all leave chapter on the index page.
	 */
	public void navigateTo(String topic) {

		// find the page for the given topic name
		if (helpPath == null) {
			chapter = indexPath;
		}
		else {
			try {
				org.w3c.dom.Document doc = readHelpXml(this);

				Element root = doc.getDocumentElement();
				NodeList items = root.getElementsByTagName("item");
				for (int i = 0; i < items.getLength(); i++) {
					Element item = (Element) items.item(i);
					if (item.getAttribute("name").equals(topic)) {
						setChapterAnchor(parentDir + "/" + item.getAttribute("href"));
						return;	
					}
				}
			}
			catch (Exception e) {
			}

			// not found: fall back to the index page
			chapter = indexPath;
		}
	}

	/**
	 * True when any stored path is missing or the working copy no longer matches: contentsPath
	 * must start with the parentDir text, and chapter must lie inside parentDir. With parentDir
	 * "/c/html", contentsPath "/c/html/contents.html" and chapter "/c/html/ch1/p.html" need no
	 * setup.
	 */
	public boolean needsContentsSetup() {
		return chapter == null || contentsPath == null || parentDir == null || 
			indexPath == null || startPath == null || contentsPath.startsWith(parentDir) == false || 
			isAncestorDir(parentDir, chapter) == false;
	}

	/**
	 * Reads an html page from the zipped book and inserts a base href
	 * pointing at the page's directory right after the head tag, creating
	 * the head tag if it is missing.
	 * @param filename
	 * @return the page text, or null if it can't be read
	 */
	public String injectBaseHref(String filename) {

		// Stays null for a book that is not an .mbk archive, so only archive pages get a base
		// href.
		String xml = null;
		boolean zipped = sourcePath.endsWith(".mbk");
		try {
			if (zipped) {
				// from a zip archive
				xml = readEntryText(filename);
				if (xml == null) return null;

				// Both "<head>" and "<html>" are 6 characters, so pos + 6 is the index just after
				// the tag, where the new text goes.
				int pos = xml.indexOf("<head>");
				if (pos == -1) {
					// no head tag found, create it now
					pos = xml.indexOf("<html>");
					if (pos != -1) {
						xml = xml.substring(0, pos + 6) + "<head></head>" +  xml.substring(pos + 6);
						pos = xml.indexOf("<head>");
					}
				}
				if (pos != -1) {

					// build the base url from the path
					int slashPos = filename.lastIndexOf(File.separator);
					String root = File.separator.equals("\\") ? "/" : "";
					URL url = new URL("file://" + root + filename.substring(0, slashPos));
					String baseUrl = url.toString();

					// strip a doubled file:// prefix
					if (baseUrl.startsWith("file://file://")) baseUrl = baseUrl.substring(7);
					String baseStr = "\n<base href=\"" + baseUrl + "/\"/>";
					xml = xml.substring(0, pos + 6) + baseStr + xml.substring(pos + 6);
				}
			}
		}
		catch (Exception e) {
			// Any read, decryption or URL error yields null, the same result as an unreadable
			// page.
			xml = null;
		}
		return xml;
	}

	protected byte[] readEntry(String path) throws IOException, 
	InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, 
	IllegalBlockSizeException, NoSuchPaddingException {

		// strip any "file://" prefix so a URL can be built from the path
		if (path.startsWith("file://")) path = path.substring(7);

		// make the path relative to the parent dir, so it names the zip entry
		String normalized = new URL("file://" + path).getFile();
		String prefix = new URL("file://" + parentDir).getFile();
		if (normalized.startsWith(prefix)) {
			normalized = normalized.substring(prefix.length());
		}
		// strip the leading slash 
		if (normalized.startsWith("/")) normalized = normalized.substring(1);

		// read the entry
		InputStream stream = null;
		if (sourceType == BookSource.asset) {
			stream = Platform.getInstance().openAsset(sourcePath);
		}
		else {
			stream = new FileInputStream(sourcePath);
		}

		byte[] buffer = ZipUtils.readZipEntry(stream, normalized);
		if (buffer == null) {
			buffer = null; 
		}
		else {
			// Entries whose first byte is '<' are taken as plain XML or HTML; any other entry goes
			// through AES decryption with a BookDecryptor for this book.
			boolean xml = buffer[0] == '<';
			if (xml == false) {
				// assume this was AES encrypted 
				BookDecryptor dec = new BookDecryptor(Book.this);
				buffer = FileUtil.decryptAes(buffer, "CONTENT_KEY_HERE", dec);
			}
		}
		return buffer;
	}

	protected String readEntryText(String path) throws IOException, 
	InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, 
	IllegalBlockSizeException, NoSuchPaddingException {

		byte[] buffer = readEntry(path);
		// Entry bytes are decoded as UTF-8.
		String contents = new String(buffer, "UTF-8");
		return contents;
	}

	// rethrows any throwable unchanged, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so the original throwable propagates unchanged.
		// Callers write throw rethrow(e) with T inferred as RuntimeException, so checked
		// exceptions need no throws clause and the compiler sees the statement end.
		throw (T) thrown;
	}

}
