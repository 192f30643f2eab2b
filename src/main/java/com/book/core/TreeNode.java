/*
 * Tree node with a lazily created child list; each node takes the next id from a counter shared by
 * every instance, so ids follow creation order starting at 0.
 */
package com.book.core;

import java.util.ArrayList;

public class TreeNode {
	
	private static int idCounter = 0;
		
	private ArrayList children;
	public Integer id;
	public String name;
	public String type;
	public int level;
		
	public TreeNode(int level, String name, String type) {
		this.id = (idCounter++);
		this.name = name;
		this.type = type;
		this.level = level;
	}
	
	public int childCount() {
		if (children == null) return 0;
		return children.size();	
	}
	
	public TreeNode getChild(int index) {
		return (TreeNode)children.get(index);
	}
	
	public void addChild(TreeNode childNode) {
		if (children == null) children = new ArrayList();
		children.add(childNode);
	}
}
