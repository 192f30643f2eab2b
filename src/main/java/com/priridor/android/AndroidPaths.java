/*
 * Supplies the Android side of the shared Platform abstraction, opening assets through the
 * activity's asset manager and placing storage directories inside the app's private data area. The
 * content and books directories are built on top of getFilesDir, so each call in that chain
 * creates any missing parent directories before returning. getCacheDir2 returns the context's
 * cache directory without creating anything.
 */
package com.priridor.android;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.book.core.Platform;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class AndroidPaths extends Platform {

	Activity activity;

	public AndroidPaths(Activity activity) {
		this.activity = activity;
	}

    @Override
    public InputStream openAsset(String filename) throws IOException {
        return activity.getAssets().open(filename);
    }

    @Override
    public File getFilesDir() {
        ContextWrapper wrapper = new ContextWrapper(activity);
        // getDir with MODE_PRIVATE returns a private directory named after "data" in the app's
        // data area; mkdirs does nothing if it already exists.
        File dir = wrapper.getDir("data", Context.MODE_PRIVATE);
        dir.mkdirs();
        return dir;
    }

    @Override
    public String getLanguage() {
        // Returns a fixed asset-scheme path to a bundled book file; callers receive this string
        // unchanged.
        return "asset://books/MyronGuide.mbk";
    }
    @Override
    public File getCacheDir2() {
        ContextWrapper wrapper = new ContextWrapper(activity);
        return wrapper.getCacheDir();
    }

    @Override
    public File getContentDir() {
        File data = getFilesDir();
        File dir = new File(data, "Content");
        dir.mkdirs();
        return dir;
    }

    @Override
    public File getBooksDir() {
        File content = getContentDir();
        File dir = new File(content, "Books");
        dir.mkdirs();
        return dir;
    }
}
