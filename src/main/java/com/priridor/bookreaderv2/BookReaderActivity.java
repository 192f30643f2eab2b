/*
 * Shows a local HTML book, with a navigation drawer listing the contents and a BookPageFragment
 * whose WebView holds the current chapter. onResume picks or builds the Book, from the intent's
 * source or from state saved in shared preferences, flattens its contents into a ContentsAdapter,
 * wires the drawer and loads the chapter; onPause strips any anchor and saves the book. Navigation
 * methods set book.chapter and call reloadCurrent, which swaps in a new page fragment;
 * onPageLoaded then records history, applies a pending anchor and refreshes the title and
 * back/forward icons.
 */
package com.priridor.bookreaderv2;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cymero.expr.ExprView;
import com.cymero.expr.HtmlExprRenderer;
import com.cymero.expr.Renderer;
import com.book.algebra.platform.ImmersiveUi;
import com.book.algebra.platform.SharedPrefsStore;
import com.book.core.Book;
import com.book.core.FileUtil;
import com.book.core.Preferences;
import com.book.core.TreeNode;
import com.priridor.android.BookView;
import com.priridor.android.BookWebViewClient;
import com.priridor.android.CanvasRenderer;
import com.priridor.android.JsBridge;
import com.priridor.lite.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.concurrent.Semaphore;

public class BookReaderActivity extends Activity implements ExprView, BookView, PageSelectionListener {
    /**
     * Source of nextId; reset to 0 on each link click so ids restart per page, and static, so
     * shared by all instances.
     */
    private static int idCounter = 0;
    private ActionBar actionBar;
    private TextView titleView;
    private ImageButton backButton;
    private ImageButton forwardButton;
    BookWebViewClient contentNavigator;
    BookPageFragment contentFragment;
    private BookContentsFragment contentsFragment;
    MenuItem previousItem;
    MenuItem parentItem;
    MenuItem nextItem;
    private Renderer renderer = new CanvasRenderer();
    /**
     * Holds the current page's parent, previous and next links in navurl[0], [1] and [2]; assigned
     * a JsBridge in onResume.
     */
    HtmlExprRenderer navUrls;
    private int fontSize = 16;
    /**
     * Book source from the intent; cleared once a fresh book is built from it, so later resumes
     * fall back to saved state.
     */
    private String sourcePath;
    /**
     * Optional page to open on every resume; while set, a saved book for the same source is
     * reused.
     */
    private String helpString;
    /**
     * The exprimage folder inside the book directory; entries matching exprimage.* in the book
     * directory are deleted on link clicks and on pause.
     */
    private File imageCacheDir;
    Book book;
    /**
     * URL of a page that finished loading before the action bar existed; replayed by
     * onCreateOptionsMenu once the bar is built.
     */
    private String pendingUrl;
    /**
     * Captured during construction, which Android performs on the UI thread.
     */
    private Thread mainThread = Thread.currentThread();
    /**
     * Title applied to the action bar the next time setupActionBarView runs.
     */
    private CharSequence pendingTitle;
    private ContentsAdapter indexAdapter;

    private void blockUntilLoaded(boolean blockUIThread) {
        if (Thread.currentThread() == mainThread) {
        }
        // Created with zero permits and passed to SaveScrollPositionTask, which is run directly on
        // the calling thread.
        final Semaphore semaphore = new Semaphore(0);

        new SaveScrollPositionTask(this, semaphore).run();
    }

    private void reloadCurrent() {
        if (indexAdapter != null && !book.needsContentsSetup()) {
            final String parentDir = book.parentDir;
            loadFragment(indexAdapter.toFileUrl(book.chapter.substring(parentDir.length() + 1)));
        }
    }

    @Override
    public int getDpi() {
        return fontSize;
    }

    /**
     * The zoom scale is kept in the book's scrollOffset field, which getZoom reads back.
     */
    @Override
    public void setZoom(float scale) {
        this.book.scrollOffset = scale;
    }

    @Override
    public void scrollTo(int x, int y) {
        this.contentFragment.webView.scrollTo(x, y);
    }

