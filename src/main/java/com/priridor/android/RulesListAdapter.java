/*
 * Abstract list adapter that draws rule rows from RowHolder objects that subclasses supply through
 * getRule; subclasses also set layoutId and fieldIds for the row layout. Text fields get the row's
 * label, expression views render it with a single shared renderer and Position, and image views
 * show a lock or unlock icon. Each row's checkbox is tagged with its RowHolder and feeds
 * RowCheckListener. The bulk methods walk every row to set or read its flag.
 */
package com.priridor.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.book.core.Position;
import com.priridor.lite.R;

import java.util.ArrayList;
import java.util.List;

abstract class RulesListAdapter extends ArrayAdapter {

	private Activity activity;
	private RowCheckListener checkListener;
	private Drawable defaultBackground;
	private CanvasRenderer mathContext;
	private Position evalContext;
	protected int layoutId;
	protected int[] fieldIds;
	
	public RulesListAdapter(Activity activity, int layoutId, List items) {
		super(activity, layoutId, items);
		checkListener = new RowCheckListener(this);
		this.activity = activity;
		// This runs in the base constructor, before any subclass constructor body, so if the items
		// list is non-empty, getRule is called while subclass fields are still unset.
		setAllLocked(false);
		mathContext = new CanvasRenderer();
		evalContext = new Position();
	}
	
	abstract RowHolder getRule(int index);
	abstract RowHolder getRule(int index, RowHolder row);
	public abstract void reloadRules();
	
	/**
	 * Sets the flag on every unlocked row; locked rows keep their flag.
	 */
	public void setAllLocked(boolean locked) {
		RowHolder viewHolder = null;
		for (int i = 0; i < getCount(); i++) {
			// Each call gets the holder returned by the previous one, with null the first time.
			viewHolder = getRule(i, viewHolder);
			if (viewHolder.isLocked() == false) viewHolder.setFlag(locked);
		}
	}
	
	/**
	 * Clears the flag on every row, locked rows included.
	 */
	public void unlockAll() {
		RowHolder viewHolder = null;
		for (int i = 0; i < getCount(); i++) {
			viewHolder = getRule(i, viewHolder);
			viewHolder.setFlag(false);
		}	
	}		
	
	/**
	 * Gathers toString of each flagged row in row order; the list is empty when no row is flagged.
	 */
	public ArrayList getCheckedRules() {
		ArrayList rules = new ArrayList();
		RowHolder viewHolder = null; 
		for (int i = 0; i < getCount(); i++) {
			viewHolder = getRule(i, viewHolder);
			if (viewHolder.isFlag()) rules.add(viewHolder.toString());
		}		
		return rules;
	}	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on each call and convertView is never used, so nothing carries
		// over from a recycled row.
		View view = inflater.inflate(layoutId, null);

		RowHolder viewHolder = getRule(position);
		viewHolder.reset();
		
		// Field i shows labelAt(i); an id missing from the layout gives null, which matches none
		// of the instanceof checks and is skipped.
		for (int i = 0; i < fieldIds.length; i++) {
			View field = view.findViewById(fieldIds[i]);
			if (field instanceof TextView) {
				TextView text = (TextView) field;
				text.setText(viewHolder.labelAt(i));
				if (viewHolder.isLocked()) text.setTextColor(Color.GRAY);				
				else text.setTextColor(Color.BLACK);
			} else if (field instanceof ExpressionView) {
				ExpressionView visualizer = (ExpressionView) field;
				// Every expression view shares this adapter's one renderer and evaluation context.
				visualizer.bindPainter(mathContext, evalContext);
				visualizer.setExpr(viewHolder.labelAt(i));
				visualizer.renderToPainter();
				ViewGroup.LayoutParams frame = visualizer.getLayoutParams();
				// The row is sized to the rendered expression's height.
				if (frame != null) frame.height = visualizer.getExprHeight();
			} else if (field instanceof ImageView) {
				ImageView image = (ImageView) field;
				if (viewHolder.isLocked()) 
					image.setImageResource(R.drawable.ic_content_lock);
				else image.setImageResource(R.drawable.ic_content_unlock);
			}
		}

		CheckBox mark = (CheckBox) view.findViewById(R.id.rulescheck);
		// The listener and tag are set before setChecked, so a state change here already reaches
		// RowCheckListener with this row's holder.
		mark.setOnCheckedChangeListener(checkListener);
		mark.setTag(viewHolder);
		mark.setChecked(viewHolder.isFlag());
		mark.setEnabled(viewHolder.isLocked() == false);
		
		if (defaultBackground == null) defaultBackground = mark.getBackground();
		
		if (viewHolder.isLocked()) {
			mark.setEnabled(true);
			view.setEnabled(true);
		} else {
			mark.setEnabled(true);			
			view.setEnabled(true);
		}
		
		return view;
	}
}
