/*
 * Exposes HtmlExprRenderer's methods to page JavaScript. Each override only adds the
 * JavascriptInterface annotation, which Android requires before a WebView script can call a
 * method, and passes the call straight to the superclass. The constructor keeps the given view and
 * image directory and sets up an ImageExporter around a new CanvasRenderer.
 */
package com.priridor.android;

import android.webkit.JavascriptInterface;

import com.cymero.expr.ExprView;
import com.cymero.expr.HtmlExprRenderer;

import java.io.File;

public class JsBridge extends HtmlExprRenderer {

	public JsBridge(ExprView exprView, File imageDir) {
		super();
		this.view = exprView;
		this.imageDir = imageDir;
		// The bridge gets its own CanvasRenderer instance, so its paint state is independent of
		// other renderers.
		imageWriter = new ImageExporter(new CanvasRenderer());		
	}
	
	/**
	 * Exposing another superclass method to scripts needs the same override-and-annotate pattern;
	 * methods without the annotation cannot be called from JavaScript.
	 */
	@Override
	@JavascriptInterface
	public void anchorClick(String filename) {
		super.anchorClick(filename);
	}
	@Override
	@JavascriptInterface
	public String createAnchor(String filename) {
		return super.createAnchor(filename);
	}

	@Override
	@JavascriptInterface
	public String createImage(String anchor) {
		return super.createImage(anchor);
	}

	@Override
	@JavascriptInterface
	public void createNav(String name) {
		super.createNav(name);
	}

	@Override
	@JavascriptInterface
	public void displayExpr(String expr) {
		super.displayExpr(expr);
	}

	@Override
	@JavascriptInterface
	public void displayGroup(String group) {
		super.displayGroup(group);
	}

	@Override
	@JavascriptInterface
	public void done() {
		super.done();
	}

	@Override
	@JavascriptInterface
	public void log(String msg) {
		super.log(msg);
	}

	@Override
	@JavascriptInterface
	public String registerExpr(String id, String text) {
		return super.registerExpr(id, text);
	}

	@Override
	@JavascriptInterface
	public String registerExprGroup(String text) {
		return super.registerExprGroup(text);
	}

	@Override
	@JavascriptInterface
	public void setVerticalPosition(String name, String offset) {
		super.setVerticalPosition(name, offset);
	}

}
