/*
 * Passes a book path picked in the chooser to the activity as its pending source and opens the
 * reader.
 */
package com.priridor.android;

class BookNameCallback implements PathCallback {

/*======================================= BookNameCallback ===========================================*/

final BookDownloadAction owner;

BookNameCallback (BookDownloadAction owner) {
    this.owner = owner;
}

@Override
public void onPathChosen (String path) {
    // The path is stored before openReader is called, so it is already in place when the reader
    // opens.
    owner.activity.pendingSource = path;
    owner.activity.openReader();
}

}
