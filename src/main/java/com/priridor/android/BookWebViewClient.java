package com.priridor.android;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.book.core.Platform;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class BookWebViewClient extends WebViewClient {

	private BookView view;
	private String anchor;

	public BookWebViewClient(BookView view) {
		this.view = view;
	}

	private String readStream(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(in));
		StringBuilder builder = new StringBuilder();
		
		String line;
		// readLine strips line terminators, so the lines are concatenated with no separator
		// between them.
		while ((line = reader.readLine()) != null) {
			builder.append(line);
		}
		reader.close();
		
		return builder.toString();
	}

	@Override
	public void onPageFinished(WebView view2, String url) {
		try {
			// Any failure here, including a missing asset, is shown to the user through showError
			// with the exception message.
			InputStream in = Platform.getInstance().openAsset("scripts/book.js");
			String script = readStream(in);
			view.evaluateScript(script);
			// A URL such as page.html#eq3 gives anchor "#eq3"; the script sets location.hash to
			// that value, enables scrolling and sets the zoom to 0.
			if (anchor != null) {
				view.evaluateScript("location.hash = \""+anchor+"\";");
				view.setScrollEnabled(true);
				view.setZoom(0);
			} else {
				view.evaluateScript("setScroll();");
			}
			view.onPageLoaded(url);
		} catch (Exception e) {
			view.showError("Problem", e.getMessage());
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		
		int index = url.indexOf('#');
		if (index != -1) {
			// The anchor keeps its leading '#'. The stripped URL is passed only to the superclass.
			anchor = url.substring(index);
			url = url.substring(0, index);
		} else {
			anchor = null;
		}
		
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view2, String url) {
		boolean result = false;
		// Returning true tells the WebView not to load the URL itself; other schemes return false
		// and load normally.
		if (url.startsWith("file://")) {
			view.onLinkClicked(view2, url);
			result = true;
		}
		return result;
	}

}
