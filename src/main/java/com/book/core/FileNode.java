/*
 * Tree node for a file listing that records its depth below the root, which indent turns into
 * leading spaces.
 */
package com.book.core;

import java.io.File;

public class FileNode {
	
	static int INDENT_WIDTH = 4;

	public FileNode parent;
	public File file;
	public int depth = 0;
	
	public boolean expanded;

	public FileNode(FileNode parent, File file) {
		this.file   = file;
		this.parent = parent;
		this.depth  = parent.depth + 1;
	}
	
	public FileNode(File file) {
		this.file = file;
	}
	
	public FileNode getParent() {
		return parent;
	}
	
	/**
	 * Builds depth times INDENT_WIDTH spaces, so a node two levels below a root gets eight.
	 */
	public String indent() {
		String indent = "";
		for (int i = 0; i < depth * INDENT_WIDTH; i++) {
			indent += " ";
		}
		return indent;
	}
	
	public boolean isProjectFile() {
		return file.toString().endsWith(".myron");
	}

	@Override
	public String toString() {
		return file.getName();
	}
}
