/*
 * Implements the AppContext platform hooks on an Android Activity. Byte arrays travel as Base64
 * text, tasks go to the UI thread, files come from the app's assets, and messages appear as
 * dialogs or toasts. The activity passed to the constructor serves every call.
 */
package com.priridor.android;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.widget.Toast;

import com.book.core.AppContext;

import java.io.IOException;
import java.io.InputStream;

/**
 * This wrapper gives access to the {@link Activity} object of the GUI.
 *
 */
public class AndroidPlatform extends AppContext {
    Activity           activity;
    
    public AndroidPlatform(Activity activity) {
        this.activity = activity;
        // licensee is an inherited field, and this platform sets it to a fixed name.
        licensee = "Android";
    }
    @Override
    public String bytesToString(byte[] bytes) {
        // NO_WRAP produces one line with no line breaks, and loadBytes decodes with DEFAULT, which
        // accepts it.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
    @Override
    public void postTask(Runnable operation) {
        // runOnUiThread runs the task at once when already on the UI thread, and queues it
        // otherwise.
        activity.runOnUiThread(operation);
    }
    @Override
    public void logEvent(String caption, String message, Object onDismiss) {
        // onDismiss is cast, so it must be a DialogClickListener or null; any other type throws
        // ClassCastException.
        new MessageDialogHelper(activity).showMessage(caption, message, 
                                                      (DialogClickListener)onDismiss);
    }
    @Override
    public byte[] loadBytes(String s) {
        return Base64.decode(s, Base64.DEFAULT);
    }
    @Override
    public String[] listFiles(String path) throws IOException {
        return activity.getResources().getAssets().list(path);     
    }
    @Override
    public InputStream openStream(String path) throws IOException {
        return activity.getAssets().open(path);            
    }
    @Override
    public String getProductName() {
    		// Falls back to "unknown" when the package lookup fails; otherwise the result is the
    		// installed versionName.
    		String name = "unknown";
    		try {
    			PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
    			name = info.versionName;
    		} catch (PackageManager.NameNotFoundException e) {}
        return name;
    }
    @Override
    public void writeLine(String text) {
        // Each line is shown as an error dialog titled "Problem" instead of being written out.
        AlertDialogs.showError(activity, text);
    }
    @Override
    public void notifyUser(String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }
}
