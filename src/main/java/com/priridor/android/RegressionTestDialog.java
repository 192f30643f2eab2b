/*
 * Builds and shows the regression test dialog. It is a non-cancelable window with an output text
 * area, a progress bar, a verbose checkbox, and Close and Run buttons. Tester output goes through
 * a UiThreadOutput, which posts each call to the UI thread, into a TextViewOutput that appends to
 * the text area. Run starts a RegressionTestThread through RunClickListener, and the thread makes
 * the dialog cancelable when it ends.
 */
package com.priridor.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cymero.expr.AlgebraRuleSuite;
import com.cymero.expr.RuleTester;
import com.priridor.lite.R;

public class RegressionTestDialog {
	Activity activity;
	
	Dialog dialog;
	
	TextViewOutput outputWriter;
	
	CheckBox verboseCheckBox;
	
	/**
	 * This initializer runs while outputWriter is still null; show replaces the tester with one
	 * bound to the text view.
	 */
	RuleTester runner = new AlgebraRuleSuite(new UiThreadOutput(this, outputWriter));
	
	ProgressBar progressBar;
	
	/**
	 * Picks the tester in RunClickListener: the regression.xml file suite when true, the algebra
	 * suite otherwise.
	 */
	boolean verbose;
	
	public RegressionTestDialog(Activity activity, boolean verbose) {
		this.activity = activity;
		this.verbose = verbose;		
	}

	@SuppressLint("InflateParams")
	public void show() {
		DialogBuilder builder = new DialogBuilder(activity);
		
		builder.setTitle("Regression Tests");
		
		View contentView = activity.getLayoutInflater().inflate(R.layout.dialog_regression, null);
		
		builder.setCustomView(contentView);
		
		builder.setCancelable(false);		
		
		builder.setNegativeButton("Close", new CloseListener(this));
		
		builder.setPositiveButton("Run", new NoOpClickListener(this));
		
		TextView testText = (TextView)contentView.findViewById(R.id.test_text);
		
		outputWriter = new TextViewOutput(this, testText);
		runner = new AlgebraRuleSuite(new UiThreadOutput(this, outputWriter));
		
		progressBar = (ProgressBar)contentView.findViewById(R.id.test_progress);
		
		verboseCheckBox = (CheckBox)contentView.findViewById(R.id.test_verbose);
		
		dialog = builder.build();
		
		dialog.show();		
		
		// Set after dialog.show so the button can be fetched, taking over the click handling given
		// at build time.
		builder.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new RunClickListener(this, builder));
	}
}
