package com.book.algebra.platform;

import android.app.Activity;
import android.view.View;
import android.view.Window;

/**
 * Dims the system bars (low profile mode) on an activity's decor view. Callers sit in timer,
 * click and listener paths, so an activity without a window is left alone.
 */
public class ImmersiveUi {

    public static void enableLowProfile(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    public static void apply(Activity activity) {
        enableLowProfile(activity);
    }
}
