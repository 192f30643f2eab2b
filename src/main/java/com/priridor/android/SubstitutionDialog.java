/*
 * Shows a list of expressions for the user to pick from and reports the choice. Run builds the
 * dialog with a Cancel button, a checkbox view, and either the items' text or a "None available"
 * message. Picking an item calls the result listener through ItemClickListener2. On dismissal,
 * ConfirmClickListener saves the editor model unless Cancel has already saved and set its
 * cancelled flag.
 */
package com.priridor.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.cymero.expr.EditorCommands;
import com.c.a.expr.Expr;
import com.book.core.ResultListener;
import com.priridor.lite.R;

import java.util.ArrayList;

public class SubstitutionDialog implements Runnable {
	/**
	 * Created anew on each run; CancelClickListener sets its cancelled flag to stop a second save.
	 */
	protected ConfirmClickListener confirmListener;
	
	private Dialog dialog;
	
	private CheckBox checkBox;
	
	private Activity activity;
	
	protected EditorCommands callback;
	
	/**
	 * Holds Expr objects, each shown through its toString.
	 */
	private ArrayList items;
	
	String title;
	
	ResultListener listener;

	public SubstitutionDialog(Activity activity, EditorCommands callback, ArrayList items, String title, ResultListener listener) {
		this.activity = activity;
		this.callback = callback;
		this.items = items;
		this.title = title;
		this.listener = listener;
	}	
	
	Activity getActivity() {
		return activity;
	}	
	
	/**
	 * Returns false before run has created the checkbox.
	 */
	public boolean isAllChecked() { 
		return checkBox != null && checkBox.isChecked(); 
	}
	
	@SuppressLint("InflateParams")
	public void run() {
		DialogBuilder builder = new DialogBuilder(getActivity());
		
		// The title is pluralised by appending s, so a title of Rule shows Rules.
		builder.setTitle(title + "s");
		
		builder.setNegativeButton("Cancel", new CancelClickListener(this));
		
		LayoutInflater inflater = getActivity().getLayoutInflater();
		
		View contentView = inflater.inflate(R.layout.dialog_subst_checkbox, null);
		
		checkBox = (CheckBox)contentView.findViewById(R.id.substAll);
		
		builder.setCustomView(contentView);
		
		confirmListener = new ConfirmClickListener(this);
		
		builder.setDismissListener(confirmListener);
		
		// An empty list shows a message instead of items, leaving only Cancel and the checkbox.
		if (items.size() > 0) {
			String[] itemArray = new String[items.size()];
			
			for (int i = 0; i < itemArray.length; i++) { 
				itemArray[i] = ((Expr)items.get(i)).toString(); 
			}
			
			builder.setItems(itemArray, new ItemClickListener2(this));
		} else {
			builder.setMessage("None available");
		}
		
		dialog = builder.build();
		
		dialog.show();
	}

}
