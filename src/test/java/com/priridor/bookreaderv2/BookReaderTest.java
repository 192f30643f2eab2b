/*
 * Tests the book reader as the main screen starts it, under Robolectric. startMain builds
 * ActivityAlgebra, inflates its options menu once and marks the contents drawer as learned;
 * resetFeatures clears the enabled features after each test. open() takes the Intent main started,
 * pauses and stops main, and builds BookReaderActivity from it. Because no JavaScript runs,
 * loaded() plays the WebView callbacks and the navigation report that book.js would send through
 * navUrls, then returns "page: title". Results travel back to main through receiveResult, followed
 * by restart and resume.
 */
package com.priridor.bookreaderv2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.book.core.AppContext;
import com.book.core.Feature;
import com.book.core.Platform;
import com.cymero.expr.SavedRule;
import com.priridor.android.ActivityAlgebra;
import com.priridor.android.AlgebraView;
import com.priridor.lite.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The book reader, started as the main screen starts it. Robolectric runs no JavaScript, so the
 * tests make the calls to the jclient bridge that book.js makes.
 */
@RunWith(RobolectricTestRunner.class)
public class BookReaderTest {
  private ActivityController<ActivityAlgebra> mainScreen;
  private ActivityAlgebra main;
  /**
   * Inflated once in startMain and reused by every menu selection on main.
   */
  private Menu menu;
  /**
   * The Intent main last started; results are handed back to main as the reply to it.
   */
  private Intent started;
  private ActivityController<BookReaderActivity> readerScreen;

  @Before
  public void startMain() {
    mainScreen = Robolectric.buildActivity(ActivityAlgebra.class, new Intent(Intent.ACTION_MAIN)).setup();
    main = mainScreen.get();
    menu = new MenuBuilder(main);
    main.onCreateOptionsMenu(menu);
    // a returning user: the contents drawer no longer opens by itself
    PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("navigation_drawer_learned", true).commit();
  }

  @After
  public void resetFeatures() {
    // Features are held by the AppContext instance, so a test that enables books or rules would
    // otherwise carry them into the next test.
    AppContext.getInstance().setEnabledFeatures(new HashSet());
  }

  /** Runs the main screen's menu item (0: none) and starts the reader from the Intent it sent, the main screen paused. */
  private BookReaderActivity open(int menuItem) {
    // 0 means the caller has already made main start the reader, through onActivityResult or a
    // dialog click, so only the queued Intent is taken.
    if (menuItem != 0)
      main.onOptionsItemSelected(menu.findItem(menuItem));
    started = shadowOf(main).getNextStartedActivity();
    // Main goes into the background as it would under the reader, so that restart and resume later
    // replay the return.
    mainScreen.pause().stop();
    readerScreen = Robolectric.buildActivity(BookReaderActivity.class, started).setup();
    return readerScreen.get();
  }

  /**
   * The WebView finishes the page the reader loaded and book.js reports its navigation links;
   * gives the page's name and the title in the action bar.
   */
  private String loaded(BookReaderActivity reader) {
    // Lets the reader's posted page load reach the WebView before the load is read back.
    shadowOf(Looper.getMainLooper()).idle();
    WebView web = reader.contentFragment.webView;
    // The shadow records the last loadDataWithBaseURL call; its base URL is the page's file path
    // and its data is the HTML.
    ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
    // The page callbacks are called by hand, with the same base URL the page was loaded under.
    reader.contentNavigator.onPageStarted(web, page.baseUrl, null);
    reader.contentNavigator.onPageFinished(web, page.baseUrl);
    // The non-greedy match takes each UP, LEFT or RIGHT span whole, e.g. <span
    // id="RIGHT">…</span>, and the spans are wrapped in <nav> as the page script would report
    // them.
    Matcher nav = Pattern.compile("<span id=\"(UP|LEFT|RIGHT)\">.*?</span>").matcher(page.data);
    StringBuilder links = new StringBuilder("<nav>");
    while (nav.find())
      links.append(nav.group());
    reader.navUrls.createNav(links + "</nav>");
    // done() closes the report, after which the reader's navigation state and title reflect this
    // page.
    reader.navUrls.done();
    // getName keeps only the last path part, so a full path gives e.g. "start.html".
    return new File(page.baseUrl).getName() + ": "
        + ((TextView) reader.getActionBar().getCustomView().findViewById(R.id.action_book_title)).getText();
  }

