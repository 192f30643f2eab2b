/*
 * Tests rule loading and saving with AppContext and Platform bound to test classes. Those classes
 * read assets from src/main/assets and use a temporary folder as the files folder, and bind points
 * both rule sets at their shipped XML files. Before each case, freshRules empties that folder and
 * resets both rule sets, so rules saved by one case are not seen by the next. write puts test XML
 * beside the files folder rather than inside it, and Reporter's last message is a run's closing
 * tally.
 */
package com.cymero.expr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.book.core.AppContext;
import com.book.core.Platform;
import com.book.core.XmlPreferences;
import com.c.a.expr.DivisionStyle;
import com.c.a.expr.Expr;
import com.c.a.expr.Fraction;

/**
 * Rule files (the shipped assets and a user's files), a page saved and loaded through SavedRule,
 * and the two regression suites, on plain JUnit with AppContext and Platform bound to
 * src/main/assets and a temporary files folder.
 */
public class RuleFilesTest {
    /**
     * Set once in bind and shared by TestPlatform and every case.
     */
    static File filesDir;

    static class TestContext extends AppContext {
        /**
         * Decodes as UTF-8, matching the bytes that write produces.
         */
        public String bytesToString(byte[] bytes) { return new String(bytes, StandardCharsets.UTF_8); }
        /**
         * Runs each posted task at once on the calling thread, so its effects are done when the
         * call returns.
         */
        public void postTask(Runnable runnable) { runnable.run(); }
        public void logEvent(String type, String eventId, Object param) { }
        public byte[] loadBytes(String assetName) { return null; }
        public String[] listFiles(String inFolder) { return new String[0]; }
        /**
         * The path is relative to the working directory, so the tests must run from the module
         * root.
         */
        public InputStream openStream(String name) throws IOException { return new FileInputStream(new File("src/main/assets", name)); }
        public String getProductName() { return "test"; }
        public void writeLine(String msg) { }
        public void notifyUser(String msg) { }
    }

    static class TestPlatform extends Platform {
        public InputStream openAsset(String name) throws IOException { return new FileInputStream(new File("src/main/assets", name)); }
        public File getFilesDir() { return filesDir; }
        public String getLanguage() { return "en"; }
        /**
         * The cache folder is the same temporary folder.
         */
        public File getCacheDir2() { return filesDir; }
    }

    /** What the regression dialog shows. */
    static class Reporter implements StatusListener {
        final List<String> messages = new ArrayList<String>();
        public void clearStatus() { }
        public void showMessage(String message) { messages.add(message); }
        public void showError(String message) { }
        /**
         * Throws if no message has been shown yet.
         */
        String last() { return messages.get(messages.size() - 1); }
    }

    @BeforeClass
    public static void bind() throws IOException {
        filesDir = Files.createTempDirectory("rules").toFile();
        AppContext.setInstance(new TestContext());
        Platform.setInstance(new TestPlatform());
        // As ActivityAlgebra does on start.
        TransformationRules.ruleFile = new RuleFile("transforms.xml");
        SubstitutionRules.ruleFile = new RuleFile("substitutions.xml");
    }

    @Before
    public void freshRules() {
        // Removes files saved by earlier cases, such as transforms.xml, before the rule sets are
        // reset.
        for (File f : filesDir.listFiles()) f.delete();
        TransformationRules.reset();
        SubstitutionRules.reset();
        // Copies of fractions follow the style of the last fraction matched (÷ or /), as at start.
        Fraction.mode = DivisionStyle.dup;
    }

    private static Expr parse(String text) {
        // child(0) takes the expression out of the wrapper that parseExpression adds.
        return MathParser.getInstance().parseExpression(text).child(0);
    }

