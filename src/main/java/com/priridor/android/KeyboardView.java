/*
 * A keyboard view that paints extra white labels over two optional keys after the normal keyboard
 * has drawn. keyA gets a large "A" with a smaller "i" low at its right. keyB gets a large "X" with
 * a smaller "y" raised at its right. setKeyboard creates the label paint, so it must run before
 * either key is set.
 */
package com.priridor.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.inputmethodservice.Keyboard;
import android.util.AttributeSet;

public class KeyboardView extends android.inputmethodservice.KeyboardView {
	public Keyboard.Key keyA;
	public Keyboard.Key keyB;
	private Paint labelPaint;

	public KeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public KeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		if (!isInEditMode()) {
	        super.onDraw(canvas);
	        if (keyA != null) {
	        	// The main label is half the key height less 4 pixels, and the small letter is
	        	// two-thirds of that. For example, a key 84 pixels high gives 40 and 26.
	        	int fontSize = (keyA.height - 4) / 2;
	        	labelPaint.setTextSize(fontSize);
	        	Keyboard.Key key = keyA;
	            canvas.drawText("A", key.x + key.width / 4,
	                    key.y + key.height * 3 / 4, labelPaint);
	            labelPaint.setTextSize(fontSize * 2 / 3);
	            // At 7/8 of the key height, "i" sits below the 3/4 baseline of "A".
	            canvas.drawText("i", key.x + key.width / 2 + 2,
	                    key.y + key.height * 7 / 8, labelPaint);
	        }
	        if (keyB != null) {
	        	int fontSize = (keyB.height - 4) / 2;
	        	labelPaint.setTextSize(fontSize);
	        	Keyboard.Key key = keyB;
	            canvas.drawText("X", key.x + key.width / 4,
	                    key.y + key.height * 3 / 4, labelPaint);
	            labelPaint.setTextSize(fontSize * 2 / 3);
	            // At 2/4 of the key height, "y" sits above the "X" baseline and reads as raised.
	            canvas.drawText("y", key.x + key.width / 2 + 2,
	                    key.y + key.height * 2 / 4, labelPaint);
	        }
		}
	}

	@Override
	public void setKeyboard(Keyboard k) {
		super.setKeyboard(k);
        labelPaint = new Paint();
        labelPaint.setColor(Color.WHITE);
	}

	@Override
	public void setVisibility(int visibility) {
        super.setVisibility(visibility);
	}
}
