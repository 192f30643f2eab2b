/*
 * Unit tests for the book core's storage and parsing helpers, each building its input inside a
 * JUnit temporary folder that the rule deletes after every test. Preference pages and history
 * lists are written through save or saveTo and read back through a fresh object. Zip books and
 * archives are written entry by entry with the put helper, then read by Book and ZipExtractor. The
 * codec, duration formatter and tokenizer are checked on literal input. No test depends on
 * another's state.
 */
package com.book.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BookCoreTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void pageWrittenWithXmlPreferencesReadsBack() throws Exception {
        File file = tmp.newFile("page.myron");
        // The writer opens the file with false and the reader with true; with true a missing file
        // leaves an error to query instead of throwing, as the last assertion shows.
        XmlPreferences out = new XmlPreferences(file, false);
        out.putInt("version", 3);
        out.putString("active", "x+1=2");
        out.putFloat("scale", 1.5f);
        out.save();

        // A second object on the same file proves the values reached the disk through save rather
        // than staying in memory.
        XmlPreferences in = new XmlPreferences(file, true);
        assertEquals(null, in.getError());
        assertEquals(3, in.getInt("version", 0));
        assertEquals("x+1=2", in.getString("active", ""));
        // A delta of 0 demands an exact float; 1.5 is exact in binary, so no rounding enters.
        assertEquals(1.5f, in.getFloat("scale", 0f), 0f);
        assertEquals(7, in.getInt("missing", 7));
        // a value that is not a number falls back to the default
        assertEquals(-1, in.getInt("active", -1));

        assertNotNull(new XmlPreferences(new File(tmp.getRoot(), "none.myron"), true).getError());
    }

    @Test
    public void historyListSavesAndLoadsThroughPreferences() throws Exception {
        HistoryList list = new HistoryList();
        list.add(new HistoryItem("a+b"));
        list.add(new HistoryItem("x^2"));
        // repeated text is refused
        assertFalse(list.add(new HistoryItem("a+b")));
        // Indices follow insertion order, so index 1 is x^2; the refused duplicate added no entry.
        list.setChecked(1, true);
        assertEquals("[x^2]", list.getCheckedNames().toString());

        XmlPreferences prefs = new XmlPreferences(tmp.newFile("h.xml"), false);
        // Both names come back although only x^2 is checked, so saveTo keeps unchecked items too.
        list.saveTo(prefs);
        HistoryList loaded = new HistoryList();
        loaded.loadFrom(prefs);
        assertEquals("[a+b, x^2]", loaded.toString());

        // Only the checked x^2 goes; the unchecked a+b stays.
        list.removeChecked();
        assertEquals("[a+b]", list.toString());
    }

    @Test
    public void symbolCodecEncodesSymbolsAndGreekLetters() {
        // The division and multiplication signs become $-prefixed ASCII, and each Greek letter,
        // upper or lower case, becomes a backquote before its Latin counterpart.
        assertEquals("a$/b$*`a+`B", SymbolCodec.encode("a÷b×α+Β"));
    }

    @Test
    public void durationFormatterPicksUnitAndDigits() {
        // Input is nanoseconds: 1234567 ns is 1.234567 ms, kept to three significant digits as
        // 1.23ms; 12345 ns becomes 12.3 μs, the only form with a space before its unit.
        assertEquals("1.23ms", DurationFormatter.format(1234567));
        assertEquals("12.3 μs", DurationFormatter.format(12345));
        assertEquals("123ms", DurationFormatter.format(123456789));
        assertEquals("2.05s", DurationFormatter.format(2050000000L));
    }

    @Test
    public void bookReadsManifestFromZip() throws Exception {
        File zip = tmp.newFile("guide.mbk");
        // Try-with-resources closes the stream, writing the zip's directory, before Book reads the
        // file.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            put(out, "manifest.xml", "<manifest><contents name=\"toc\"/><start name=\"intro.html\"/></manifest>");
            put(out, "toc.html", "<html><body><ol><li><a href=\"intro.html\">Intro</a></li></ol></body></html>");
            put(out, "intro.html", "<html><body>Intro</body></html>");
            put(out, "image.png", "not extracted");
        }
        File dir = tmp.newFolder("html");
        // The book is named by a file URL to the zip; loadStructure reads manifest.xml and
        // resolves the names against dir, with the extensionless toc resolving to toc.html.
        Book book = new Book("file://" + zip.getPath());
        book.loadStructure(dir);

        assertEquals(new File(dir, "toc.html").getPath(), book.contentsPath);
        assertEquals(new File(dir, "intro.html").getPath(), book.startPath);
        // without an index or help entry both fall back to the start page
        assertEquals(book.startPath, book.helpPath);
        // html and xml entries stay in the zip (they may be encrypted); other files are unzipped
        assertFalse(new File(book.startPath).exists());
        assertTrue(new File(dir, "image.png").exists());
    }

    @Test
    public void zipExtractorSkipsEntriesOutsideDestination() throws Exception {
        File zip = tmp.newFile("evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // An entry name that climbs out with .. must not be written above dest; the assertion
            // checks the parent folder for it.
            put(out, "../escape.txt", "x");
            put(out, "inside.txt", "y");
        }
        File dir = new File(tmp.getRoot(), "dest");
        ZipExtractor extractor = new ZipExtractor(Files.newInputStream(zip.toPath()), dir);
        File found = extractor.extractFile("inside.txt");
        assertEquals(null, extractor.error);
        assertEquals(new File(dir, "inside.txt"), found);
        assertFalse(new File(tmp.getRoot(), "escape.txt").exists());
    }

    @Test
    public void tokenizerSplitsAnExpression() {
        Tokenizer tokenizer = new Tokenizer(new StringReader("x1 + 3.5*(y)"));
        List<String> tokens = new ArrayList<>();
        // One nextToken must come before the first read; the loop then records type and text and
        // advances until eof.
        tokenizer.nextToken();
        while (tokenizer.getTokenType() != TokenType.eof) {
            tokens.add(tokenizer.getTokenType() + ":" + tokenizer.getToken());
            tokenizer.nextToken();
        }
        // Whitespace is dropped, a letter-digit run stays one identifier, and each operator or
        // bracket is its own single token.
        assertEquals("[identifier:x1, single:+, floatingPoint:3.5, single:*, single:(, identifier:y, single:)]",
                tokens.toString());
    }

    /**
     * Writes one UTF-8 entry and closes it so the next call starts a new one.
     */
    private static void put(ZipOutputStream out, String name, String text) throws Exception {
        out.putNextEntry(new ZipEntry(name));
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.closeEntry();
    }
}
