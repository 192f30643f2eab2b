/*
 * A text field that shows a clear icon at its end only while it holds text, and turns its
 * background light gray in help mode. Each constructor loads the icon before calling
 * setupListeners, because setupListeners sizes that icon and attaches a touch listener and a text
 * watcher that both receive this view.
 */
package com.priridor.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;

import com.book.core.Notifier;
import com.priridor.lite.R;

public class EditTextEx extends EditText {
    boolean helpMode;
    Drawable clearIcon;
    Notifier textListeners = new Notifier();

    public EditTextEx(Context context) {
        super(context);
        clearIcon = getResources().getDrawable(R.drawable.ic_action_remove);
        setupListeners();
    }

    public EditTextEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearIcon = getResources().getDrawable(R.drawable.ic_action_remove);
        setupListeners();
    }

    public EditTextEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clearIcon = getResources().getDrawable(R.drawable.ic_action_remove);
        setupListeners();
    }

    @SuppressLint("ClickableViewAccessibility")
    void setupListeners() {
        // The bounds must be set here because setCompoundDrawables draws each drawable at its own
        // bounds, and a freshly loaded drawable has none.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(),
                            clearIcon.getIntrinsicHeight());
        updateClearIcon();
        setOnTouchListener(new ClearButtonTouchListener(this));
        addTextChangedListener(new ClearButtonTextWatcher(this));
    }
    
    void updateClearIcon() {
        // Index 2 is the right-hand slot. The other three slots are passed back unchanged, so only
        // the clear icon is added or removed.
        Drawable[] compound = getCompoundDrawables();
        if (getText().toString().equals("")) {
            compound[2] = null;
        } else {
            compound[2] = clearIcon;
        }
        setCompoundDrawables(compound[0], compound[1], compound[2], compound[3]);
    }

	public void setHelpmode(boolean mode) {
		helpMode = mode;
		if(helpMode) {
			setBackgroundColor(Color.LTGRAY);
		}
		else{
			setBackgroundColor(Color.WHITE);
		}
	}
}
