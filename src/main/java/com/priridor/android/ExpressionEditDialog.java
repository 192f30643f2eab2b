/*
 * Lets the user edit an expression in a text field driven by an on-screen keyboard, under a
 * caller-supplied prompt; the keyboard's layout resource is also given by the caller.
 * showEditDialog builds the view and keeps the field that applyExpression later reads, so
 * showEditDialog must be called first. applyExpression parses the text strictly and hands any
 * successful result to the callback. A parse error shows an alert whose retry reopens the editor
 * with the same text.
 */
package com.priridor.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.inputmethodservice.Keyboard;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.c.a.expr.Expr;
import com.cymero.expr.EvalException;
import com.cymero.expr.MathParser;
import com.priridor.lite.R;

public class ExpressionEditDialog {
	private Activity activity;
	private EquationConsumer callback;
	private EditText expressionField;
	private String prompt;
	/**
	 * Layout resource for the Keyboard, read each time showEditDialog builds a dialog.
	 */
	private int keyboardLayout;

	public ExpressionEditDialog(Activity activity, String prompt, EquationConsumer callback, int keyboardLayout) {
		this.activity = activity;
		this.callback = callback;
		this.prompt = prompt;
		this.keyboardLayout = keyboardLayout;
	}


	final void applyExpression() {
		MathParser parser = new MathParser();
		String input = expressionField.getText().toString();
		try {
			Expr expr = parser.parseStrict(input);
			// parseStrict can throw EvalException without declaring it
			if (false) throw (EvalException) null;
			this.callback.onResult(expr);
		} catch (EvalException e) {
			AlertDialogs.showDialog(activity, "Error", e.getMessage(), new ExpressionRetryRunnable(this, input));
		}
	}

	@SuppressLint("InflateParams")
	public void showEditDialog(String text) {
		DialogBuilder builder = new DialogBuilder(activity);
		builder.setTitle("Edit Expression");
		LayoutInflater inflater = activity.getLayoutInflater();
		View customView = inflater.inflate(R.layout.dialog_expredit, null);
		// Replaced on every show, so applyExpression reads the field of the latest dialog.
		this.expressionField = (EditText)customView.findViewById(R.id.expr_text);
		this.expressionField.setText(text);
		
		TextView promptView = (TextView) customView.findViewById(R.id.expr_prompt);
		promptView.setText(this.prompt);
		
		Keyboard k = new Keyboard(activity, keyboardLayout);
		KeyboardView keyboardView = (KeyboardView)customView.findViewById(R.id.keyboardView);
		KeyboardBinder binder = new KeyboardBinder(keyboardView, k, this.expressionField);
		
		builder.setCustomView(customView);
		
		builder.setPositiveButton("Apply", new ExpressionApplyListener(this));
		builder.setNegativeButton("Cancel", new ExpressionCancelListener(this));
		Dialog dlg = builder.build();
		// Attached after build, since the listener needs the dialog in order to close it before
		// applying.
		binder.setSubmitListener(new ExpressionEnterListener(this, dlg));
		dlg.show();
	}
}
