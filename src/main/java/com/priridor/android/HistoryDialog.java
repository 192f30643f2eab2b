/*
 * Full-screen dialog that lists history entries with checkboxes, plus an action bar whose menu
 * items report all, check all, or delete the checked entries. The constructor unchecks every
 * entry; onCreate wires the list adapter and controls, and onCreateOptionsMenu adds the action bar
 * items. The helper listeners read and change adapter, allChecked and clickListener directly.
 * Picking an entry sends its position to clickListener, while Add All sends -1; both close the
 * dialog.
 */
package com.priridor.android;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.priridor.lite.R;

public class HistoryDialog extends Dialog {
	private Activity activity;
	private com.book.core.HistoryList historyStore;
	private ListView listView;
	/**
	 * The state the Check all menu item applies next. It is flipped on each press, so the first
	 * press checks all entries.
	 */
	protected boolean allChecked = true;
	HistoryAdapter adapter;
	android.content.DialogInterface.OnClickListener clickListener;

	public HistoryDialog(Activity context, com.book.core.HistoryList historyStore2, android.content.DialogInterface.OnClickListener onClickListener) {
		super(context, android.R.style.Theme);
		this.activity = context;
		this.historyStore = historyStore2;
		this.clickListener = onClickListener;
		// Starts every entry unchecked, so earlier selections do not carry over into a new dialog.
		this.historyStore.setAllChecked(false);
	}

	// Makes the whole action bar home area dismiss the dialog
	private void setupHomeButton() {
		// When the home view exists, its parent or grandparent is wired, so an area larger than
		// the icon responds to taps. Without a home view, nothing is set.
		View v = findViewById(android.R.id.home);
		if (v != null) {
			HomeClickListener listener = new HomeClickListener(this);
			ViewParent p = v.getParent();
			if ((p instanceof FrameLayout)) {
				ViewGroup gp = (ViewGroup) p.getParent();
				if ((gp instanceof LinearLayout)) {
					((LinearLayout) gp).setOnClickListener(listener);
				} else {
					((FrameLayout) p).setOnClickListener(listener);
				}
			} else {
				v.setOnClickListener(listener);
			}
		}
	}

	HistoryDialog getHistoryDialog() {
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, because Android rejects window feature requests after the
		// content is set.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.dialog_history);
		this.adapter = new HistoryAdapter(activity, R.layout.item_history, this.historyStore);
		this.adapter.listener = new HistoryItemListener(this);
		this.listView = ((ListView) findViewById(R.id.historylist));
		this.listView.setAdapter(this.adapter);
		this.listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		((CheckBox) findViewById(R.id.historycheckall)).setOnCheckedChangeListener(new CheckAllListener(this));
		((ImageButton) findViewById(R.id.historydelete)).setOnClickListener(new DeleteClickListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ActionBar ab = getActionBar();
		// Without an action bar, the title, home button and menu items are all skipped.
		if (ab == null) {
			return super.onCreateOptionsMenu(menu);
		}
		ab.setDisplayShowTitleEnabled(true);
		ab.setTitle("History");
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(true);
		setupHomeButton();

		// Add All and Delete return true and so consume the click. Check all returns false, so its
		// click also reaches onOptionsItemSelected, which ignores it.
		MenuItem digitsItem = menu.add("Add All");
		digitsItem.setIcon(R.drawable.open_in_myron);
		digitsItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		digitsItem.setOnMenuItemClickListener(new AddAllMenuListener(this));
		MenuItem mi = menu.add("Check all");
		mi.setIcon(R.drawable.ic_action_select_all);
		mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		mi.setOnMenuItemClickListener(new CheckAllMenuListener(this));
		digitsItem = menu.add("Delete");
		digitsItem.setIcon(R.drawable.ic_action_delete);
		digitsItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
		digitsItem.setOnMenuItemClickListener(new DeleteMenuListener(this));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.dismiss();
			return true;
		}
		return false;
	}
}
