/*
 * Menu action that opens a book chooser. The chooser gets two callbacks: one receives a chosen
 * book path, and the other receives a path when the Dropbox chooser is started.
 */
package com.priridor.android;

import com.book.core.Feature;
import com.cymero.expr.MenuAction;

class BookDownloadAction extends MenuAction {

/*================================== BookDownloadAction ===================================*/

final ActivityAlgebra activity;

BookDownloadAction (ActivityAlgebra activity, String s) {
    super(s);
    this.activity = activity;
}

@Override
public void run () {
    // When the books license check fails, nothing is shown.
    if (activity.controller.checkLicense(Feature.books, true)) {
        PathCallback booksCallback = new BookNameCallback(this);
        PathCallback successCallback = new BookSuccessCallback(this);
        BookChooser bookChooser = new BookChooser(activity.getActivity(), booksCallback, successCallback);
        bookChooser.show2();
    }
}

}
