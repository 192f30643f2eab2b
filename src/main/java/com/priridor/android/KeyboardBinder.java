/*
 * Drives a custom on-screen keyboard for EditText fields that are kept away from the system
 * keyboard. Key presses arrive in onKey and become text edits of the current target field.
 * onRelease cycles the opt and alt modifier keys through off, once and on. Those two states choose
 * which of four 24-entry label sets is written onto keys 148 to 171. They also choose which letter
 * case or alphabet fills the six letter keys 'u' to 'z', which page through 26 letters. loadKeys
 * must fill keysByCode before any refresh, and keys are relabelled in place.
 */
package com.priridor.android;

import android.content.res.Configuration;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.Keyboard.Key;
import android.os.Build;
import android.text.Editable;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public class KeyboardBinder implements View.OnKeyListener, android.inputmethodservice.KeyboardView.OnKeyboardActionListener {
	private KeyboardView          keyboardView;
	/**
	 * Enter hands the target field to submitListener, unless confirmListener is set and both opt
	 * and alt keys are lit.
	 */
	ClickListener                 submitListener;
	ClickListener confirmListener;
	VisibilityListener          visibilityListener;     
	/**
	 * The field that onKey and insertText edit. setEditVisible replaces it each time the keyboard
	 * is shown, and while it is null, key presses change no text.
	 */
	private EditText              targetField;    
    /**
     * These belong to this instance, and its most recent loadKeys call sets them.
     */
    private Key   optKey, altKey;
	/**
	 * Mirror the lit state of optKey and altKey; setOptState and setAltState keep the two in step.
	 */
	private KeyMode      optState     = KeyMode.off;
	private KeyMode      altState     = KeyMode.off;
	/**
	 * Maps each key's first code to its Key. put replaces an earlier entry with the same code, so
	 * the last such key wins.
	 */
	SparseArray          keysByCode   = new SparseArray();
	/**
	 * These arrays are static, so every instance shares them, and initLabels refills them on each
	 * construction and reload.
	 */
	private static final String[] lowerLetters = new String[26], upperLetters = new String[26],
                                  lowerGreek   = new String[26], upperGreek   = new String[26];
	/**
	 * First letter of the page shown on keys 'u' to 'z'. Paging keeps it at 'a', 'f', 'k', 'p' or
	 * 'u', and because it is static the page carries over between instances.
	 */
	private static int            letterBase   = 'u';
	/**
	 * Every label set has 24 entries, and entry i labels key code 148 + i.
	 */
	private String[]              digitLabels    = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
	                                                "\u2192", "=",  "\u212E", "-", "+", "\u22C5", "\u00F7", "\u03C0", "(", ")", "", "", ".", ","};
	private String[]              functionLabels = {"log", "ln",  "\u221A", "exp",    "cos", "cot", "csc", "sin", "tan", "sec", "\u222B", "\u2202", "\u0257", "\u00AC", "\u2228", "\u2227", "\u2295", "|", "\u00AB", "\u00BB", "^", "_", "\u00B0", "\u00A6"};
	private String[]              symbolLabels   = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
			                                        "\u2260", "}", "\u2211", "<", "\u2264", ">", "\u2265", "\u220F", "[", "]", "\u22C3", "{", "\u2208", "\u0288"};
	private String[]              inverseLabels  = {"log", "ln", "root", "if",   "arccos",  "arccot",  "arcsin", "arccsc", "arctan", "arcsec", "\u0268", "!", "\u2016", "\u222A", "\\", "\u2229", "\u00D7", "?", "{", "}", "^", "_", "#", "\u026A"};
	/**
	 * 147 + 24 = 171, the highest key code that gets relabelled.
	 */
	private final int             lastLabelIndex = 147 + digitLabels.length;  
	/** The label set and index whose entry is currently swapped with digit label 17. */
	private String[]              currentLabels = digitLabels;
	/**
	 * Starts on digit slot 17 itself, so the first restore in selectLabelSet swaps the slot with
	 * itself and changes nothing.
	 */
	private int                   labelIndex    = 17;
	int                           repeatDelay, repeatRate;	
	float         repeatFactor;

	/**
	 * Setup a keyboard to work together with an edit field.
	 */
	public KeyboardBinder(KeyboardView keyboardView, Keyboard keyboard) {
		this.keyboardView = keyboardView;				
		initLabels();
		// Must run before the refresh calls, which look up every code from 148 to 171 and 'u' to
		// 'z'; if any of those keys is missing, key.label throws.
		loadKeys(keyboard);
		keyboardView.setKeyboard(keyboard);
		keyboardView.setEnabled(true);
		keyboardView.setPreviewEnabled(true);
		keyboardView.setOnKeyListener(this);
		keyboardView.setOnKeyboardActionListener(this);
		// Both modifiers start off, so this shows the digit labels and the lower-case letters of
		// the current page.
		refreshSymbolKeys();
		refreshLetterKeys();
	}
	
	/**
	 * Setup a keyboard to work together with a given edit field.
	 */	
	public KeyboardBinder(KeyboardView keyboardView, Keyboard keyboard, EditText targetField) {
		this(keyboardView, keyboard);
		this.targetField = targetField;
		// The target is set first, so keys edit this field even before it gains focus.
		bindEditText(targetField);
	}
	
	/**
	 * Unlike the opt key, the alt key keeps its label; once and on both just light it. The
	 * refreshes then relabel every key that depends on the mode.
	 */
	private void setAltState(KeyMode state) {
		switch (state) {
		case off:
			altKey.on = false;
			break;
		case once:
			altKey.on = true;
			break;
		case on:
			altKey.on = true;
			break;
		}
		altState = state;
		refreshLetterKeys();
		refreshSymbolKeys();
		keyboardView.invalidateAllKeys();
	}
	private boolean isOperatorCode(int code) {
		// These operator codes lie inside the math range 158 to 165. onKey gives them swapSymbols
		// instead of selectLabelSet.
		return code >= 161 && code <= 164;
	}
	/**
	 * Record the keys in a key map so they can be looked up when the keyboard is invoked.
	 */
	private void loadKeys(Keyboard keyboard) {
		for (Key key : keyboard.getKeys())
			keysByCode.put(key.codes[0], key);
		optKey = (Key)keysByCode.get(-2);
		altKey = (Key)keysByCode.get(-5);
        // The view keeps these two keys only while the digit layout shows; see refreshSymbolKeys.
        keyboardView.keyA = (Key)keysByCode.get(169);
        keyboardView.keyB = (Key)keysByCode.get(168);
	}
	
	private void setOptState(KeyMode state) {
		switch (state) {
		case off:
			optKey.on = false;
			optKey.label = "opt";
			break;
		case once:
			optKey.on = true;
			optKey.label = "opt";
			break;
		case on:
			// Both once and on light the key, so the upper-case label is what tells locked-on
			// apart.
			optKey.label = "OPT";
			optKey.on = true;
		}
		optState = state;
		refreshLetterKeys();
		refreshSymbolKeys();
		keyboardView.invalidateAllKeys();
	}

	/**
	 * Determine if a key is a math symbol key.
	 */
	private boolean isMathCode(int code) {
		return code >= 158 && code <= 165;
	}

	private void initLabels() {
		// Fills entries 0 to 24, 'a' up to 'y'; entry 25 is set after the loop. Each Greek set
		// uses consecutive characters from its fixed starting code point.
		for (int i = 'a'; i < 'z'; i++) {
			lowerLetters[i - 'a'] = "" + (char)i;
			upperLetters[i - 'a'] = "" + (char)('A' + i - 'a');		
			lowerGreek[i - 'a'] = "" + (char)('\u03B1' + (i - 'a'));
			upperGreek[i - 'a'] = "" + (char)('\u0391' + (i - 'a'));
		}
		lowerLetters['z' - 'a'] = "z";
		upperLetters['z' - 'a'] = "Z";
		// The Greek sets get a space in the z slot.
		lowerGreek['z' - 'a'] = " ";
		upperGreek['z' - 'a'] = " ";		
		// In the upper Greek set, entry 17 (the r slot) is replaced by a fixed character.
		upperGreek['r' - 'a'] = "\u03A3";
	}
	/** 
	 * Swap the label of the pressed key into digit slot 17, first restoring the label swapped in before.
	 * Pressing the same key again only restores it.
	 */
	private void selectLabelSet(int keyCode) {
		// onKey only calls this for codes 158, 159, 160 and 165, which give slots 10, 11, 12 and
		// 17.
		int        newLabel      = keyCode - 148;
		String[]   newLabels     = optKey.on ? (altKey.on ? inverseLabels : functionLabels) : 
										       (altKey.on ? symbolLabels : digitLabels);
		// A swap is its own inverse, so repeating the previous swap restores both entries before
		// anything new is chosen.
		String     firstLabel    = currentLabels[labelIndex];		
		currentLabels[labelIndex] = digitLabels[17];
		digitLabels[17] = firstLabel;
		
		// Example: with opt once, key 160 swaps functionLabels[12] with digitLabels[17]. Pressing
		// 160 again in the same mode only undoes that swap, while any other choice undoes it and
		// then swaps anew. Once onKey turns the mode off, digit key 165 shows the label that was
		// swapped in.
		if (currentLabels != newLabels || labelIndex != newLabel) {
			currentLabels = newLabels;
			labelIndex    = newLabel;
			String label = currentLabels[labelIndex];
			currentLabels[labelIndex] = digitLabels[17];
			digitLabels[17] = label;
		}
	}
	
	private void swapSymbols() {
		// Entries 13 to 16 belong to operator keys 161 to 164. Calling this twice restores both
		// sets.
		for (int i = 13; i <= 16; i++) {
			final String label = digitLabels[i];
			digitLabels[i] = functionLabels[i];
			functionLabels[i] = label;
		}
	}
	private void nextLetterPage() {
		// Pages start at a, f, k, p and u, and 'u' wraps around to 'a'. Each page's last letter is
		// the next page's first, so the a page covers a to f.
		if (letterBase != 'u')
			letterBase += 5;
		else
			letterBase = 'a';		
		refreshLetterKeys();	
	}	
	private void previousLetterPage() {
		// Mirror of nextLetterPage: 'a' wraps back to 'u'.
		if (letterBase == 'a')
			letterBase = 'u';
		else
			letterBase -= 5;
		 refreshLetterKeys();	
	}	
	private void refreshLetterKeys() {
		// Both modifiers off gives lower case, alt alone upper case, opt alone the lower Greek
		// set, and both the upper Greek set.
		String[] labels = optState == KeyMode.off ? (altState == KeyMode.off ? lowerLetters : upperLetters) :
						                            (altState == KeyMode.off ? lowerGreek : upperGreek);
		for (int i = 'u'; i <= 'z'; i++) {
			Key key = (Key)this.keysByCode.get(i);
			// The index is letterBase - 'a' plus the key's offset from 'u'. On the 'p' page, key
			// 'w' reads entry 15 + 2 = 17.
			key.label = labels[letterBase + i - 'u' - 'a'];
		}
		keyboardView.invalidateAllKeys();
	}
	private void refreshSymbolKeys() {
		// Both modifiers off gives digits, alt alone symbols, opt alone functions, and both the
		// inverse set.
		String[] labels = optState == KeyMode.off ? (altState == KeyMode.off ? digitLabels : symbolLabels) :
            			                            (altState == KeyMode.off ? functionLabels : inverseLabels);
		
		// The view gets keyA and keyB only in the digit layout and loses them in every other
		// layout.
		if (optState == KeyMode.off && altState == KeyMode.off) {
		  keyboardView.keyA = (Key)keysByCode.get(169);			
		  keyboardView.keyB = (Key)keysByCode.get(168);						
		}
		else {
		  keyboardView.keyA = null;
		  keyboardView.keyB = null;
		}
		for (int i = 148; i <= lastLabelIndex; i++) {
			Key key = (Key)keysByCode.get(i);
			// Key code 148 + i takes entry i.
			key.label = labels[i - 148];
		}
	}
	public KeyboardView getKeyboardView() {
		return keyboardView;
	}
	public void setRepeatTiming(int delay, int rate, float factor) {
		repeatDelay = delay;
		repeatRate  = rate;
		repeatFactor = factor;
	}
	/**
	 * Switch the underlying key layout and reset the opt and alt keys to off.
	 */
	public void reloadKeyboard(Keyboard keyboard) {
		// Only the letter arrays are refilled. setOptState uses the new optKey, so loadKeys must
		// come first, and the two state resets then relabel and repaint the new keys.
		initLabels();
		loadKeys(keyboard);
		keyboardView.setKeyboard(keyboard);
		setOptState(KeyMode.off);
		setAltState(KeyMode.off);
	}
	/**
	 * All EditText fields should probably be bound to an instance of this class. This ensures that the soft keyboard will not 
	 * appear by default.
	 */
	public void bindEditText(EditText field) {
		// With no key listener, typed keys no longer edit the field; its text then changes through
		// this class's setText calls.
		field.setKeyListener(null);
		field.setTextIsSelectable(true);
		field.setInputType(0);
	    if (Build.VERSION.SDK_INT >= 11)
	    	field.setRawInputType(Configuration.KEYBOARD_NOKEYS);
		// From now on, focus changes and clicks show or hide the custom keyboard through
		// setEditVisible.
		field.setOnFocusChangeListener(new FocusListener(this)); 
		field.setOnClickListener(new ClickListener2(this));		
	}
	/**
	 * Toggle the keyboard for an EditText field. It is usually connected to one edit field by the {@link #bindEditText} 
	 * method, so the argument is usually the same for every call.
	 */
	public void setEditVisible(EditText field, boolean visible) {
		if (visible) {
			keyboardView.setVisibility(View.VISIBLE);
			// The listener hears about it after the view is already visible and before the target
			// changes.
			if (visible && visibilityListener != null)
				visibilityListener.onVisibilityChanged(field, true);
			// Every show retargets onKey to this field and clears both modifiers.
			targetField = field;
			setOptState(KeyMode.off);
			setAltState(KeyMode.off);
		}
		else
		 	keyboardView.setVisibility(View.INVISIBLE);
	}
	/**
	 * Set the listener notified by {@link #setEditVisible} when the keyboard is shown.
	 */
	public void setVisibilityListener(VisibilityListener listener) {
		visibilityListener = listener;
	}	
	public void setSubmitListener(ClickListener listener) {
		submitListener = listener;
	}

	/**
	 * Modify the text of the current target edit field.
	 */
	public void insertText(String text) {
       	int start, end;
  		
       	// Replaces the selection and puts the caret after the inserted text. For example, "abcd"
       	// with selection 1 to 3 and text "x" becomes "axd" with the caret at 2.
       	if (targetField != null) {
       		Editable editable =  targetField.getText();
       		String entry = editable.toString(),
       		       newEntry = entry.substring(0, start = targetField.getSelectionStart()) + text + 
       				          entry.substring(end = targetField.getSelectionEnd(), entry.length());
       		start = start += text.length();
       		end = start;
       		targetField.setText(newEntry);
       		targetField.setSelection(start, end);
       		targetField.setCursorVisible(true);
       	}
	}

	/**
	 * Specify a {@link ClickListener} that will be notified when Enter is pressed with opt and alt both on.
	 */
	public void setConfirmListener(ClickListener listener) {
		confirmListener = listener;
	}
	// All further code implements the key listener interfaces.
	// -----------------------------------------------------------------------------------------------
	@Override
	public void onKey(int primaryCode, int[] keyCodes) {	
		String text = null;
		
	   if (targetField != null) {
        int start = targetField.getSelectionStart(), 
    	    end   = targetField.getSelectionEnd(); 
        String entry = targetField.getText().toString();
	    // Enter hides the keyboard first and leaves the text unchanged. It then hands the field to
	    // exactly one listener: confirm, when that listener exists and both modifier keys are lit,
	    // otherwise submit if set.
	    if (primaryCode == 10) {
	    	setEditVisible(targetField, false);
	    	if (confirmListener != null && altKey.on && optKey.on)
	    		confirmListener.onSubmit(targetField);
	    	else if (submitListener != null)
	    		submitListener.onSubmit(targetField);
	    }
	    else {	   
		   // The page keys -3 and -4 reach the rewrite below with the text unchanged. Every other
		   // negative code returns without an edit; opt -2 and alt -5 are handled in onRelease.
		   Key key = (Key)keysByCode.get(primaryCode);	
	       // Backspace deletes the selection if there is one, otherwise the character before the
	       // caret. For example, "abc" with the caret at 3 becomes "ab" with the caret at 2; at
	       // caret 0 nothing changes.
	       if (primaryCode == 8) {  
		     if (end > start) {
			    String s = entry.substring(0, start);
			    s += entry.substring(end, entry.length()); 
			    entry = s;
			    end = start;
		     }
		     else if (start > 0) {
			    String s = entry.substring(0, start - 1);
			    s += entry.substring(start, entry.length()); 
			    entry = s;
			    start = (end = start - 1);
		     } 
	       }
	       else if (primaryCode == -3) 
				previousLetterPage();
			else if (primaryCode == -4) 
				nextLetterPage();
		   else if (primaryCode < 0)
		       return;
		   else {
			   // A one-shot modifier with math key 158 to 160 or 165 moves that key's label into
			   // digit slot 17. The text inserted still comes from the label already on the key,
			   // and the swap shows once the mode resets.
			   if ((optState == KeyMode.once || altState == KeyMode.once) && isMathCode(primaryCode) && !isOperatorCode(primaryCode))
				   selectLabelSet(primaryCode);
			   // Letter and relabelled keys insert their current label. One-shot modifiers then
			   // return to off, which relabels the keys.
			   if ((primaryCode >= 'u' && primaryCode <= 'z') || (primaryCode >= 148 && primaryCode <= lastLabelIndex)) {
				   text = key.label.toString();
				   if (altState == KeyMode.once)
					   setAltState(KeyMode.off);
				   if (optState == KeyMode.once) {
					   // In one-shot opt mode, an operator key also exchanges the four operator
					   // labels between the digit and function sets.
					   if (isOperatorCode(primaryCode))
						   swapSymbols();
					   setOptState(KeyMode.off);
				   }
				   // In the digit set, keys 168 and 169 have empty labels, so they insert "^" and
				   // "_" instead.
				   if (text.equals("")) {
					   if (primaryCode == 169) {
						   text = "_";
					   }
					   else if (primaryCode == 168) {
						   text = "^";
					   }
				   }
			   }
			   else if (optKey.on)
				   if (optState == KeyMode.once && key != altKey)
					   setOptState(KeyMode.off);	
			   // Fallback for any other code: codes 128 to 151 read functionLabels (128 gives
			   // "log"). Any other code inserts the character with that code, and code 0 inserts
			   // nothing.
			   if (text == null)
				   if (primaryCode >= 128 && primaryCode < 128 + functionLabels.length)
		           	   text = functionLabels[primaryCode - 128];			           	   
				   else
					   text = primaryCode > 0 ? (char)primaryCode + "" : "";
			  	// Labels longer than one character get a trailing space, so "sin" is inserted as
			  	// "sin ".
			  	if (text.length() > 1)
			  	   text += " ";
			  	entry = entry.substring(0, start) + text + entry.substring(end, entry.length());
			  	start += text.length();
			  	end = start;
		   }
		   targetField.setText(entry);
	       targetField.setSelection(start, end);
	       targetField.setCursorVisible(true);   	  			  
	    }
	  }
	}	
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		// Returning false leaves hardware key events to the view's normal handling.
		return false;
	}
	@Override
	public void onPress(int primaryCode) {
	}
	@Override
	public void onRelease(int primaryCode) {
		// Each release of opt (-2) or alt (-5) steps its mode from off to once to on and back to
		// off. onKey ends once after one key, while on lasts until the next release of the
		// modifier.
		if (primaryCode == -2) {
			if (optState == KeyMode.off)
				setOptState(KeyMode.once);
			else if (optState == KeyMode.once)
				setOptState(KeyMode.on);
			else if (optState == KeyMode.on)
				setOptState(KeyMode.off);
		}
		else if (primaryCode == -5) {
			if (altState == KeyMode.off)
				setAltState(KeyMode.once);
			else if (altState == KeyMode.once)
				setAltState(KeyMode.on);
			else if (altState == KeyMode.on)
				setAltState(KeyMode.off);
		}
	}
	@Override
	public void onText(CharSequence text) {
	}
	@Override
	public void swipeRight() {		
	}
	@Override
	public void swipeLeft() {		
	}
	@Override
	public void swipeDown() {		
	}
	@Override
	public void swipeUp() {		
	}
}