    /**
     * Drawer selection: builds a fresh page fragment for the entry's file URL and swaps it into
     * the container.
     */
    @Override
    public void onPageSelected(int position, String anchor) {
        final FragmentManager fragmentManager = getFragmentManager();

        this.contentFragment = BookPageFragment.newInstance(indexAdapter.getEntryUrl(position), this.indexAdapter, this.contentNavigator, navUrls, book );
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, this.contentFragment);
        fragmentTransaction.commit();
    }

    /**
     * Clears generated expression images and restarts id numbering for the new page, decodes the
     * URL, stores it as the chapter, then loads either the book's base-href-injected HTML or, if
     * that is null, the URL itself.
     */
    @Override
    public void onLinkClicked(WebView web, String srcurl) {
        if (imageCacheDir != null) {
            FileUtil.deleteMatching(imageCacheDir.getParentFile(), "exprimage.*");
            imageCacheDir.mkdirs();
        }
        idCounter = 0;
        String url;
        try {
            url = URLDecoder.decode(srcurl, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            // A decoding failure keeps the raw URL.
            url = srcurl;
        }
        this.book.chapter = url.substring(7); // strip "file://"
        if (url != null) {
            navUrls.clear();
            try {
                web.clearCache(true);
                // The view stays hidden during the load; setScrollEnabled(true) makes the content
                // WebView visible again.
                web.setVisibility(WebView.INVISIBLE);

                String data = book.injectBaseHref( url );
                if (data != null) {
                    // Using url as the base lets relative links and images in the injected HTML
                    // resolve against the page's own folder.
                    web.loadDataWithBaseURL(url, data, "text/html", "utf-8", null);
                } else
                    web.loadUrl(url);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void navigate(String pageUrl) {
        // Resolves a page-relative link against the current chapter's folder: chapter
        // /b/ch1/p.html and pageUrl ../ch2/q.html give /b/ch1/../ch2/q.html before normalization.
        final int i = book.chapter.lastIndexOf("/");
        String path = book.chapter.substring(0, i+1);
        path += pageUrl;
        path = FileUtil.normalizePath(path);
        book.setChapterAnchor(path);
        reloadCurrent();
    }

    @Override
    public void showError(String title, String message) {
        // Only the message is shown, as a short toast.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setScrollEnabled(boolean value) {
        this.contentFragment.webView.setVisibility(value ? WebView.VISIBLE : WebView.INVISIBLE);
    }

    /**
     * Signature fits an android:onClick handler; the menu handler calls it with null. Nothing
     * happens at the start of the history.
     */
    public void action_book_back(View unused) {
        if (book.history.canGoBack()) {
            book.chapter = book.history.back();
            reloadCurrent();
        }
    }

    public void action_book_forward(View unused) {
        if (book.history.canGoForward()) {
            book.chapter = book.history.forward();
            reloadCurrent();
        }
    }

    /**
     * Each jump sets the chapter to one of the book's fixed paths and reloads.
     */
    public void action_book_showcontents(MenuItem item) {
        book.chapter = book.contentsPath;
        reloadCurrent();
    }

    public void action_book_showhome(MenuItem item) {
        book.chapter = book.startPath;
        reloadCurrent();
    }

    public void action_book_showindex(MenuItem item) {
        book.chapter = book.indexPath;
        reloadCurrent();
    }

    @Override
    public float getZoom() {
        return book.scrollOffset;
    }

    /**
     * Before the adapter exists only the pending title is set; afterwards the title comes from the
     * entry's type and the entry URL with the anchor appended is loaded into the current WebView.
     */
    public void showSection(int tocIndex, final String anchor) {
        if (indexAdapter == null) {
            pendingTitle = "Contents";
        } else {
            pendingTitle = indexAdapter.getEntry(tocIndex).type;
            String url = indexAdapter.getEntryUrl(tocIndex) + anchor;
            onLinkClicked(contentFragment.webView, url);
        }
    }

    /**
     * Ends the activity with RESULT_OK, returning action in the "expr" extra when non-null; the
     * home button calls this with null while the drawer is open.
     */
    @Override
    public void showHtml(String action) {
        final Intent intent = new Intent();

        if (action != null)
            intent.putExtra("expr", action);
        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    @Override
    public int nextId() {
        // Post-increment, so the first id after a link click is 0.
        return idCounter++;
    }

    @Override
    public void onPageLoaded(String url) {
        // Before the action bar is set up, the URL is parked for onCreateOptionsMenu to replay.
        if (actionBar == null) {
            pendingUrl = url;
        } else {
            try {
                if (!url.isEmpty()) {
                    String decoded = URLDecoder.decode(url, "UTF-8");
                    if (decoded.startsWith("file://"))
                        decoded = decoded.substring(7);
                    book.chapter = decoded;
                }
                // Adds to history only when the chapter differs from the current entry, so
                // reloading the page already current adds no duplicate.
                if (! book.chapter.equals(book.history.current())) {
                    book.history.add(book.chapter);
                }
                if (book.anchorFragment != null) {
                    // A pending anchor is applied after load by setting location.hash through
                    // JavaScript, then cleared so it applies only once.
                    contentFragment.webView.loadUrl("javascript:location.hash = '" + book.anchorFragment + "'");
                    book.anchorFragment = null;
                }
            } catch (UnsupportedEncodingException ex) {
            }

            actionBar.setTitle("");
            if (titleView != null) {
                final int entryIndex = indexAdapter.indexOfEntry(url);
                // -1 means no entry name matches the URL, so the title is left empty.
                if (entryIndex != -1) {
                    titleView.setText(indexAdapter.getEntry(entryIndex).type);
                } else {
                    titleView.setText("");
                }
            }
            if (contentFragment != null && contentFragment.webView != null) {
                // Icons switch to their disabled forms when the history cannot move that way.
                if (book.history.canGoBack()) {
                    this.backButton.setImageResource(R.drawable.ic_action_back);
                } else {
                    this.backButton.setImageResource(R.drawable.ic_action_back_disabled);
                }
                if (book.history.canGoForward()) {
                    this.forwardButton.setImageResource(R.drawable.ic_action_forward);
                } else {
                    this.forwardButton.setImageResource(R.drawable.ic_action_forward_disabled);
                }
            }
        }
    }

    @Override
    public void finish2() {
        // Posts MenuItemsUpdater to the UI thread, so callers on other threads can use it.
        runOnUiThread(new MenuItemsUpdater(this));
    }

    @Override
    public void evaluateScript(String scriptText) {
        // Runs the script in the current page through a javascript: URL.
        contentFragment.webView.loadUrl("javascript:" + scriptText);
    }

    @SuppressLint("InflateParams")
    public void setupActionBarView() {
        // Replaces the action bar's contents with a custom view holding the back and forward
        // buttons and a title, and applies pendingTitle.
        actionBar = this.getActionBar();
        final LayoutInflater inflater = getLayoutInflater();
        final View customNav = inflater.inflate(R.layout.book_webview_actions, null);

        backButton = (ImageButton) customNav.findViewById(R.id.action_book_back);
        forwardButton = (ImageButton) customNav.findViewById(R.id.action_book_forward);
        titleView = (TextView) customNav.findViewById(R.id.action_book_title);
        actionBar.setCustomView(customNav);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM );
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(pendingTitle);

        // make the platform action bar title text white
        int actionBarTitleId = this.getResources().getIdentifier("action_bar_title", "id", "android");
        TextView title = (TextView) findViewById(actionBarTitleId);
        // The platform title view may not be found, so it is colored only when present.
        if (title != null) title.setTextColor(Color.WHITE);
    }

    public void loadFragment(String url) {
        final FragmentManager fragmentManager = getFragmentManager();

        // contentFragment points at the new fragment at once, although the committed transaction
        // is applied later.
        this.contentFragment = BookPageFragment.newInstance(url, this.indexAdapter, this.contentNavigator, navUrls, book );
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, this.contentFragment);
        fragmentTransaction.commit();
    }

    public void showPage(String url) {
        // Clears the pending title, then loads url into the current fragment's WebView.
        pendingTitle = "";
        this.onLinkClicked(contentFragment.webView, url);
    }

    public void finishWithError(String message) {
        final Intent intent = new Intent();

        if (message != null)
            intent.putExtra("error", message);
        // Ends with RESULT_CANCELED and, when given, the message in the "error" extra; onResume
        // uses this when no book is available or contents preparation throws.
        this.setResult(RESULT_CANCELED, intent);
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only reads the intent and inflates the layout; the book is chosen and built in onResume,
        // on every resume.
        super.onCreate(savedInstanceState);
        final Intent intent2 = this.getIntent();
        this.sourcePath = intent2.getStringExtra("source");
        this.helpString = intent2.getStringExtra("helpString");
        this.setContentView( R.layout.book_activity_main );
        contentsFragment = (BookContentsFragment) getFragmentManager().findFragmentById( R.id.navigation_drawer );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // if the nav drawer is open, hide action items related to the content view
        if ( ! contentsFragment.isDrawerOpen()) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.book_main, menu);

            // Kept in fields only when the drawer is closed; while it is open the drawer fragment
            // supplies its own menu.
            previousItem = menu.findItem(R.id.action_book_previous);
            nextItem = menu.findItem(R.id.action_book_next);
            parentItem = menu.findItem(R.id.action_book_parent);

            this.setupActionBarView();

            // The action bar exists only from here on, so a page that loaded earlier is replayed
            // through onPageLoaded now that the title and buttons can be set.
            if (pendingUrl != null) {
                this.onPageLoaded(pendingUrl);
                pendingUrl = null;
            }
            return true;
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            // Parent, previous and next follow the links in navUrls.navurl; a null link leaves the
            // page as it is.
            case R.id.action_book_parent:
                String parent = navUrls.navurl[0]; // parent
                if (parent != null)
                    navigate(parent);
                break;

            case R.id.action_book_previous:
                String previous = navUrls.navurl[1]; // previous
                if (previous != null)
                    navigate(previous);
                break;

            case R.id.action_book_next:
                String next = navUrls.navurl[2]; // next
                if (next != null)
                    navigate(next);
                break;

            case R.id.action_book_refresh:
                reloadCurrent();
                break;

            case android.R.id.home:
                // While the drawer is open, home closes the whole reader through showHtml(null);
                // otherwise the default handling applies.
                if (contentsFragment.isDrawerOpen()) {
                    this.showHtml(null);
                    break;
                }
                return super.onOptionsItemSelected(item);

            case R.id.action_book_back:
                this.action_book_back(null);
                break;

            case R.id.action_book_forward:
                this.action_book_forward(null);
                break;

            case R.id.action_settings:
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            Preferences prefs = new SharedPrefsStore(sharedPrefs);
            // onResume restores saved state only when this stored version is 3.
            prefs.putInt("version", 3);
            if (book != null) {
                blockUntilLoaded(false);
                // The anchor is cut off before saving, e.g. /b/p.html#eq is stored as /b/p.html.
                int hash = book.chapter.indexOf('#');
                if (hash != -1)
                    book.chapter = book.chapter.substring(0, hash);

                book.saveState(prefs);
            }
            prefs.save();
            // Generated expression images are removed on every pause.
            FileUtil.deleteMatching(imageCacheDir.getParentFile(), "exprimage.*");
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Immersive mode is reapplied each time resume completes.
        ImmersiveUi.apply( this );
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        Preferences prefs = new SharedPrefsStore(sharedPrefs);
        Book savedBook = null;
        if (prefs.getInt("version", 0) == 3)
            savedBook = Book.fromPreferences(prefs);

        // Without a source the saved book is used; with a source and a help string the saved book
        // is reused only if it matches that source; with a source alone a new book is built and
        // the source cleared.
        if (this.sourcePath == null) {
            book = savedBook;
        } else if (this.helpString != null) {
            book = savedBook;
            if (book == null || !book.matchesSource(this.sourcePath)) {
                book = new Book(this.sourcePath);
            }
        } else {
            book = new Book(this.sourcePath);
            this.sourcePath = null;
        }
        if (book == null) {
            this.finishWithError("no book source");
            return;
        }
        try {
            // If contents preparation throws, the book is dropped and the activity finishes with
            // the exception's message.
            final TreeNode tree = Book.prepareContents(book);

            this.indexAdapter = new ContentsAdapter(this, tree, new File(book.parentDir));
            this.imageCacheDir = new File(book.parentDir, "exprimage");
            this.imageCacheDir.mkdirs();
            if (helpString != null) {
                this.book.navigateTo(helpString);
                this.book.scrollOffset = 0;
            }
        } catch (Exception ex) {
            this.book = null;
            this.finishWithError(ex.getMessage());
            return;
        }

        // setUp needs the adapter and the bridge needs the image folder, so these follow contents
        // preparation.
        contentsFragment.setUp(R.id.navigation_drawer, ((DrawerLayout) findViewById(R.id.drawer_layout)), indexAdapter);
        contentNavigator = new BookWebViewClient(this);
        navUrls = new JsBridge(this, imageCacheDir);
        // Loads the current chapter into a new page fragment.
        this.reloadCurrent();
    }
}
