/*
 * Persists one expression with its layout bounds and undo history in a Preferences store, under
 * the given key plus suffixed keys for anchor, width, ascent, descent and each undo step. load
 * rebuilds what save wrote, and returns null when the stored text fails to parse.
 */
package com.cymero.expr;

import com.book.core.Preferences;
import com.c.a.expr.Expr;

public class SavedRule {
	public Expr rule;
	public UndoLog undoLog;
	
	protected SavedRule() {
		this.rule = null;
		undoLog = new UndoLog();		
	}
	
	public SavedRule(Expr rule,UndoLog undoLog) {
		this.rule = rule;
		this.undoLog = undoLog;
	}
	
	public static SavedRule load(String key, Preferences prefs, MathParser mp) {
		String text = prefs.getString(key,"0");
		SavedRule rule = new SavedRule();
		try {
			// parseExpression can throw EvalException without declaring it
			if(false) throw (EvalException) null;
			rule.rule = mp.parseExpression(text);
		}
		catch(EvalException ex) { return null; }
		
		rule.rule.bounds.left = prefs.getInt(key + "_anchorx",50);
		rule.rule.bounds.baseline = prefs.getInt(key + "_anchory",100);
		rule.rule.bounds.width = prefs.getInt(key + "_width",0);
		rule.rule.bounds.above = prefs.getInt(key + "_ascent",0);			
		rule.rule.bounds.below = prefs.getInt(key + "_descent",0);
		
		// Entries are replayed through push, so consecutive identical texts collapse into one
		// step.
		int nundos = prefs.getInt(key + "_undos",0);
		for(int j = 0; j < nundos; j++) {
			String undo = prefs.getString(key + "_undo" + j,"0");
			String reason = prefs.getString(key + "_reason" + j,"");
			rule.undoLog.push(undo, reason);
		}
		
		return rule;
	}
	
	public void save(String key,Preferences appPrefs) {
		appPrefs.putString(key, rule.toString());
		appPrefs.putInt(key + "_anchorx",rule.bounds.left);
		appPrefs.putInt(key + "_anchory",rule.bounds.baseline);
		appPrefs.putInt(key + "_width",rule.bounds.width);
		appPrefs.putInt(key + "_ascent",rule.bounds.above);
		appPrefs.putInt(key + "_descent",rule.bounds.below);
		
		// Only steps up to the cursor are stored, so entries available for redo are dropped.
		appPrefs.putInt(key + "_undos",undoLog.position());			
		for(int j = 0; j < undoLog.position(); j++) {
			appPrefs.putString(key + "_undo" + j, undoLog.textAt(j));							
			appPrefs.putString(key + "_reason" + j,undoLog.reasonAt(j));
		}		
	}	
}
