/*
 * Drives the main screen with ACTION_VIEW and ACTION_SEND intents and checks the page, book or
 * licence it ends up with. serve writes one saved page into the app's cache and starts a loopback
 * HTTP server that answers each request path with the file of that name under served, and the
 * custom-scheme Uris reach it through host. AsyncTask work is routed to a paused executor, so open
 * has to drain it before idling the main looper. stop removes the stored book, the licence and the
 * enabled features, because these would otherwise carry over into later tests.
 */
package com.priridor.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.book.core.AppContext;
import com.book.core.Feature;
import com.book.core.Platform;
import com.priridor.lite.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Content the main screen opens from an ACTION_VIEW/ACTION_SEND intent: pages from file:// and
 * content:// Uris, and the custom schemes whose downloads come from a server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class ExternalContentTest {
	HttpServer server;
	/**
	 * Root of the served tree; a request for /pages/p.myron is answered from served/pages/p.myron.
	 */
	File served;
	String host;
	/**
	 * Holds the queued download tasks instead of running them at once; open runs them all with
	 * runAll, at a point the test controls.
	 */
	PausedExecutorService background = new PausedExecutorService();
	ActivityController<ActivityAlgebra> screen;
	ActivityAlgebra main;

	@Before
	public void serve() throws Exception {
		served = new File(RuntimeEnvironment.getApplication().getCacheDir(), "served");
		new File(served, "pages").mkdirs();
		// A version 3 page whose active expression is x+1 and which keeps one other expression,
		// y=2, so every open of it is expected to show "x+1, y=2".
		Files.writeString(new File(served, "pages/p.myron").toPath(),
				"<docroot>\n  <version>3</version>\n  <active>x+1</active>\n  <others>1</others>\n  <other0>y=2</other0>\n</docroot>\n");
		// Port 0 lets the system choose a free port, which is read back once the server has
		// started.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The request path is resolved against served, so the Uri's path is also the file's
			// path below served.
			byte[] body = Files.readAllBytes(new File(served, exchange.getRequestURI().getPath()).toPath());
			// The length is known before the body is written, so the response is sent with that
			// fixed length.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		host = "127.0.0.1:" + server.getAddress().getPort();
		// Every AsyncTask the activities in this test start runs on background from now on and
		// waits until open drains it.
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	@After
	public void stop() {
		server.stop(0);
		// the stored book and licence would stay for later tests, which share the first test's Platform
		new File(Platform.getInstance().getBooksDir(), "guide.mbk").delete();
		new File(Platform.getInstance().getFilesDir(), "user.license").delete();
		AppContext.getInstance().setEnabledFeatures(new HashSet());
	}

	/** Starts the main screen with an intent for uri (null: the user comes back to it) and runs its download to the end; gives the expressions shown. */
	String open(String action, String uri) {
		// A null uri keeps the same activity and only pauses and resumes it, as when the user
		// comes back; otherwise a new activity is built and set up with the intent.
		if (uri == null) screen.pause().resume();
		else main = (screen = Robolectric.buildActivity(ActivityAlgebra.class, new Intent(action, Uri.parse(uri)))).setup().get();
		// The queued download runs first, and idling the main looper afterwards delivers what it
		// posted back; reading the screen before both steps would show the page still unloaded.
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		String shown = main.headerView.getText().toString();
		// Each saved expression is appended after the header text with ", ", so the served page
		// gives "x+1, y=2".
		for (Object o : main.algebraView.getOtherModels()) shown += ", " + ((com.cymero.expr.SavedRule) o).rule;
		return shown;
	}

	@Test
	public void fileUriRestoresThePage() {
		assertEquals("x+1, y=2", open(Intent.ACTION_VIEW, Uri.fromFile(new File(served, "pages/p.myron")).toString()));
	}

	@Test
	public void aPageFromOutsideIsOpenedOnceNotOnEveryReturn() {
		open(Intent.ACTION_VIEW, Uri.fromFile(new File(served, "pages/p.myron")).toString());
		main.inputField.setText("z");
		main.findViewById(R.id.btnAdd).performClick();
		// Adding z makes x+1 a saved expression after y=2; if the return reloaded the page from
		// the old intent, the result would again read "x+1, y=2" rather than "z, y=2, x+1".
		assertEquals("z, y=2, x+1", open(null, null));
	}

	@Test
	public void contentUriRestoresThePage() throws Exception {
		Uri page = Uri.parse("content://com.example.mail/attachment/p.myron");
		// The shadow content resolver answers this content Uri with the page file's bytes, the way
		// a mail app would hand out an attachment.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(page, new FileInputStream(new File(served, "pages/p.myron")));
		assertEquals("x+1, y=2", open(Intent.ACTION_SEND, page.toString()));
	}

	@Test
	public void myronSchemeDownloadsThePage() {
		assertEquals("x+1, y=2", open(Intent.ACTION_VIEW, "com.priridor.myron://" + host + "/pages/p.myron"));
	}

	@Test
	public void mbkSchemeDownloadsTheBookAndOpensTheChooser() throws Exception {
		AppContext.getInstance().setEnabledFeatures(new HashSet(Arrays.asList(Feature.books)));
		// Six arbitrary bytes, compared byte for byte with the stored copy after the download.
		Files.write(new File(served, "guide.mbk").toPath(), new byte[] {'P', 'K', 3, 4, 0, 1});
		open(Intent.ACTION_VIEW, "com.priridor.mbk://" + host + "/guide.mbk");
		assertArrayEquals(new byte[] {'P', 'K', 3, 4, 0, 1}, Files.readAllBytes(new File(Platform.getInstance().getBooksDir(), "guide.mbk").toPath()));
		Dialog chooser = ShadowDialog.getLatestDialog();
		assertEquals("Select a book to open", ((TextView) chooser.findViewById(R.id.dialog_builder_title)).getText().toString());
		ListView books = chooser.findViewById(R.id.dialog_builder_list);
		String listed = "";
		for (int k = 0; k < books.getAdapter().getCount(); k++) listed += books.getAdapter().getItem(k) + " ";
		// Each listed name is followed by a space, and putting a space in front of the list makes
		// " guide.mbk " match only a complete entry, never the tail of a longer name.
		assertTrue(listed, listed.contains("MyronGuide.mbk ") && (" " + listed).contains(" guide.mbk "));
	}

	@Test
	public void licenseSchemeStoresTheLicenceWhichStillDoesNotValidate() throws Exception {
		Files.writeString(new File(served, "user.license").toPath(), "licensee=Test");
		open(Intent.ACTION_VIEW, "com.priridor.license://" + host + "/user.license");
		// The licence text is stored exactly as served, even though the dialog that follows
		// reports it as invalid.
		assertEquals("licensee=Test", Files.readString(new File(Platform.getInstance().getFilesDir(), "user.license").toPath()));
		assertEquals("Invalid license", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_builder_message)).getText().toString());
	}
}
