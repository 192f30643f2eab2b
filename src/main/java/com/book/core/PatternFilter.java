/*
 * Accepts a file only when its entire name matches the pattern; FileUtil.deleteMatching uses it to
 * pick entries to delete.
 */
package com.book.core;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

class PatternFilter implements FilenameFilter {

	private final Pattern pattern;

	PatternFilter(Pattern pattern) {
		this.pattern = pattern;
	}

	// return true if the name is accepted
	@Override
	public boolean accept(File dir, String filename)  {
		return pattern.matcher(filename).matches();
	}
}