  @Test
  public void bookOpensAtItsStartPage() {
    BookReaderActivity reader = open(R.id.action_book);
    // No source extra: the bundled book opens.
    assertNull(started.getStringExtra("source"));
    assertEquals("start.html: Examples", loaded(reader));
    assertTrue(shadowOf(reader.contentFragment.webView).getLastLoadDataWithBaseURL().data.contains("<h1>Examples</h1>"));
  }

  @Test
  public void contentsDrawerListsEntriesAndOpensTheChosenOne() {
    // Not learned yet, so the drawer opens by itself on start.
    PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("navigation_drawer_learned", false).commit();
    BookReaderActivity reader = open(R.id.action_book);
    ListView list = (ListView) reader.findViewById(R.id.navigation_drawer);
    assertTrue(((DrawerLayout) reader.findViewById(R.id.drawer_layout)).isDrawerOpen(list));
    assertEquals(4, list.getAdapter().getCount());
    // The entry text keeps its leading spaces, and the check compares them too.
    assertEquals("        A quadratic equation", ((TextView) list.getAdapter().getView(2, null, list)).getText().toString());
    list.performItemClick(null, 2, 0);
    ((DrawerLayout) reader.findViewById(R.id.drawer_layout)).closeDrawer(list, false); // its closing slide ends (Robolectric draws no frames)
    assertEquals("quadratic.html: A quadratic equation", loaded(reader));
  }

  @Test
  public void backAndForwardFollowTheHistory() {
    BookReaderActivity reader = open(R.id.action_book);
    loaded(reader);
    ImageButton back = (ImageButton) reader.findViewById(R.id.action_book_back);
    ImageButton forward = (ImageButton) reader.findViewById(R.id.action_book_forward);
    // The first page has no history, so back shows its disabled icon.
    assertEquals(R.drawable.ic_action_back_disabled, shadowOf(back.getDrawable()).getCreatedFromResId());
    // Plays the bridge call that a link click on the page makes.
    reader.navUrls.anchorClick("quadratic.html");
    assertEquals("quadratic.html: A quadratic equation", loaded(reader));
    assertEquals(R.drawable.ic_action_back, shadowOf(back.getDrawable()).getCreatedFromResId());
    assertEquals(R.drawable.ic_action_forward_disabled, shadowOf(forward.getDrawable()).getCreatedFromResId());
    back.performClick();
    assertEquals("start.html: Examples", loaded(reader));
    assertEquals(R.drawable.ic_action_back_disabled, shadowOf(back.getDrawable()).getCreatedFromResId());
    assertEquals(R.drawable.ic_action_forward, shadowOf(forward.getDrawable()).getCreatedFromResId());
    forward.performClick();
    assertEquals("quadratic.html: A quadratic equation", loaded(reader));
    assertEquals(R.drawable.ic_action_forward_disabled, shadowOf(forward.getDrawable()).getCreatedFromResId());
  }

  @Test
  public void parentPreviousAndNextFollowThePageAnchors() {
    BookReaderActivity reader = open(R.id.action_book);
    loaded(reader);
    shadowOf(reader).clickMenuItem(R.id.action_book_next);
    assertEquals("quadratic.html: A quadratic equation", loaded(reader));
    shadowOf(reader).clickMenuItem(R.id.action_book_next);
    assertEquals("derivative.html: A derivative", loaded(reader));
    // The last page offers no next page, so its item is disabled.
    assertFalse(reader.nextItem.isEnabled());
    shadowOf(reader).clickMenuItem(R.id.action_book_previous);
    assertEquals("quadratic.html: A quadratic equation", loaded(reader));
    assertTrue(reader.nextItem.isEnabled());
    shadowOf(reader).clickMenuItem(R.id.action_book_parent);
    assertEquals("start.html: Examples", loaded(reader));
    // The start page offers no previous page.
    assertFalse(reader.previousItem.isEnabled());
  }

  @Test
  public void refreshReloadsThePage() {
    BookReaderActivity reader = open(R.id.action_book);
    reader.navUrls.anchorClick("derivative.html");
    loaded(reader);
    WebView before = reader.contentFragment.webView;
    shadowOf(reader).clickMenuItem(R.id.action_book_refresh);
    assertEquals("derivative.html: A derivative", loaded(reader));
    // Refresh swaps in a new WebView and reloads the same page into it.
    assertNotSame(before, reader.contentFragment.webView);
  }

