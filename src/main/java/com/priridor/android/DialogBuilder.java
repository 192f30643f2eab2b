/*
 * Builds a themed, title-less Dialog from a custom layout and shows only the parts that were set:
 * title, message, custom view, item list, and up to three buttons. The setters only store values;
 * build reads them once, so every setter must be called before build, and later changes need
 * another build. Each button click goes through ButtonClickListener2 and each list click through
 * ItemClickListener; both call the stored DialogClickListener and then dismiss the dialog. The
 * width setting is static and shared by every builder.
 */
package com.priridor.android;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.priridor.lite.R;

public class DialogBuilder {
	/**
	 * Set by build and read by the listeners and getButton. It stays null until build runs and is
	 * replaced by a new Dialog on each build.
	 */
	public Dialog dialog;
	private boolean cancelable = true;
	/**
	 * Screen-based sizes, set through setDimensions and shared by all instances.
	 */
	private static int dialogWidth;
	private static int dialogHeight;
	private static float textScale;
	private Context context;
	private View customView;
	private String message;
	private String[] items;
	private String title;
	DialogClickListener itemListener;
	DialogClickListener dismissListener;
	private ButtonInfo positiveButton;
	private ButtonInfo negativeButton;
	private ButtonInfo neutralButton;
	private LinearLayout contentLayout;

	public DialogBuilder(Context mContext) {
		this.context = mContext;
	}


	public static void setDimensions(int width, int height, float scale) {
		dialogWidth = width;
		dialogHeight = height;
		textScale = scale;
	}

	/**
	 * A button without stored info is removed from the layout with GONE, so a dialog with only a
	 * negative button shows just that one.
	 */
	private void setupButton(int id, final ButtonInfo bInfo) {
		Button ok = (Button) dialog.findViewById(id);
		if (bInfo != null) {
			ok.setText(bInfo.text);
			ok.setOnClickListener(new ButtonClickListener2(this, dialog, bInfo.listener));
		} else {
			ok.setVisibility(View.GONE);
		}
	}

	// Recursively applies the dialog text color and size to all text views
	private void applyTextStyle(View v) {
		// Groups are checked first so that nested layouts are walked. An EditText is also a
		// TextView, so it gets the same color and the fixed 18dip size.
		if ((v instanceof ViewGroup)) {
			ViewGroup g = (ViewGroup) v;
			int childCount = g.getChildCount();
			for (int i = 0; i < childCount; i++) {
				applyTextStyle(g.getChildAt(i));
			}
		} else if ((v instanceof TextView)) {
			TextView t = (TextView) v;
			t.setTextColor(this.context.getResources().getColor(R.color.dialog_text));
			t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0F);
		}
	}

	public Dialog build() {
		this.dialog = new Dialog(this.context);
		// Must come before setContentView, because Android only accepts window feature requests
		// before the content is set.
		this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = this.dialog.getWindow().getLayoutInflater();
		View dialogLayout = inflater.inflate(R.layout.dialog_builder, null);
		// The minimum width is the screen width less 20, capped at 500; for example a width of 480
		// gives 460 and a width of 1080 gives 500.
		dialogLayout.setMinimumWidth(Math.min(500, dialogWidth - 20));
		this.dialog.setContentView(dialogLayout);
		this.dialog.setCancelable(this.cancelable);
		if (this.dismissListener != null) {
			// The dismiss wrapper reads dismissListener when the dialog closes, including a cancel
			// by back press while cancelable.
			this.dialog.setOnDismissListener(new DialogDismissListener(this));
		}
		TextView titleText = (TextView) this.dialog.findViewById(R.id.dialog_builder_title);
		if (this.title != null) {
			titleText.setText(this.title);
		} else {
			titleText.setVisibility(View.GONE);
		}
		this.contentLayout = (LinearLayout) this.dialog.findViewById(R.id.dialog_builder_content);

		TextView messageView = (TextView) this.dialog.findViewById(R.id.dialog_builder_message);

		ListView itemsView = (ListView) this.dialog.findViewById(R.id.dialog_builder_list);
		if (this.message != null) {
			messageView.setText(this.message);
		} else {
			messageView.setVisibility(View.GONE);
		}
		if (this.customView != null) {
			// Styling runs after the view is added and affects only the custom view, not the title
			// or the message.
			this.contentLayout.addView(this.customView);
			applyTextStyle(this.customView);
		} else {
			this.contentLayout.setVisibility(View.GONE);
		}
		if (this.items != null) {
			itemsView.setAdapter(new ArrayAdapter<String>(this.context, R.layout.dialog_builder_item, this.items));
			if (this.itemListener != null) {
				// ItemClickListener reports the clicked index into items and then dismisses the
				// dialog.
				itemsView.setOnItemClickListener(new ItemClickListener(this));
			}
		} else {
			itemsView.setVisibility(View.GONE);
		}
		setupButton(R.id.dialog_builder_positive, this.positiveButton);
		setupButton(R.id.dialog_builder_neutral, this.neutralButton);
		setupButton(R.id.dialog_builder_negative, this.negativeButton);
		return this.dialog;
	}

	/**
	 * Maps the DialogInterface button codes to this layout's buttons. Returns null before build,
	 * or for any other code.
	 */
	public Button getButton(int whichButton) {
		if (this.dialog != null) {
			switch (whichButton) {
			case DialogInterface.BUTTON_POSITIVE:
				return (Button) this.dialog.findViewById(R.id.dialog_builder_positive);
			case DialogInterface.BUTTON_NEUTRAL:
				return (Button) this.dialog.findViewById(R.id.dialog_builder_neutral);
			case DialogInterface.BUTTON_NEGATIVE:
				return (Button) this.dialog.findViewById(R.id.dialog_builder_negative);
			default:
			}
		}
		return null;
	}

	public void setCustomView(View v) {
		this.customView = v;
	}

	public void setDismissListener(DialogClickListener listener) {
		this.dismissListener = listener;
	}

	public void setPositiveButton(CharSequence text, DialogClickListener listener) {
		this.positiveButton = new ButtonInfo(this, text, listener);
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	public void setItems(String[] items, DialogClickListener listener) {
		this.items = items;
		this.itemListener = listener;
	}

	/**
	 * Builds only if not yet built, so calling build and then show shows the same dialog.
	 */
	public void show() {
		if (this.dialog == null) {
			build();
		}
		this.dialog.show();
	}

	public void setNegativeButton(CharSequence text, DialogClickListener listener) {
		this.negativeButton = new ButtonInfo(this, text, listener);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setNeutralButton(CharSequence text, DialogClickListener listener) {
		this.neutralButton = new ButtonInfo(this, text, listener);
	}
}
