/*
 * Yes-handler for the import overwrite prompt; it reads the adapter's focus when clicked and
 * finishes with that path and the same code the import handler uses.
 */
package com.priridor.android;

import android.content.DialogInterface;

class OverwriteConfirmListener implements DialogClickListener {
    final ImportMenuClickListener importer;
    
    OverwriteConfirmListener(ImportMenuClickListener importer) {
	this.importer = importer;
    }
    
    @Override
    public void onDialogClick(DialogInterface dialog, int which) {
	importer.activity.finishWithResult(importer.activity.adapter.getFocused().file.getAbsolutePath(), false, 4078);
    }
}