  @Test
  @Config(qualifiers = "w411dp-h891dp-port")
  public void linksNavigate() {
    BookReaderActivity reader = open(R.id.action_book);
    loaded(reader);
    WebView web = reader.contentFragment.webView;
    String derivative = new File(reader.book.parentDir, "derivative.html").getPath();
    // A file URL of a page in the book returns true, since the reader loads that page itself.
    assertTrue(reader.contentNavigator.shouldOverrideUrlLoading(web, "file://" + derivative));
    assertEquals("derivative.html: A derivative", loaded(reader));
    assertEquals(derivative, reader.book.chapter);
    // the page title keeps to one line beside the phone's action buttons
    assertEquals(1, ((TextView) reader.findViewById(R.id.action_book_title)).getMaxLines());
    // Any other URL returns false and is left to the WebView.
    assertFalse(reader.contentNavigator.shouldOverrideUrlLoading(web, "http://127.0.0.1/"));
  }

  @Test
  public void tappedExpressionIsEvaluatedFromReader() {
    BookReaderActivity reader = open(R.id.action_book);
    loaded(reader);
    String image = reader.navUrls.createImage("x^2-5*x+6");
    // The image markup's click handler calls exprClick with the expression.
    assertTrue(image, image.contains("exprClick('x^2-5*x+6')"));
    // The bridge call that a tap on the expression makes; the reader finishes with the expression
    // as its result.
    reader.navUrls.displayExpr("x^2-5*x+6");
    assertTrue(reader.isFinishing());
    shadowOf(main).receiveResult(started, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
    mainScreen.restart().resume();
    AlgebraView view = (AlgebraView) main.findViewById(R.id.algebraView);
    assertEquals("x^2-5⋅x+6", view.getModel().getRoot().toString());
    // The undo entry just before the current position records where the expression came from.
    assertEquals("from reader", view.getUndoList().reasonAt(view.getUndoList().position() - 1));
  }

  @Test
  public void groupArrivesAsJsonListAndEachIsEvaluated() {
    BookReaderActivity reader = open(R.id.action_book);
    reader.navUrls.anchorClick("quadratic.html");
    loaded(reader);
    // Both expressions are registered under one group name, and registerExprGroup returns the
    // javascript: URL that shows the group.
    reader.navUrls.registerExpr("roots", "x=2");
    reader.navUrls.registerExpr("roots", "x=3");
    assertEquals("javascript:exprgroupClick('roots')", reader.navUrls.registerExprGroup("roots"));
    reader.navUrls.displayGroup("roots");
    // The group is sent as a single "json[...]" string in the "expr" extra, in the order
    // registered.
    assertEquals("json['x=2','x=3']", shadowOf(reader).getResultIntent().getStringExtra("expr"));
    shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(reader).getResultIntent());
    mainScreen.restart().resume();
    AlgebraView view = (AlgebraView) main.findViewById(R.id.algebraView);
    // Each entry is evaluated in turn: the last becomes the root and the first is kept as the
    // other model at index 1.
    assertEquals("x=3", view.getModel().getRoot().toString());
    assertEquals("x=2", ((SavedRule) view.getOtherModels().get(1)).rule.toString());
  }

  /** A WebView whose page is 1200 pixels high. */
  @Implements(WebView.class)
  public static class TallWebView extends ShadowWebView {
    @Implementation
    protected int getContentHeight() {
      // Tall enough that scrolling to 300 stays within the page.
      return 1200;
    }
  }

  @Test
  @Config(shadows = TallWebView.class)
  public void pageAndScrollPositionAreKeptAcrossPauseAndResume() {
    BookReaderActivity reader = open(R.id.action_book);
    reader.navUrls.anchorClick("quadratic.html");
    loaded(reader);
    // The scroll position 300 is what pause must save.
    reader.contentFragment.webView.scrollTo(0, 300);
    readerScreen.pause().resume();
    assertEquals("quadratic.html: A quadratic equation", loaded(reader));
    // Once the page reports its height, the saved 300 is restored and the view is shown again.
    reader.navUrls.setVerticalPosition("1200", "true");
    assertEquals(300, reader.contentFragment.webView.getScrollY());
    assertEquals(View.VISIBLE, reader.contentFragment.webView.getVisibility());
  }

