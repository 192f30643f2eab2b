/*
 * Asks the user for a variable name to turn an expression into an equation, using an on-screen
 * algebra keyboard bound to the text field. showConvertDialog builds the view and stores the field
 * and the all checkbox, which convertAndApply later reads, so showConvertDialog must run first.
 * convertAndApply parses the text and hands a variable to the callback. Any other result, or a
 * parse error, shows an alert whose retry action reopens the dialog.
 */
package com.priridor.android;

import android.app.Activity;
import android.app.Dialog;
import android.inputmethodservice.Keyboard;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.c.a.expr.Expr;
import com.c.a.expr.Variable;
import com.cymero.expr.EvalException;
import com.cymero.expr.MathParser;
import com.priridor.lite.R;

public class ConvertDialog {
	private Activity activity;
	private EquationCallback callback;
	private CheckBox allCheckBox;
	private EditText equationField;

	public ConvertDialog(Activity activity, EquationCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	final void convertAndApply() {
		MathParser parser = new MathParser();
		String input = this.equationField.getText().toString();
		try {
			Expr expr = parser.parseStrict(input);
			// parseStrict can throw EvalException without declaring it
			if (false) throw (EvalException) null;
			// A result that parses but is not a single variable, such as x+1, reopens with an
			// empty field. A variable is passed on with the negated checkbox, so a checked all box
			// gives false as the second argument.
			if (!(expr instanceof Variable)) {
				AlertDialogs.showDialog(this.activity, "error", expr.toString() + " must be a variable",
						new ConvertRetryRunnable(this, ""));
			} else
				this.callback.onEquationSelected(expr, !this.allCheckBox.isChecked());
		} catch (EvalException e) {
			AlertDialogs.showDialog(this.activity, "Error", e.getMessage(),
					new ConvertRetryRunnable(this, input));
		}
	}

	public void showConvertDialog(String eq) {
		DialogBuilder builder = new DialogBuilder(activity);
		builder.setTitle("Convert expression to equation");
		LayoutInflater inflater = activity.getLayoutInflater();
		View customView = inflater.inflate(R.layout.dialog_convert, null);
		
		equationField = (EditText) customView.findViewById(R.id.eqEdit);
		equationField.setText(eq);
		Keyboard k = new Keyboard(activity, R.layout.keyboard_algebra_48);
		
		KeyboardView keyboardView = (KeyboardView)customView.findViewById(R.id.keyboardView);
		
		KeyboardBinder binder = new KeyboardBinder(keyboardView, k, equationField);
		
		builder.setCustomView(customView);
		builder.setPositiveButton("Apply", new ConvertApplyListener(this));
		builder.setNegativeButton("Cancel", new ConvertCancelListener(this));
		allCheckBox = (CheckBox) customView.findViewById(R.id.eqAll);
		Dialog dlg = builder.build();
		// The submit listener needs the built dialog, so it is attached only after build; it
		// dismisses first and then converts.
		binder.setSubmitListener(new ConvertEnterListener(this, dlg));
		dlg.show();
	}
}
