/*
 * Touch handler for an EditTextEx. In help mode it notifies the text listeners and consumes the
 * touch; otherwise a finger lift over the right-hand compound drawable empties the text and
 * refreshes the clear icon.
 */
package com.priridor.android;

import android.view.MotionEvent;
import android.view.View;

class ClearButtonTouchListener implements View.OnTouchListener {
	final EditTextEx editText;
	
	ClearButtonTouchListener(EditTextEx view) {
		this.editText = view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		EditTextEx view = editText;
		
		if (editText.helpMode == true) {
			editText.textListeners.notifyListeners(editText); 
			
			return true;
		} else if (view.getCompoundDrawables()[2] == null) {
	        return false;
	    } else if (event.getAction() != MotionEvent.ACTION_UP) {
	        return false;
	    }

	    // a touch on the right-hand drawable clears the text
	    if (event.getX() > view.getWidth() - view.getPaddingRight() - editText.clearIcon.getIntrinsicWidth()) {
	        view.setText("");
	        
	        editText.updateClearIcon();
	    }
	    
	    // Returning false leaves normal touch handling to the view.
	    return false;
	}
}