  @Test
  public void bookThatCannotBeOpenedReturnsAnErrorShownByTheMainScreen() {
    // A path to a book file that does not exist.
    Intent read = new Intent().putExtra("filename", new File(main.getCacheDir(), "missing.mbk").getPath());
    main.onActivityResult(254, 1044141, read); // "Read" on a .mbk in the file browser
    // Without the books feature, main starts nothing and shows a licence message.
    assertNull(shadowOf(main).getNextStartedActivity());
    TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_builder_message);
    assertTrue(message.getText().toString(), message.getText().toString().startsWith("Your license does not support feature \"books\""));
    AppContext.getInstance().setEnabledFeatures(new HashSet(Arrays.asList(Feature.books)));
    main.onActivityResult(254, 1044141, read);
    BookReaderActivity reader = open(0);
    // The reader cannot open the file, so it finishes at once with RESULT_CANCELED.
    assertTrue(reader.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(reader).getResultCode());
    // Main shows the error the reader returned, ending with the file's open error.
    shadowOf(main).receiveResult(started, Activity.RESULT_CANCELED, shadowOf(reader).getResultIntent());
    message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_builder_message);
    assertTrue(message.getText().toString().endsWith("missing.mbk (No such file or directory)"));
  }

  @Test
  public void helpModeOpensTheGuideAtTheCommandsTopic() {
    // Help mode makes the next item open the guide instead of running the command.
    main.onOptionsItemSelected(menu.findItem(R.id.action_help));
    BookReaderActivity reader = open(R.id.action_version);
    // The chosen item travels to the reader in the "helpString" extra.
    assertEquals("version", started.getStringExtra("helpString"));
    assertEquals("commands.html: Menu commands", loaded(reader));
    // After the commands page loads, the reader scrolls to its "tools" anchor through a
    // javascript: URL.
    assertEquals("javascript:location.hash = 'tools'", shadowOf(reader.contentFragment.webView).getLastLoadedUrl());
  }

  @Test
  public void bookChooserListsBundledAndDownloadedBooks() throws Exception {
    AppContext.getInstance().setEnabledFeatures(new HashSet(Arrays.asList(Feature.books)));
    File downloaded = new File(Platform.getInstance().getBooksDir(), "Downloaded.mbk");
    // A copy of a bundled book under a new name stands in for a downloaded one.
    Files.copy(main.getAssets().open("books/MyronGuide.mbk"), downloaded.toPath());
    main.onOptionsItemSelected(menu.findItem(R.id.action_books));
    ListView books = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_builder_list);
    // Three bundled books and then the downloaded one, so 4 rows in that order.
    assertEquals(4, books.getCount());
    assertEquals("ExampleGuide.mbk HelpGuide.mbk MyronGuide.mbk Downloaded.mbk",
        books.getItemAtPosition(0) + " " + books.getItemAtPosition(1) + " " + books.getItemAtPosition(2) + " " + books.getItemAtPosition(3));
    books.performItemClick(null, 3, 3);
    BookReaderActivity reader = open(0);
    assertEquals("file://" + downloaded.getPath(), started.getStringExtra("source"));
    assertEquals("start.html: Getting started", loaded(reader));
  }

  @Test
  public void htmlPageReadInTheFileBrowserOpensAsABookOfOnePage() throws Exception {
    AppContext.getInstance().setEnabledFeatures(new HashSet(Arrays.asList(Feature.books)));
    File page = new File(Platform.getInstance().getContentDir(), "notes.html");
    Files.write(page.toPath(), "<html><body><h1>Notes</h1></body></html>".getBytes());
    // A plain HTML page read in the file browser.
    main.onActivityResult(254, 1044141, new Intent().putExtra("filename", page.getPath()));
    BookReaderActivity reader = open(0);
    shadowOf(Looper.getMainLooper()).idle();
    WebView web = reader.contentFragment.webView;
    // A single page is loaded by URL rather than as data, so loaded() cannot be used here.
    assertEquals("file://" + page.getPath(), shadowOf(web).getLastLoadedUrl());
    reader.contentNavigator.onPageFinished(web, "file://" + page.getPath());
    // Without book navigation, the title is the page's file name.
    assertEquals("notes.html", ((TextView) reader.getActionBar().getCustomView().findViewById(R.id.action_book_title)).getText());
  }
}
