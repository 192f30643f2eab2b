/*
 * Fragment that hosts the WebView showing one book page or section. newInstance stores the URL,
 * the WebView client and the JavaScript bridge, and marks the fragment as page mode with
 * sectionIndex -1 and an empty anchor. onCreateView inflates the layout, enables JavaScript,
 * attaches the client and bridge, and then asks the hosting BookReaderActivity to show either the
 * section by index and anchor or the page at url.
 */
package com.priridor.bookreaderv2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.book.core.Book;
import com.cymero.expr.HtmlExprRenderer;
import com.priridor.android.BookWebViewClient;
import com.priridor.lite.R;

public class BookPageFragment extends Fragment {

  private ContentsAdapter listener;
  private String url;
  private String anchor;
  // -1 means the page at url is shown instead of a section
  private int sectionIndex;
  public WebView webView;
  private BookWebViewClient webViewClient;
  private HtmlExprRenderer jsInterface;

  /**
   * Leaves listener null, so onCreateView only inflates the layout and webView stays null.
   */
  public BookPageFragment() {

  }

  public BookPageFragment(ContentsAdapter listener) {
    this.listener = listener;
  }

  public static BookPageFragment newInstance(String url,
      ContentsAdapter listener, BookWebViewClient webViewClient, HtmlExprRenderer jsInterface, Book book) {
    BookPageFragment fragment = new BookPageFragment(listener);
    fragment.url = url;
    fragment.webViewClient = webViewClient;
    fragment.jsInterface = jsInterface;
    fragment.sectionIndex = -1;
    fragment.anchor = "";
    return fragment;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
  }

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView =
        inflater.inflate(R.layout.book_fragment_webview, container, false);
    if (listener != null) {
      webView = (WebView) rootView.findViewById(R.id.section_webview);
      WebSettings settings = webView.getSettings();
      settings.setJavaScriptEnabled(true);
      webView.setWebViewClient(webViewClient);
      // Scripts in loaded pages reach jsInterface through the global name "jclient".
      webView.addJavascriptInterface(jsInterface, "jclient");
      // The cast needs the host to be a BookReaderActivity, or a ClassCastException is thrown;
      // sectionIndex -1, as set by newInstance, takes the showPage(url) branch.
      if (sectionIndex != -1) {
        ((BookReaderActivity) getActivity()).showSection(sectionIndex,
            anchor);
      } else {
        ((BookReaderActivity) getActivity()).showPage(url);
      }
    }

    return rootView;
  }
}
