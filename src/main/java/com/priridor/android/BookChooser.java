/*
 * Lists bundled and stored books and shows them in a chooser dialog, then sends the chosen path to
 * openCallback, or null to dropboxCallback. show2 rebuilds the books list on each call and keeps
 * it in the books field. The order of that list matches the dialog items, so BookSelectListener
 * can look a path up by the clicked position.
 */
package com.priridor.android;

import android.app.Activity;

import com.book.core.AppContext;
import com.book.core.Platform;

import java.io.File;
import java.util.ArrayList;

public class BookChooser {
	private Activity activity;
	PathCallback dropboxCallback;
	PathCallback openCallback;
	ArrayList books;

	public BookChooser(Activity activity, PathCallback openCallback, PathCallback dropboxCallback) {
		this.activity = activity;
		this.openCallback = openCallback;
		this.dropboxCallback = dropboxCallback;
	}

	private String[] toFileNames(ArrayList strings) {
		String[] names = new String[strings.size()];
		for (int i = 0; i < strings.size(); i++) {
			File f = new File((String) strings.get(i));
			names[i] = f.getName();
		}
		return names;
	}

	private ArrayList collectBooks() {
		ArrayList books = new ArrayList();
		addAssetBooks(books);
		addStorageBooks(books);
		return books;
	}

	private void addStorageBooks(ArrayList books) {
		File dir = Platform.getInstance().getBooksDir();
		if (!dir.exists()) {
			// Creating the directory here lets a first run list an empty folder instead of one
			// that does not exist.
			dir.mkdirs();
		}
		for (File f : dir.listFiles()) {
			if (f.isFile()) {
				books.add("file://" + f.getPath());
			}
		}
	}

	// Books bundled with the app are listed with an asset:// prefix
	private void addAssetBooks(ArrayList books) {
		try {
			String[] files = AppContext.getInstance().listFiles("books");
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					books.add("asset://books/" + files[i]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void show2() {
		final DialogBuilder mainBookDlg = new DialogBuilder(activity);
		mainBookDlg.setTitle("Select a book to open");
		books = collectBooks();
		String[] items = toFileNames(books);
		// With no books the list is empty, but the title changes and the Dropbox button stays
		// usable.
		if (items.length == 0)
			mainBookDlg.setTitle("No books available");
		mainBookDlg.setItems(items, new BookSelectListener(this));
		mainBookDlg.setNeutralButton("Dropbox", new DropboxClickListener(this));
		mainBookDlg.setNegativeButton("Cancel", new BookCancelListener(this));
		mainBookDlg.build().show();
	}
}
