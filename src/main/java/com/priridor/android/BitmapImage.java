/*
 * Wraps a rendered bitmap so it can be exported as PNG. writeTo compresses the image into the
 * stream, then flushes and closes that stream, so callers cannot reuse the stream afterward.
 */
package com.priridor.android;

import android.graphics.Bitmap;

import com.cymero.expr.Exporter;

import java.io.IOException;
import java.io.OutputStream;

class BitmapImage implements Exporter {
	
	Bitmap bitmap;
	final CanvasRenderer renderer;

	public BitmapImage(CanvasRenderer renderer, Bitmap bitmap) {
		this.renderer = renderer;
		this.bitmap = bitmap;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {

		// PNG is lossless, so the quality argument of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.flush();
		out.close();
	}

}
