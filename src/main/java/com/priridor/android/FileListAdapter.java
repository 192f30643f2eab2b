/*
 * Shows a file tree as a flat list: items holds FileNodes in display order, each folder followed
 * by its subtree at greater depth, with the root at index 0. expand and collapse insert or remove
 * a folder's child rows in place, while createFile and createFolder add one row right after the
 * parent. rebuild re-reads the disk from the root and keeps open the folders that were open. Two
 * markers are tracked: the focused node with its highlighted row, and a confirmed selection.
 * getView binds rows and finds the focused row's view again as views are recycled.
 */
package com.priridor.android;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.book.core.FileNode;
import com.priridor.lite.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

class FileListAdapter extends ArrayAdapter {

    /**
     * Index 0 must hold the root, because focusRoot, isRootFocused and rebuild read items.get(0).
     */
    public ArrayList items;
    /**
     * Called when a row's name is tapped; itemSelectedListener below is called from the row's
     * expand button.
     */
    public FileEntryListener fileSelectListener;
    public CheckedChangeNoOpListener checkListener;
    public FileEntryListener itemSelectedListener;
    private Context context;
    private FileItemClickListener itemClickListener;
    private FileNode focusedFile;
    private FileNode selectedFile;
    /**
     * Row painted SELECTED_COLOR for the focused node; getView sets it again whenever that node's
     * row is bound.
     */
    View focusedView;
    /**
     * Row painted CURRENT_COLOR by confirmSelection.
     */
    private View selectedView;
    private final static int SELECTED_COLOR = Color.rgb(176, 196, 222);
    private final static int CURRENT_COLOR = Color.rgb(0, 0, 128);

    public FileListAdapter(Context context, int resource) {
	super(context, resource);
	focusedFile = null;
	focusedView = null;
	checkListener = new CheckedChangeNoOpListener(this);
	itemClickListener = new FileItemClickListener(this);
	itemSelectedListener = null;
	items = new ArrayList();
	this.context = context;
    }

    public FileNode getSelectedFile() {
	return selectedFile;
    }

    public FileNode getItemAt(int index) {
	return (FileNode) (items.get(index));
    }

    /**
     * Makes the directory or accepts one already there, links it under parent at depth+1, opens
     * the parent if it is closed, inserts the node right after the parent row and focuses it;
     * returns null when mkdir fails.
     */
    public FileNode createFolder(FileNode parent, String filename) {
	FileNode newFile = new FileNode(new File(parent.file, filename));
	if ((newFile.file.exists() && newFile.file.isDirectory())
		|| newFile.file.mkdir()) {
	    newFile.parent = parent;
	    newFile.depth = parent.depth + 1;
	    if (parent.expanded == false)
		expand(parent);
	    int index = items.indexOf(parent);
	    items.add(index + 1, newFile);
	    focusedFile = newFile;
	    return focusedFile;
	}
	return null;
    }

    /**
     * Unhighlights the old row and forgets its view, so the new focus has no highlighted row until
     * getView binds it.
     */
    public void setFocus(FileNode file) {
	if (focusedView != null) {
	    focusedView.setBackgroundColor(Color.WHITE);
	    focusedView = null;
	}
	focusedFile = file;
    }

    /**
     * Moves the highlight from the old row to view; a null view leaves no row highlighted.
     */
    public void setFocus(FileNode file, View view) {
	if (focusedView != null)
	    focusedView.setBackgroundColor(Color.WHITE);
	focusedFile = file;
	focusedView = view;
	if (focusedView != null)
	    focusedView.setBackgroundColor(SELECTED_COLOR);
    }

    /**
     * Adds node, then recurses depth-first into each folder whose absolute path is in expanded, so
     * parents come before their children; folders not in the set are added closed without
     * children. Example: with {/r} and /r holding a and b, items becomes r, a, b.
     */
    public void restoreExpanded(HashSet expanded, FileNode node) {
	items.add(node);
	if (expanded.contains(node.file.getAbsolutePath())) {
	    node.expanded = true;
	    File[] children = node.file.listFiles();
	    if (children == null) // unreadable folder
		children = new File[0];
	    for (File file : children)
		restoreExpanded(expanded, new FileNode(node, file));
	}
    }

    /**
     * Returns null, leaving the list alone, if the file already exists or creation throws;
     * otherwise links and inserts the node after the parent row, as createFolder does, and focuses
     * it.
     */
    public FileNode createFile(FileNode parent, String filename) {
	FileNode newFile = new FileNode(new File(parent.file, filename));
	try {
	    if (newFile.file.createNewFile() == false)
		return null;
	} catch (IOException ex) {
	    return null;
	}
	newFile.parent = parent;
	newFile.depth = parent.depth + 1;
	if (parent.expanded == false)
	    expand(parent);
	int index = items.indexOf(parent);
	items.add(index + 1, newFile);
	focusedFile = newFile;
	return focusedFile;
    }

    /**
     * Turns the focus into the confirmed selection only for a non-root node that has a bound row;
     * the old selected row goes white and the new one CURRENT_COLOR.
     */
    public void confirmSelection() {
	if (focusedFile != null && !isRootFocused() && focusedView != null) {
	    if (selectedView != null)
		selectedView.setBackgroundColor(Color.WHITE);
	    selectedFile = focusedFile;
	    selectedView = focusedView;
	    if (selectedView != null)
		selectedView.setBackgroundColor(CURRENT_COLOR);
	}
    }

