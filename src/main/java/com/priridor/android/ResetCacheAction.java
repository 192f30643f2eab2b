/*
 * Menu action that wipes cached state: it records the platform language as the pending source,
 * deletes the platform and external cache directories, and clears plots, substitution and
 * transformation rules and the class-name table. It then restores the initial keyboard size and
 * reloads the keyboard from that layout.
 */
package com.priridor.android;

import android.inputmethodservice.Keyboard;

import java.io.File;

import com.cymero.expr.MenuAction;
import com.cymero.expr.SubstitutionRules;
import com.cymero.expr.TransformationRules;
import com.book.core.FileUtil;
import com.book.core.Platform;
import com.c.a.expr.ExprClassNames;
import com.c.a.d.plot.Plotter;

class ResetCacheAction extends MenuAction {
    final ActivityAlgebra activity;

    ResetCacheAction( ActivityAlgebra a, String label ) {
        super(label);
        activity = a;
    }

    @Override public void run() {
        activity.pendingSource = Platform.getInstance().getLanguage();
        FileUtil.deleteRecursively(Platform.getInstance().getCacheDir2());
        File cacheDir = activity.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable, so that directory
        // is deleted only when present.
        if( cacheDir != null )
            FileUtil.deleteRecursively(cacheDir);
        Plotter.getInstance().clearPlots();
        SubstitutionRules.reset();
        TransformationRules.reset();
        ExprClassNames.reset(null);
        activity.keyboardSize = activity.initialKeyboardSize;
        Keyboard keyboard = new Keyboard( activity.getActivity(),
                activity.keyboardLayouts[ activity.keyboardSize ]);
        activity.keyboardHelper.reloadKeyboard(keyboard);
    }
}
