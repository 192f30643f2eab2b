package com.dropbox.chooser.android;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the Dropbox Chooser SDK, which no package registry serves: just the members the app
 * calls. launch asks the installed Dropbox app for a file through a plain GET_CONTENT intent; the
 * chosen file comes back to onActivityResult, where the app reads it with com.b.a.a.k.
 */
public class DbxChooser {
    public enum ResultType { FILE_CONTENT }

    private final String appKey;
    private ResultType resultType = ResultType.FILE_CONTENT;

    public DbxChooser(String appKey) {
        this.appKey = appKey;
    }

    public DbxChooser forResultType(ResultType type) {
        resultType = type;
        return this;
    }

    public void launch(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setPackage("com.dropbox.android").setType("*/*");
        intent.putExtra("appKey", appKey).putExtra("resultType", resultType.name());
        activity.startActivityForResult(intent, requestCode);
    }
}
