/*
 * Launches the Dropbox file chooser for an activity result after checking that the Dropbox app
 * package is installed. Any failure, including the missing-app case, leaves startChooser as the
 * original exception, rethrown unchecked.
 */
package com.priridor.android;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.dropbox.chooser.android.DbxChooser;

public class DropboxHelper {
    public static void startChooser(Activity context, int requestCode) {
        try {
            // A missing package becomes an exception with a user-facing message, which the catch
            // below rethrows.
            if (!isPackageInstalled(context, "com.dropbox.android")) {
                throw new Exception(
                        "You must install dropbox app and sign in before accessing dropbox files from Solvix.");
            } else {
                DbxChooser dropboxChooser = new DbxChooser("YOUR_DROPBOX_APP_KEY");
                // FILE_CONTENT asks the chooser to return the file contents; the result comes back
                // to the activity under requestCode.
                dropboxChooser.forResultType(DbxChooser.ResultType.FILE_CONTENT).launch(context, requestCode);
            }
        } catch (Throwable ex) {
            // The explicit type argument makes the rethrow unchecked, so startChooser need not
            // declare Exception.
            throw DropboxHelper.<RuntimeException>sneakyThrow(ex);
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for an uninstalled package, which is turned into
     * false.
     */
    private static boolean isPackageInstalled(Activity context, String packagename) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException exc) {
            return false;
        }
        return true;
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
