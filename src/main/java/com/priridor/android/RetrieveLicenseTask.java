/*
 * Background task that downloads the first URL whose path ends in ".license" into the platform
 * files directory under the same name. Back on the UI thread it then logs the caught exception or
 * runs the activity's license action.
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

class RetrieveLicenseTask extends AsyncTask <URL, Integer, Integer> {

    final ActivityAlgebra activity;
    private Exception error;
    private File licenseFile;
    
    RetrieveLicenseTask(ActivityAlgebra activity) {
	this.activity = activity;
    }
    
    protected Integer doInBackground(URL... urls) {
	int count = urls.length;
	
	try {
	    for (int i = 0; i < count; i++) {
		URL url = urls[i];
		// The file name is taken from the URL path only, so a path "/x/app.license" is saved as
		// "app.license" in the files directory.
		licenseFile = new File(url.getPath());
		if (licenseFile.getName().endsWith(".license") == false) continue;
		
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.connect();
		InputStream stream = connection.getInputStream();

		licenseFile = new File(Platform.getInstance().getFilesDir(), licenseFile.getName());
		Log.i("Myron", "RetrieveLicense " + url.toString() + " " + licenseFile.toString());
		FileOutputStream file = new FileOutputStream(licenseFile);
		// The loop stops after the first URL it copies.
		activity.copyStream(stream, file);
		break;
	    }
	    return 0;
	} catch (Exception e) {
	    this.error = e;
	    return null;
	}
    }
    
    protected void onPostExecute(Integer error) {
	if (this.error != null)
	    activity.errorReporter.logException(this.error);
	else if (licenseFile != null)
	    activity.runAction(activity.licenseAction);
    }
}
