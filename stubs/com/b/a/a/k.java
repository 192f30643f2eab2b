package com.b.a.a;

import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the Dropbox Chooser SDK's result (the app uses it under this short name): a() is
 * the chosen file's Uri, taken from the result Intent of com.dropbox.chooser.android.DbxChooser.
 */
public class k {
    private final Intent intent;

    public k(Intent intent) {
        this.intent = intent;
    }

    public Uri a() {
        return intent.getData();
    }
}
