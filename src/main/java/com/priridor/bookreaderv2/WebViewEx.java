/*
 * WebView subclass that adds no behavior and exposes the three standard constructors, so it can be
 * inflated from layouts or built in code.
 */
package com.priridor.bookreaderv2;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class WebViewEx extends WebView {
    public WebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewEx(Context context) {
        super(context);
    }

    public WebViewEx( Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
