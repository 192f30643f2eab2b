/*
 * Starts the Dropbox chooser after the book chooser reports a path. The path itself is not used.
 */
package com.priridor.android;

class BookSuccessCallback implements PathCallback {

/*======================================= BookSuccessCallback ===========================================*/

final BookDownloadAction owner;

BookSuccessCallback (BookDownloadAction owner) {
    this.owner = owner;
}

@Override
public void onPathChosen (String path) {
    try {
        // The activity depth counter is raised before the chooser is started. If startChooser
        // throws, its message is shown in an error dialog.
        owner.activity.activityDepth++;
        DropboxHelper.startChooser(owner.activity.getActivity(), 14352622);
    } catch (Exception e) {
        AlertDialogs.showError(owner.activity.getActivity(), e.getMessage());
    }
}

}
