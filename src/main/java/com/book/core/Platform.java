/*
 * Holds the single platform implementation that supplies assets, the language and storage
 * directories. The first setInstance call fixes it and later calls are ignored; getInstance
 * returns null until then. The content and books directories are created on each request.
 */
package com.book.core;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public abstract class Platform {

	protected static Platform instance;

	public static Platform getInstance() {
		return instance;
	}

	public static void setInstance(Platform instance) {
		if (Platform.instance == null) Platform.instance = instance;
	}

	public abstract InputStream openAsset(String filename) throws IOException;

	public abstract File getFilesDir();
	
	public abstract String getLanguage();
	
	public abstract File getCacheDir2();
	
	public File getContentDir() {

		File filesDir = getFilesDir();
		File dir = new File(filesDir, "Content");
		dir.mkdirs();
		return dir;
	}

	public File getBooksDir() {
		File dir = new File(getContentDir(), "Books");
		dir.mkdirs();
		return dir;
	}

}