    /**
     * Refuses the root (no parent) and non-empty folders, returning false; otherwise removes the
     * node and deletes it on disk.
     */
    public boolean deleteFile(FileNode selected) {
	if ((selected.parent != null)
		&& ((selected.file.isDirectory() == false) || (selected.file
			.list().length == 0))) {
	    remove(selected);
	    selected.file.delete();
	    return true;
	}
	return false;
    }

    /**
     * With nothing focused the root gets focus; otherwise focus moves to the parent and stays put
     * at the root. Only the node changes, not focusedView.
     */
    public void goUp() {
	if (focusedFile == null)
	    focusRoot();
	else if (focusedFile.parent != null)
	    focusedFile = focusedFile.parent;
    }

    /**
     * Example: parent at depth 1 followed by rows at depths 2, 3, 2, 1: the first three rows are
     * removed and removal stops at the depth-1 sibling. The node is marked closed even when it is
     * not in the list.
     */
    public void collapse(FileNode parent) {
	int location = items.indexOf(parent);
	if (location != -1) {
	    // the descendants follow the node, so keep removing the next deeper row
	    int next = location + 1;
	    while (next < items.size()
		    && ((FileNode) (items.get(next))).depth > parent.depth) {
		items.remove(next);
	    }
	}
	parent.expanded = false;
    }

    /**
     * Re-reads the folder and inserts its children after it at depth+1; an open folder is
     * collapsed first so its old subtree is not doubled. Non-directories are ignored.
     */
    public void expand(FileNode parent) {
	if (parent.file.isDirectory()) {
	    if (parent.expanded)
		collapse(parent);
	    int location = items.indexOf(parent);
	    File[] children = parent.file.listFiles();
	    if (children == null) // unreadable folder
		children = new File[0];
	    for (File file : children) {
		FileNode n = new FileNode(file);
		// location moves forward after each insert, so the children keep listFiles order and are
		// not reversed.
		items.add(location + 1, n);
		location = location + 1;
		n.depth = parent.depth + 1;
		n.parent = parent;
	    }
	    parent.expanded = true;
	}
    }

    /**
     * This can change focus, because a null focus is replaced by the root; items must not be
     * empty.
     */
    public boolean isFocusedDirectory() {
	if (focusedFile == null)
	    focusRoot();
	return focusedFile.file.isDirectory();
    }

    public boolean isRootFocused() {
	// Compares identity, not path.
	return focusedFile == items.get(0);
    }

    public void focusRoot() {
	setFocus((FileNode) items.get(0));	
    }

    public FileNode getFocused() {
	return focusedFile;
    }

    @Override
    public int getCount() {
	return items.size();
    }

    @Override
    public Object getItem(int position) {
	return getItemAt(position);
    }

    /**
     * Inflates item_file only when no view is given to reuse, then binds indentation, the expand
     * icon and the name for the row's node.
     */
    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
	if (itemView == null) {
	    LayoutInflater render = (LayoutInflater) context
		    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    try {
		itemView = render.inflate(R.layout.item_file, null);
	    } catch (Exception e) {
	    }
	}

	FileNode entry = (FileNode) items.get(position);
	TextView space = (TextView) itemView.findViewById(R.id.filespace);
	space.setText(entry.indent());

	ImageButton expand = (ImageButton) itemView
		.findViewById(R.id.file_expand);
	// Open folders show the expanded icon, closed folders the expand icon, and files a
	// placeholder; the button is visible in every case.
	if (entry.expanded) {
	    expand.setImageResource(R.drawable.ic_action_expanded);
	    expand.setVisibility(View.VISIBLE);
	} else if (entry.file.isDirectory()) {
	    expand.setImageResource(R.drawable.ic_action_expand);
	    expand.setVisibility(View.VISIBLE);
	} else {
	    expand.setImageResource(R.drawable.ic_action_placeholder);
	    expand.setVisibility(View.VISIBLE);
	}
	expand.setTag(entry);
	// A new expand listener is made on each bind, while all name taps share itemClickListener.
	expand.setOnClickListener(new ExpandButtonClickListener(this));

	TextView text = (TextView) itemView.findViewById(R.id.filetext);
	text.setTag(entry);
	text.setOnClickListener(itemClickListener);
	text.setText(entry.file.getName());
	
	// Recycled views move between nodes, so focusedView is set again here; every other row is
	// painted white, whatever color it had before.
	if (focusedFile == entry) {
	    focusedView = itemView;
	    itemView.setBackgroundColor(SELECTED_COLOR);
	} else itemView.setBackgroundColor(Color.WHITE);

	return itemView;
    }

    /**
     * Forgets the confirmed node and whitens its row.
     */
    public void clearSelection() {
	selectedFile = null;
	if (selectedView != null)
	    selectedView.setBackgroundColor(Color.WHITE);
	selectedView = null;
    }

    /**
     * Saves the absolute paths of open folders, clears the list and regrows it from the same root,
     * so new or renamed entries appear and open folders stay open. Focus is cleared first; callers
     * follow with notifyDataSetChanged.
     */
    public void rebuild() {
	setFocus(null);
	HashSet expanded = new HashSet();
	for (Object obj : items) {
	    FileNode node = (FileNode) obj;
	    if (node.expanded)
		expanded.add(node.file.getAbsolutePath());
	}
	FileNode root = (FileNode) items.get(0);
	items.clear();
	restoreExpanded(expanded, root);
    }
}