    private static File write(String name, String xml) throws IOException {
        // Named after the files folder and placed beside it, so freshRules never deletes it.
        File f = new File(filesDir.getParentFile(), filesDir.getName() + "-" + name);
        Files.write(f.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml).getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    public void shippedRuleFilesLoadAndApply() {
        // Each shipped file provides six rules.
        assertEquals(6, TransformationRules.getInstance().getTransforms().size());
        assertEquals(6, SubstitutionRules.getInstance().getRules().size());
        // applyAll collects the result of each transform that matches.
        assertEquals("[1]", TransformationRules.getInstance().applyAll(parse("sin x^2+cos x^2"), new ArrayList()).toString());
        // Substitutions run both ways: 2 sin y cos y is the right side of sin(2x)=2 sin x cos x.
        assertEquals("[sin (2⋅y)]", SubstitutionRules.getInstance().matchAll(new ArrayList(), parse("2*sin y*cos y")).toString());
        assertEquals("[sin y÷cos y]", SubstitutionRules.getInstance().matchAll(new ArrayList(), parse("tan y")).toString());
    }

    @Test
    public void userRuleFileLoadedAndSaved() throws Exception {
        File user = write("user.xml", "<transforms version=\"3\"><rule>ʈ?a*0→0</rule><rule>$t?a+?a→2*?a</rule></transforms>");
        // loadRuleFile returns the number of rules it read.
        assertEquals(2, RuleLoader.getInstance().loadRuleFile(user));
        // User rules go in front of the shipped ones, and are saved to the files folder.
        assertEquals("[0]", TransformationRules.getInstance().applyAll(parse("y*0"), new ArrayList()).toString());
        String saved = new String(Files.readAllBytes(new File(filesDir, "transforms.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(saved, saved.contains("<transforms version=\"3\">"));
        TransformationRules.reset();
        // After the reset, the two rules saved in the files folder load along with the six shipped
        // ones: 2 + 6 = 8.
        assertEquals(8, TransformationRules.getInstance().getTransforms().size());

        // A rule that is not an equation is skipped.
        File subs = write("subs.xml", "<substitutions version=\"3\"><rule>cot ?x=cos ?x÷sin ?x</rule><rule>no equation</rule></substitutions>");
        // Only the equation counts, so one rule is loaded.
        assertEquals(1, RuleLoader.getInstance().loadRuleFile(subs));
        assertTrue(new File(filesDir, "substitutions.xml").exists());

        // Each pair is the file content and the exception message loading it must end in.
        for (String[] bad : new String[][] {{"<rules version=\"3\"/>", "unknown document type"},
                {"<transforms version=\"2\"><rule>ʈ?a→?a</rule></transforms>", "version mismatch"}}) {
            try {
                RuleLoader.getInstance().loadRuleFile(write("bad.xml", bad[0]));
                fail(bad[0]);
            } catch (Exception e) {
                assertEquals(bad[1], e.getMessage());
            }
        }
    }

    @Test
    public void pageSavedAndLoaded() throws Exception {
        File page = new File(filesDir, "page.myron");
        XmlPreferences out = new XmlPreferences(page, false);
        out.putInt("version", 3);
        Expr e = MathParser.getInstance().parseExpression("x^2+2*x+1=0");
        UndoLog log = new UndoLog();
        log.push("x^2=1", "start");
        log.push(e.toString(), "expand");
        // A layout value set on the root so the case can check that it survives saving.
        e.bounds.left = 17;
        // The expression is saved under the key "active" together with its undo log.
        new SavedRule(e, log).save("active", out);
        out.save();

        final SavedRule[] loaded = new SavedRule[1];
        // The callback is the only way the loaded page comes back; the array lets the lambda hand
        // it out.
        RulesCallback callback = prefs -> loaded[0] = SavedRule.load("active", prefs, MathParser.getInstance());
        // When the stored version is current, loadIfCurrent calls back and returns true.
        assertTrue(RuleLoader.getInstance().loadIfCurrent(new XmlPreferences(page, true), callback));
        assertEquals("x^2+2⋅x+1=0", loaded[0].rule.toString());
        assertEquals(17, loaded[0].rule.bounds.left);
        // Two pushes give position 2, and each index returns the text and reason it was pushed
        // with.
        assertEquals(2, loaded[0].undoLog.position());
        assertEquals("x^2=1", loaded[0].undoLog.textAt(0));
        assertEquals("expand", loaded[0].undoLog.reasonAt(1));

        // A page of another version is not handed on.
        out.putInt("version", 2);
        out.save();
        loaded[0] = null;
        assertFalse(RuleLoader.getInstance().loadIfCurrent(new XmlPreferences(page, true), callback));
        assertNull(loaded[0]);
    }

    @Test
    public void builtInRegressionSuitePasses() {
        Reporter reporter = new Reporter();
        AlgebraRuleSuite suite = new AlgebraRuleSuite(reporter);
        suite.runAll();
        int n = suite.getTestCount();
        // More than 250 cases run, and every one passes.
        assertTrue(n > 250);
        assertEquals(n + " tests, " + n + " passed, 0 fatal, 0 benign", reporter.last());
    }

    @Test
    public void regressionXmlFileRuns() throws Exception {
        File file = write("regression.xml", "<regression count=\"5\" version=\"1\" title=\"small\">"
                + "<method name=\"simplify\"/><test in=\"x+0\" out=\"x\"/><test in=\"--a\" out=\"a\"/>"
                + "<test in=\"(a+\" out=\"a\"/><test in=\"a*a\" out=\"a\"/>"
                + "<method name=\"distribute\"/><test in=\".{a*(b+c)}\" out=\"a*b+a*c\"/>"
                + "<method name=\"nosuch\"/><test in=\"1\" out=\"1\"/></regression>");
        Reporter reporter = new Reporter();
        TestFileSuite suite = new TestFileSuite(file, reporter);
        suite.runAll();
        // The file's count attribute comes back as the rule limit.
        assertEquals(5, suite.getRuleLimit());
        assertTrue(reporter.messages.contains("Regression test small"));
        assertTrue(reporter.messages.contains("nosuch: no such method"));
        // An input that does not parse is reported as "<text>: <message>".
        assertTrue(reporter.messages.contains("(a+: missing operand after '+'"));
        // Of the five counted cases three pass, and the parse failure counts as fatal.
        assertEquals("5 tests, 3 passed, 1 fatal, 0 benign", reporter.last());

        Reporter wrong = new Reporter();
        // A file of version 2 is refused, and its first message reports the mismatch.
        new TestFileSuite(write("wrong.xml", "<regression count=\"1\" version=\"2\"><method name=\"simplify\"/>"
                + "<test in=\"x\" out=\"x\"/></regression>"), wrong).runAll();
        assertTrue(wrong.messages.toString(), wrong.messages.get(0).startsWith("file version 2 does not match"));
    }
}
