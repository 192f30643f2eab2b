package com.priridor.bookreaderv2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.book.core.TreeNode;
import com.priridor.lite.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class ContentsAdapter extends ArrayAdapter {
    private Activity activity;
    private File baseDir;
    ArrayList entries;

    public ContentsAdapter( Activity a, TreeNode node, File dir) {
        super(a, 0);
        activity = a;
        baseDir = dir;
        entries = new ArrayList();
        // The root goes in first, then each child's whole subtree in order, so position 0 is the
        // root and every parent comes before its children.
        collectEntries( node, entries );
    }

    /**
     * Builds four spaces per nesting level, so a node at level 2 gets eight spaces before its
     * label.
     */
    private String indent(String text, int n ) {
        String result = "";
        for ( int i = 0; i < 4*n; ++i )
            result += " ";
        return result;
    }

    private void collectEntries( TreeNode node, ArrayList list ) {
        list.add( node );
        for ( int i = 0; i < node.childCount(); ++i ) {
            TreeNode child = node.getChild( i );
            collectEntries( child, list );
        }
    }

    public TreeNode getEntry( int index ) {
        return (TreeNode) entries.get( index );
    }

    public String toFileUrl( String relativePath ) {
        String path = new File( baseDir, relativePath ).getAbsolutePath();
        return "file://" + path;
    }

    public int indexOfEntry(String url) {
        try {
            // Decoding first lets escaped URLs, such as %20 for a space, match plain names; if
            // decoding fails the raw URL is used.
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            // ignore
        }
        for (int i = 0; i < entries.size(); ++i) {
            final TreeNode entryNode = (TreeNode) entries.get(i);
            // The first match in pre-order wins: with entries a.html and then sub/a.html, a URL
            // ending in sub/a.html matches a.html too, so index of a.html is returned.
            if (url.endsWith(entryNode.name))
                return i;
        }
        return -1;
    }

    public String getEntryUrl( int index ) {
        String end = ((TreeNode)entries.get( index )).name;
        String path = new File( baseDir, end).getAbsolutePath();
        return "file://" + path;
    }

    @Override public int getCount() {
        return entries.size();
    }

    @Override public Object getItem(int position) {
        return getEntry( position );
    }

    @Override public long getItemId(int position) {
        TreeNode node = (TreeNode) entries.get( position );
        // Item ids come from the nodes' own ids rather than from list positions.
        return node.id;
    }

    @SuppressLint("InflateParams")
    @Override public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row is reused and only its text is replaced.
        if(v == null) {
            LayoutInflater vi = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            try {
                v = vi.inflate( R.layout.book_item_index, null) ;
            } catch (Exception ex) {

            }
        }

        TreeNode node = (TreeNode) entries.get( position );
        ((TextView)v).setText( indent(" ", node.level) + node.type );
        return v;
    }
}
