/*
 * Lists either transformation or substitution rules, chosen by the launching intent's "rules"
 * extra: "transforms" picks transformations, and any other value picks substitutions. Every rule
 * is unlocked before the list is attached. The user checks rules, and sharing returns the checked
 * ones to the caller as a String array under "rules" with result code resultRules. onPause saves
 * the matching rules singleton each time the activity leaves the foreground.
 */
package com.priridor.android;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.cymero.expr.SubstitutionRules;
import com.cymero.expr.TransformationRules;
import com.book.algebra.platform.ImmersiveUi;
import com.priridor.lite.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class ActivityRules extends Activity {

	/**
	 * Request code for starting this activity; resultRules is the result code that shareRules
	 * sets.
	 */
	public static int requestCode = 3822;
	public static int resultRules = 15392174;
	
	private ListView rulesList;
	private RulesListAdapter rulesAdapter;
	private String title;
	
	private void shareRules() {
		
		// Copied into an array because the extra is put as String[]; with nothing checked the
		// caller receives an empty array.
		ArrayList<String> lockedRules = rulesAdapter.getCheckedRules();
		
		String[] ruleData = new String[lockedRules.size()];
		lockedRules.toArray(ruleData);
		
		Intent resultIntent = new Intent();
		resultIntent.putExtra("rules", ruleData);
		setResult(resultRules, resultIntent);
		
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rules);
		rulesList = (ListView)findViewById(R.id.rules_list);
		
		// The "rules" extra must be present, since equals is called on it directly.
		String which = getIntent().getStringExtra("rules");
		if(which.equals("transforms")) {
			title = "Transformations";
			rulesAdapter = new RuleAdapter(this, R.layout.item_transforms, TransformationRules.getInstance().getTransforms());
		} else {
			title = "Substitutions";
			rulesAdapter = new SubstitutionAdapter(this, R.layout.item_substitutions, SubstitutionRules.getInstance().getRules());
		}
		
		rulesAdapter.unlockAll();
		rulesList.setAdapter(rulesAdapter);		
		
	}




	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_rules, menu);
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);	
		actionBar.setTitle(title);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case R.id.action_sharerule:				
			shareRules();
			break;
		case R.id.action_checkallrules:
			// The toggle keeps its state in the menu item's checked flag, swaps the icon to match,
			// and applies that flag to every rule at once through setAllLocked before the list is
			// redrawn.
			item.setChecked(!item.isChecked());
			if(item.isChecked()) {
				item.setIcon(R.drawable.myron_checkbox_on);				
			} else {
				item.setIcon(R.drawable.ic_action_select_all);			
			}
			rulesAdapter.setAllLocked(item.isChecked());
			rulesAdapter.notifyDataSetChanged();
			break;
		case R.id.action_removerule:
			rulesAdapter.reloadRules();
			break;
		case android.R.id.home:
			// app icon in action bar clicked; go home
			onBackPressed();			
			// Home returns true directly; every other case, handled or not, falls through to
			// return false.
			return true;
		default:
			break;
		}
		return false;
	}	
	
	@Override
	protected void onPause() {		
		super.onPause();		
		
		String which = getIntent().getStringExtra("rules");		
		// An empty extra skips saving.
		if(which.isEmpty()) {
			return;
		}
		
		OutputStream out = null;
		ContextWrapper cw = new ContextWrapper(this);
		// The file is <which>.xml in the private data directory, e.g. transforms.xml for the
		// transformation list.
		File dataFile = new File(cw.getDir("data", Context.MODE_PRIVATE), which + ".xml");		
		
		try {
			out = new FileOutputStream(dataFile);
			// The singleton matching the extra is saved; any exception is ignored, and the stream
			// is closed in finally.
			if(which.equals("transforms")) {
				TransformationRules.getInstance().save();
			} else {
				SubstitutionRules.getInstance().save();
			}
		} catch(Exception e) {
			
		} finally {
			try {
				if(out != null) {
					out.close();
				}
			} catch(IOException e) {
				
			}
		}		
	}	

	
	@Override
	protected void onPostResume () {
		super.onPostResume();
		ImmersiveUi.enableLowProfile(this);
	}		
	
}
