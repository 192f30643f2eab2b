/*
 * Tests the file browser activity as the main screen opens it: each test starts it from the main
 * menu, selects rows in its folder tree by name, fires its action-bar items and, when the browser
 * finishes with a result, passes that result back to the main screen by hand. start builds the
 * main screen, enables the files feature and lays out a Content folder in the app's data dir
 * holding a sub folder and a version 3 page a.myron. click builds the browser from the intent the
 * main screen started, and tap drives the browser's list and its latest dialog. reset clears the
 * feature set and the user rules, which all tests share.
 */
package com.priridor.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.internal.view.menu.MenuItemImpl;
import com.book.core.AppContext;
import com.book.core.Feature;
import com.book.core.Platform;
import com.book.core.XmlPreferences;
import com.cymero.expr.SavedRule;
import com.cymero.expr.TransformationRules;
import com.priridor.lite.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The file browser (request 254) as the main screen opens it, with its action-bar items found by
 * the titles the user sees, and the result it hands back to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {
	ActivityAlgebra main;
	File content;
	/**
	 * The intent the main screen started for the browser; receiveResult needs it to match the
	 * result with its request.
	 */
	Intent opened;
	/**
	 * The browser built from opened by the latest click on main that started one.
	 */
	ActivityFile files;
	/**
	 * The menu the latest click on main created, kept so that an item's title can be checked after
	 * a save.
	 */
	Menu mainMenu;

	@Before
	public void start() throws Exception {
		main = Robolectric.buildActivity(ActivityAlgebra.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		AppContext.getInstance().setEnabledFeatures(new HashSet(Arrays.asList(Feature.files)));
		// The browser's tree starts from this folder, so every row listing begins with "Content|".
		content = new File(main.getDir("data", 0), "Content");
		new File(content, "sub").mkdirs();
		Files.writeString(new File(content, "a.myron").toPath(), "<docroot><version>3</version><active>a+b</active></docroot>");
	}

	@After
	public void reset() {
		AppContext.getInstance().setEnabledFeatures(new HashSet());
		// the rule file Read loads is saved to the user's rules, which later tests share
		new File(Platform.getInstance().getFilesDir(), "transforms.xml").delete();
		TransformationRules.reset();
	}

	/** Clicks the menu item with that id or title (starting the file browser the main screen sends); gives the message shown. */
	String click(Activity a, Object key) {
		// A PopupMenu serves only to obtain an empty Menu for onCreateOptionsMenu to fill; the
		// menu is made anew on each click, so titles follow the screen's current state.
		Menu m = new PopupMenu(a, a.getWindow().getDecorView()).getMenu();
		a.onCreateOptionsMenu(m);
		if (a == main) mainMenu = m;
		MenuItem it = key instanceof Integer ? m.findItem((Integer) key) : null;
		// An Integer key is looked up as an item id; any other key is matched against each item's
		// title, so "Save Write" finds the item the user sees under that name.
		for (int k = 0; it == null && k < m.size(); k++) if (m.getItem(k).getTitle().equals(key)) it = m.getItem(k);
		// invoke runs any handler attached to the item itself; when none takes the click, the
		// activity's onOptionsItemSelected is called with it, as the framework does.
		if (!((MenuItemImpl) it).invoke()) a.onOptionsItemSelected(it);
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(main).peekNextStartedActivity();
		// The next started activity is only peeked at first, so a start of anything other than the
		// browser, such as a reader or a share chooser, stays queued for the test to take.
		if (a == main && next != null && next.getComponent() != null && next.getComponent().getClassName().equals(ActivityFile.class.getName()))
			files = Robolectric.buildActivity(ActivityFile.class, opened = shadowOf(main).getNextStartedActivity()).setup().get();
		Dialog d = ShadowDialog.getLatestDialog();
		// Gives the message of the latest dialog, which can be one shown by an earlier action, so
		// tests compare it only after actions that show a new dialog.
		return d == null ? null : ((TextView) d.findViewById(R.id.dialog_builder_message)).getText().toString();
	}

	/** Taps the row's name or expand icon (viewId), or, with a typed name, the latest dialog's first button; gives the rows shown. */
	String tap(String name, int viewId) {
		ListView list = files.findViewById(R.id.filelist);
		// Robolectric does not lay out a ListView's rows by itself; populateItems creates the
		// child views that are searched below.
		shadowOf(list).populateItems();
		Dialog d = ShadowDialog.getLatestDialog();
		if (viewId == R.id.dialog_builder_positive) {
			// With a name, it is typed into the dialog's first content view, its text field,
			// before the positive button is pressed; with null, the button is pressed as it
			// stands.
			if (name != null) ((EditText) ((ViewGroup) d.findViewById(R.id.dialog_builder_content)).getChildAt(0)).setText(name);
			d.findViewById(viewId).performClick();
		}
		for (int k = 0; k < list.getChildCount(); k++)
			if (((TextView) list.getChildAt(k).findViewById(R.id.filetext)).getText().toString().equals(name))
				list.getChildAt(k).findViewById(viewId).performClick();
		// Rows are populated again so the listing reflects the change the click made.
		shadowOf(list).populateItems();
		StringBuilder rows = new StringBuilder();
		for (int k = 0; k < list.getChildCount(); k++)
			rows.append(((TextView) list.getChildAt(k).findViewById(R.id.filespace)).getText())
					.append(((TextView) list.getChildAt(k).findViewById(R.id.filetext)).getText()).append('|');
		return rows.toString();
	}

	@Test
	public void filesGateRefusesWithoutTheFeature() {
		// Features are emptied after start enabled files, so both the browser item and the save
		// item meet the gate.
		AppContext.getInstance().setEnabledFeatures(new HashSet());
		assertTrue(click(main, R.id.action_file).startsWith("Your license does not support feature \"files\""));
		// Nothing was built from a started intent, so the browser was never started.
		assertNull(opened);
		// Clearing the dialogs makes the second message come from the save item rather than from
		// the first refusal.
		ShadowDialog.reset();
		assertTrue(click(main, R.id.action_save).startsWith("Your license does not support feature \"files\""));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void browseAndExpandFolders() throws Exception {
		new File(content, "sub/deep").mkdirs();
		new File(content, "sub/deep/b.myron").createNewFile();
		click(main, R.id.action_file);
		String rows = tap(null, 0);
		assertTrue(rows, rows.startsWith("Content|") && rows.contains("|    sub|") && rows.contains("|    a.myron|"));
		// Expanding sub lists deep one level deeper, at eight spaces, directly below it.
		assertTrue(tap("sub", R.id.file_expand).contains("|    sub|        deep|"));
		assertTrue(tap("deep", R.id.file_expand).contains("|    sub|        deep|            b.myron|"));
		rows = tap("sub", R.id.file_expand);
		// Closing sub hides its whole subtree, including deep, which was left open, and its file.
		assertFalse(rows, rows.contains("deep") || rows.contains("b.myron"));
	}

	@Test
	public void savedPageReadsBackWithItsExpressionsAndUndoSteps() throws Exception {
		for (String t : new String[] {"x+1", "2+3+y", "a*b=c"}) {
			main.inputField.setText(t);
			// An equation is added with Add, keeping the expression before it; anything else
			// replaces the active one with Go, and each is then simplified so it gains undo steps.
			main.findViewById(t.contains("=") ? R.id.btnAdd : R.id.btnGo).performClick();
			main.algebraView.setSelected(main.algebraView.getModel().getRoot());
			main.findViewById(R.id.simplify_button).performClick();
		}
		java.util.function.Supplier<String> page = () -> {
			// The active expression is put first, with the screen's live undo list, ahead of the
			// saved ones.
			java.util.ArrayList<SavedRule> shown = new java.util.ArrayList<>(main.algebraView.getOtherModels());
			shown.add(0, new SavedRule(main.algebraView.getModel().getRoot(), main.algebraView.getUndoList()));
			String text = "";
			for (SavedRule r : shown) {
				text += r.rule + " [";
				// Only the steps before the undo log's position are written, each as its text and
				// reason, e.g. "2+3+y from input; ".
				for (int j = 0; j < r.undoLog.position(); j++) text += r.undoLog.textAt(j) + " " + r.undoLog.reasonAt(j) + "; ";
				text += "] ";
			}
			return text;
		};
		String saved = page.get();
		new File(content, "a.myron").delete();
		// a.myron becomes an empty file, and the write below is followed through without a Yes
		// being tapped.
		new File(content, "a.myron").createNewFile();
		click(main, R.id.action_file);
		tap("a.myron", R.id.filetext);
		click(files, "Save Write");
		// The browser's result code and intent go back to the main screen under the request it was
		// started with, as the framework would deliver them.
		shadowOf(main).receiveResult(opened, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
		main.findViewById(R.id.btnAdd).performClick();
		main.inputField.setText("z");
		// Go with z changes the workspace after the save, so only reading the file can bring back
		// the saved state.
		main.findViewById(R.id.btnGo).performClick();
		click(main, R.id.action_file);
		tap("a.myron", R.id.filetext);
		click(files, "Read");
		shadowOf(main).receiveResult(opened, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
		// The saved state lists the active a⋅b=c first, then 5+y, the simplified 2+3+y, each with
		// its steps.
		assertEquals("a⋅b=c [a⋅b=c simplify a⋅b=c; ] 5+y [2+3+y from input; 5+y simplify 2+3+y; ] ", saved);
		// After Read the workspace has to match the saved text exactly, steps and their reasons
		// included.
		assertEquals(saved, page.get());
	}

	@Test
	public void saveWriteOverwritesAfterConfirmation() throws Exception {
		main.inputField.setText("x+1");
		main.findViewById(R.id.btnGo).performClick();
		click(main, R.id.action_save);
		tap("sub", R.id.filetext);
		click(files, "Save Write");
		// A folder is refused as a write target with a toast and no dialog.
		assertEquals("file cannot be directory and must have .myron extension", ShadowToast.getTextOfLatestToast());
		tap("a.myron", R.id.filetext);
		assertEquals("Touch Yes to overwrite the file", click(files, "Save Write"));
		// Presses Yes on the overwrite dialog without typing anything.
		tap(null, R.id.dialog_builder_positive);
		shadowOf(main).receiveResult(opened, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
		XmlPreferences page = new XmlPreferences(new File(content, "a.myron"), true);
		// The written page is read back from the file: the active expression and its version
		// number.
		assertEquals("x+1 3", page.getString("active", null) + " " + page.getInt("version", 0));
		// After the save, the save item's title shows the file's name without its .myron
		// extension.
		assertEquals("a", mainMenu.findItem(R.id.action_save).getTitle());
		main.inputField.setText("x+2");
		main.findViewById(R.id.btnGo).performClick();
		click(main, R.id.action_save);
		// With a file now known to the screen, the save item writes straight to it and only shows
		// a toast.
		assertEquals("Page saved to a.myron", ShadowToast.getTextOfLatestToast());
		assertEquals("x+2", new XmlPreferences(new File(content, "a.myron"), true).getString("active", null));
	}

	@Test
	public void readOpensEachKindOfFileByItsExtension() throws Exception {
		AppContext.getInstance().setEnabledFeatures(new HashSet(Arrays.asList(Feature.files, Feature.books)));
		Files.writeString(new File(content, "rules.xml").toPath(), "<transforms version=\"3\"><rule>ʈ?a+?a→2*?a</rule></transforms>");
		Files.writeString(new File(content, "old.myron").toPath(), "<docroot><version>2</version><active>c+d</active></docroot>");
		String seen = "";
		// The file types under test, each read the same way; unknown extensions are expected to
		// get a dialog.
		for (String name : new String[] {"a.myron", "old.myron", "book.mbk", "page.html", "rules.xml", "notes.txt"}) {
			// createNewFile leaves a.myron, old.myron and rules.xml with their contents, since
			// they already exist, and creates the remaining names as empty files.
			new File(content, name).createNewFile();
			ShadowToast.reset();
			// Resetting toasts and dialogs makes each line of seen show only what reading this one
			// file produced.
			ShadowDialog.reset();
			click(main, R.id.action_file);
			tap(name, R.id.filetext);
			click(files, "Read");
			shadowOf(main).receiveResult(opened, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
			Intent reader = shadowOf(main).getNextStartedActivity();
			Dialog d = ShadowDialog.getLatestDialog();
			seen += name + ": " + main.headerView.getText() + (reader == null ? "" : " reader " + reader.getStringExtra("source").equals("file://" + new File(content, name)))
					+ (ShadowToast.getLatestToast() == null ? "" : " toast " + ShadowToast.getTextOfLatestToast())
					+ (d == null ? "" : " dialog " + ((TextView) d.findViewById(R.id.dialog_builder_message)).getText()) + "\n";
		}
		// Throughout, the output stays a+b; books and html pages go to a reader, the rule file
		// loads one rule, and .txt is refused.
		assertEquals("a.myron: a+b\nold.myron: a+b\nbook.mbk: a+b reader true\npage.html: a+b reader true\n"
				+ "rules.xml: a+b toast 1 rules loaded\nnotes.txt: a+b dialog notes: file extension not recognized\n", seen);
	}

	@Test
	public void saveNewCreatesAMyronFile() {
		click(main, R.id.action_file);
		tap("Content", R.id.filetext);
		assertEquals("Enter name of new file", click(files, "Save New"));
		// The typed name b is given the .myron extension, and the new file appears in the focused
		// folder Content.
		assertTrue(tap("b", R.id.dialog_builder_positive).contains("|    b.myron|"));
		assertTrue(new File(content, "b.myron").isFile());
		tap("Content", R.id.filetext);
		click(files, "Save New");
		tap("c/d", R.id.dialog_builder_positive);
		// A name with a slash is refused with a toast.
		assertEquals("invalid file name", ShadowToast.getTextOfLatestToast());
		tap("Content", R.id.filetext);
		click(files, "Save New");
		tap("c.txt", R.id.dialog_builder_positive);
		assertEquals("file must have .myron extension", ShadowToast.getTextOfLatestToast());
		// The TreeSet sorts the names, so the check is independent of listing order; neither
		// refused name created a file.
		assertEquals("[a.myron, b.myron, sub]", new java.util.TreeSet(Arrays.asList(content.list())).toString());
	}

	@Test
	public void newFolderIsCreatedInTheFocusedFolder() {
		click(main, R.id.action_file);
		// With a file row focused, the new folder goes into the folder that holds it, here
		// Content.
		tap("a.myron", R.id.filetext);
		assertEquals("Enter name of new folder", click(files, "New Folder"));
		assertTrue(tap("pages", R.id.dialog_builder_positive).contains("|    pages|"));
		assertTrue(new File(content, "pages").isDirectory());
	}

	@Test
	public void renameKeepsTheMyronExtension() {
		click(main, R.id.action_file);
		Dialog before = ShadowDialog.getLatestDialog();
		tap("Content", R.id.filetext);
		click(files, "Rename");
		// Rename with the root folder focused shows no dialog, so the latest dialog is still the
		// one from before.
		assertSame(before, ShadowDialog.getLatestDialog());
		tap("a.myron", R.id.filetext);
		assertEquals("Enter new name of file", click(files, "Rename"));
		// As with Save New, b becomes b.myron.
		assertTrue(tap("b", R.id.dialog_builder_positive).contains("|    b.myron|"));
		assertTrue(new File(content, "b.myron").isFile() && !new File(content, "a.myron").exists());
		tap("b.myron", R.id.filetext);
		click(files, "Rename");
		tap("b.txt", R.id.dialog_builder_positive);
		// A new name with another extension is refused, and the file keeps its name.
		assertEquals("mismatched file extension", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(content, "b.myron").isFile());
	}

	@Test
	public void moveTakesTheMarkedFileIntoTheTappedFolder() {
		click(main, R.id.action_file);
		tap("a.myron", R.id.filetext);
		click(files, "Move");
		// Move marks the focused file; tapping a folder afterwards takes the file into it.
		tap("sub", R.id.filetext);
		assertTrue(new File(content, "sub/a.myron").isFile() && !new File(content, "a.myron").exists());
		// The whole listing must be exactly Content, sub and the moved file, so a.myron is gone
		// from Content.
		assertTrue(tap("sub", R.id.file_expand).matches("Content\\|    sub\\|        a.myron\\|"));
	}

	@Test
	public void deleteRefusesAFolderThatIsNotEmpty() throws Exception {
		new File(content, "sub/b.myron").createNewFile();
		click(main, R.id.action_file);
		tap("sub", R.id.filetext);
		// A folder with a file in it is not deleted; the dialog explains why.
		assertEquals("Folder is not empty", click(files, "Delete"));
		assertTrue(new File(content, "sub/b.myron").exists());
		tap("a.myron", R.id.filetext);
		click(files, "Delete");
		assertFalse(new File(content, "a.myron").exists());
		// The deleted file is gone from disk and from the refreshed listing.
		assertFalse(tap(null, 0).contains("a.myron"));
	}

	@Test
	public void dropboxImportCopiesTheChosenFile() throws Exception {
		click(main, R.id.action_file);
		// Without the app's package installed, the DropBox item only shows a message.
		assertTrue(click(files, "DropBox").startsWith("You must install dropbox app"));
		PackageInfo dropbox = new PackageInfo();
		dropbox.packageName = "com.dropbox.android";
		shadowOf(files.getPackageManager()).installPackage(dropbox);
		click(files, "DropBox");
		Intent chooser = shadowOf(files).getNextStartedActivity();
		// The browser asks that package, and only it, for content with ACTION_GET_CONTENT.
		assertEquals(Intent.ACTION_GET_CONTENT + " com.dropbox.android", chooser.getAction() + " " + chooser.getPackage());
		File chosen = new File(main.getCacheDir(), "shared.myron");
		Files.writeString(chosen.toPath(), "<docroot><version>3</version><active>q</active></docroot>");
		// The pick comes back as a file Uri, as if the user had chosen shared.myron.
		shadowOf(files).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
		assertEquals(Files.readString(chosen.toPath()), Files.readString(new File(content, "dropbox/shared.myron").toPath()));
		String rows = tap(null, 0);
		// The copy sits in a dropbox folder under Content, and the name shared appears once in the
		// whole tree.
		assertTrue(rows, rows.contains("|    dropbox|        shared.myron|") && rows.indexOf("shared") == rows.lastIndexOf("shared"));
	}

	@Test
	public void emailSendsACopyOfThePage() throws Exception {
		click(main, R.id.action_file);
		tap("sub", R.id.filetext);
		click(files, "email");
		// A folder cannot be emailed; only .myron files can.
		assertEquals("Only .myron files can be emailed", ShadowToast.getTextOfLatestToast());
		tap("a.myron", R.id.filetext);
		click(files, "email");
		shadowOf(main).receiveResult(opened, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
		// The main screen starts a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT.
		Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri attached = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The attached stream is a copy of the page, compared by content with a.myron.
		assertEquals(Files.readString(new File(content, "a.myron").toPath()), Files.readString(new File(attached.getPath()).toPath()));
	}
}
