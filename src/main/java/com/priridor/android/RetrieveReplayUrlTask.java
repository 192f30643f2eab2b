/*
 * Background task that opens the first URL over HTTP and parses the response as XmlPreferences. On
 * the UI thread it logs the exception on failure, or calls saveToFile with a null file and then
 * loads the replay.
 */
package com.priridor.android;

import android.os.AsyncTask;
import android.util.Log;

import com.book.core.XmlPreferences;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class RetrieveReplayUrlTask extends AsyncTask <URL, Integer, Integer> {

    final ActivityAlgebra activity;
    private Exception error = null;
    XmlPreferences replay = null;
    
    RetrieveReplayUrlTask(ActivityAlgebra activity) {
	this.activity = activity;
    }
    
    protected Integer doInBackground(URL... urls) {	
	try {
	    // An empty URL list leaves replay null, so onPostExecute neither logs nor loads anything.
	    if (urls.length != 0) {
		URL url = urls[0];
		Log.i("Myron", "RetrieveReplayFromURL " + url.toString());
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.connect();
		InputStream stream = connection.getInputStream();
		replay = new XmlPreferences(stream);
	    }
	    return 0;
	} catch (Exception e) {
	    this.error = e;
	    return null;
	}
    }
    
    protected void onPostExecute(Integer result) {
	if (this.error != null)
	    activity.errorReporter.logException(this.error);
	else if (replay != null) {
	    // Saving runs first, so loadFromStream comes after saveToFile has returned.
	    activity.saveToFile((File) null);
	    activity.loadFromStream(replay);
	}
    }
}
