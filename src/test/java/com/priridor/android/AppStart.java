package com.priridor.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cymero.expr.SavedRule;
import com.priridor.lite.R;

import java.io.FileOutputStream;
import java.io.PrintWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start, not a test (surefire skips the name): the host's part only. Launches the main
 * screen as the launcher does, types each line of -Dinput into the input field and presses Go (the
 * first line) or Add (each further line, a new expression), then writes the texts on screen to
 * target/screen.txt and, under native graphics (-Drobolectric.graphicsMode=NATIVE), the window with
 * any dialog on top to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port") // a phone: room for the expressions above the keyboard
public class AppStart {
    static Bitmap frame(ActivityAlgebra main) {
        View window = main.getWindow().getDecorView();
        Bitmap png = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(png));
        return png;
    }

    @Test
    public void start() throws Exception {
        ActivityAlgebra main = Robolectric.buildActivity(ActivityAlgebra.class, new Intent(Intent.ACTION_MAIN))
                .setup().get();
        String[] lines = System.getProperty("input", "").split("\\r?\\n");
        int typed = 0;
        for (String line : lines) {
            if (line.trim().isEmpty()) continue;
            main.inputField.setText(line);
            main.findViewById(typed++ == 0 ? R.id.btnGo : R.id.btnAdd).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            frame(main); // the screen draws a frame, which lays the expression out before the next
        }
        try (PrintWriter out = new PrintWriter("target/screen.txt", "UTF-8")) {
            out.println("input:  " + main.inputField.getText());
            out.println("output: " + main.headerView.getText());
            out.println("active: " + main.algebraView.getModel().getRoot());
            for (Object other : main.algebraView.getOtherModels()) out.println("saved:  " + ((SavedRule) other).rule);
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView m = d.findViewById(R.id.dialog_builder_message);
                if (d.isShowing()) out.println("dialog: " + (m == null ? d : m.getText()));
            }
        }
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) return;
        Bitmap png = frame(main);
        Canvas canvas = new Canvas(png);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!d.isShowing()) continue;
            View top = d.getWindow().getDecorView();
            canvas.drawColor(Color.argb(96, 0, 0, 0));
            canvas.save();
            canvas.translate((png.getWidth() - top.getWidth()) / 2f, (png.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
