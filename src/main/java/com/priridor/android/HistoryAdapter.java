/*
 * Adapts a HistoryList to a list view, taking count and items from the list rather than the
 * ArrayAdapter's own storage. Each row's checkbox and text view are tagged with the row index. One
 * shared HistoryCheckListener writes check changes back into the list, and one shared
 * HistoryClickListener reports text taps to listener.
 */
package com.priridor.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.book.core.HistoryItem;
import com.book.core.HistoryList;
import com.priridor.lite.R;

class HistoryAdapter extends ArrayAdapter {
	public HistoryList source;
	public HistorySelectListener listener;
	
	public HistoryCheckListener checkListener = new HistoryCheckListener(this);
	private HistoryClickListener clickListener = new HistoryClickListener(this);
	private Context context;
	
	public HistoryAdapter(Context context, int resource, HistoryList source) {
		super(context, resource);
		
		this.context = context;
		this.source = source;
	}
	
	public HistoryItem getEntry(int i) { return source.getItem(i); }
	
	@Override public int getCount() { return source.count(); }

	@Override public Object getItem(int i) { return getEntry(i); }
	
	@Override public View getView(int index, View view, ViewGroup parent) {
	    // Only a null view is inflated; a recycled row is rebound as it is.
	    if (view == null)  {
    		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		view = vi.inflate(R.layout.item_history, null);
    	}
	    
    	HistoryItem item = source.getItem(index);
    	
    	CheckBox checkBox = (CheckBox)view.findViewById(R.id.historycheck);
    	// The tag carries the row index to the shared listeners and is reset on each bind, because
    	// recycled rows move between positions.
    	checkBox.setTag(index);
    	// The listener is attached before setChecked, so binding a recycled row may call
    	// setChecked on the list for this index with the value it already holds.
    	checkBox.setOnCheckedChangeListener(checkListener);
    	checkBox.setChecked(item.checked);
    	
    	TextView textView = (TextView)view.findViewById(R.id.historytext);
    	textView.setTag(index);
    	textView.setOnClickListener(clickListener);
    	textView.setText(item.text);
    	
        return view;
	}
}
