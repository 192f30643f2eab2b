/*
 * Background task that parses the first given file as XmlPreferences. On the UI thread it logs the
 * error message on failure, or calls saveToFile with a null file and then loads the parsed replay.
 */
package com.priridor.android;

import android.os.AsyncTask;
import android.util.Log;

import com.book.core.XmlPreferences;

import java.io.File;
import java.io.FileInputStream;

class RetrieveReplayFileTask extends AsyncTask <File, Integer, Integer> {

    final ActivityAlgebra activity;
    private Exception error = null;
    XmlPreferences replay = null;
    
    RetrieveReplayFileTask(ActivityAlgebra activity) {
	this.activity = activity;
    }
    
    protected Integer doInBackground(File... files) {
	try {
	    // No files means replay stays null and onPostExecute does nothing.
	    if (files.length != 0) {
		File file = files[0];		
		Log.i("Myron", "RetrieveReplayFromFile " + file.toString());
		FileInputStream stream = new FileInputStream(file);
		replay = new XmlPreferences(stream);
	    }
	    return 0;
	} catch (Exception e) {
	    this.error = e;
	    return null;
	}
    }
    
    protected void onPostExecute(Integer result) {
	// The error field is checked before replay, so a failed parse never reaches loadFromStream.
	if (this.error != null)
	    activity.errorReporter.logMessage(this.error.getMessage());
	else if (replay != null) {
	    activity.saveToFile((File) null);
	    activity.loadFromStream(replay);
	}
    }
}
