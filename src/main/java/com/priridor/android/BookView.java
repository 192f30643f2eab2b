/*
 * Callbacks that a page-hosting view implements so BookWebViewClient can run scripts, report
 * errors, and hand off link clicks and page loads.
 */
package com.priridor.android;

import android.webkit.WebView;

public interface BookView {

	void setScrollEnabled(boolean b);

	void evaluateScript(String script);

	void showError(String title, String message);

	void onLinkClicked(WebView view, String url);

	void onPageLoaded(String url);

	void setZoom(float zoom);

}
