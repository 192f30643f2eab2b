/*
 * Background download of a book file. The URLs are processed on a worker thread, and the outcome
 * is handled on the UI thread. downloadBook records either the saved file or the exception in
 * fields. onDownloadDone then logs the error or runs the activity's books action.
 */
package com.priridor.android;

import android.os.AsyncTask;
import android.util.Log;

import com.book.core.Platform;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class BookRetrieveTask extends AsyncTask<URL, Integer, Integer> {

/*==================================== BookRetrieveTask ====================================*/

final ActivityAlgebra activity;

/**
 * Written by downloadBook on the worker thread and read only in onDownloadDone, which AsyncTask
 * runs after doInBackground returns.
 */
private File downloadedFile;
private Exception error;

BookRetrieveTask (ActivityAlgebra activity) {
    this.activity = activity;
}

/**
 * Only the first URL whose path ends in ".mbk" is fetched, and it is saved under the same name in
 * the books directory. For example, given .../a.txt and .../b.mbk, a.txt is skipped, b.mbk is
 * copied and the loop stops.
 */
protected Integer downloadBook (URL... urls) {
    try {
        for (URL url : urls) {
            File urlFile = new File(url.getPath());
            String filename2 = urlFile.getName();
            if (!filename2.endsWith(".mbk"))
                continue;
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            InputStream inputStream = connection.getInputStream();
            downloadedFile = new File(Platform.getInstance().getBooksDir(), urlFile.getName());
            Log.i("AlgebraApp", "RetrieveBook " + url.toString() + " " + downloadedFile.toString());
            FileOutputStream fileOutputStream = new FileOutputStream(downloadedFile);
            activity.copyStream(inputStream, fileOutputStream);
            break;
        }
    } catch (Exception e) {
        // On any failure the exception is kept for onDownloadDone and null is returned instead of
        // 0.
        error = e;
        return null;
    }
    return 0;
}

protected void onDownloadDone (Integer result) {
    // When no URL ended in ".mbk", neither field is set and nothing happens.
    if (error != null)
        activity.errorReporter.logException(error);
    else
    if (downloadedFile != null)
        activity.runAction(activity.booksAction);
}

@Override
protected Integer doInBackground (URL... urls) {
    return downloadBook(urls);
}

@Override
protected void onPostExecute (Integer result) {
    onDownloadDone(result);
}

}
