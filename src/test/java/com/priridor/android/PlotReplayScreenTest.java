/*
 * Opens the plot and replay screens from the main screen as a user would and checks what they
 * draw, read from the Robolectric shadow canvas. act enters expressions, clicks a view or menu
 * item, then builds whatever activity that click started. It keeps the intent in started and the
 * controller in screen, so tests can feed results back or drive the lifecycle. drawn replays a
 * touch gesture and flattens the drawn lines, texts and boxes into one searchable string. Plotter
 * is a singleton whose plots outlive each activity, so it is cleared before and after each test
 * together with the licence features.
 */
package com.priridor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.book.core.AppContext;
import com.book.core.Feature;
import com.c.a.d.plot.Plotter;
import com.priridor.lite.R;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

/**
 * The plot and replay screens, opened from the main screen as the user opens them. What they draw
 * is read from the canvas: lines as "Lx1,y1-x2,y2", texts as "Ttext@x,y", boxes as "R".
 * The screen is 800 px wide, so the slider of a=3 (300 px right of its centre) is on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h600dp")
public class PlotReplayScreenTest {
    ActivityAlgebra main;
    /**
     * The intent of the screen the last act started, or null when the click started nothing.
     */
    Intent started;
    /**
     * Controller for the screen last built by act, used to pause and resume it.
     */
    ActivityController<? extends Activity> screen;

    @Before
    public void start() {
        // Cleared before main is built so that no curve from an earlier test is drawn.
        Plotter.getInstance().clearPlots();
        main = Robolectric.buildActivity(ActivityAlgebra.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    @After
    public void reset() {
        AppContext.getInstance().setEnabledFeatures(new HashSet<>());
        // Plots and features both outlive the activities, so both are reset after every test.
        Plotter.getInstance().clearPlots();
    }

    /**
     * Enters the inputs on the main screen (Go for the first, Add for the others), then clicks the
     * view or menu item id on screen a; returns the screen that click started, built from its Intent.
     */
    Activity act(Activity a, int id, String... inputs) throws Exception {
        for (int i = 0; i < inputs.length; i++) {
            main.inputField.setText(inputs[i]);
            // The first input goes through Go and replaces the current expression; the rest are
            // added to the workspace with Add.
            main.findViewById(i == 0 ? R.id.btnGo : R.id.btnAdd).performClick();
        }
        // A PopupMenu anchored on the decor view supplies an empty Menu for the screen's
        // onCreateOptionsMenu to fill.
        Menu menu = new PopupMenu(a, a.getWindow().getDecorView()).getMenu();
        // Views are tried first, so one call serves buttons and menu items; the menu is used only
        // if it was created and holds the id.
        if (a.findViewById(id) != null) a.findViewById(id).performClick();
        else if (a.onCreateOptionsMenu(menu) && menu.findItem(id) != null) a.onOptionsItemSelected(menu.findItem(id));
        else shadowOf(a).clickMenuItem(id); // home, which is no item of the menu
        // The click may post its work, so the looper is drained before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        started = shadowOf(a).getNextStartedActivity();
        // An implicit intent such as a chooser has no component and cannot be built as a screen,
        // so it yields null like no start at all.
        if (started == null || started.getComponent() == null) return null;
        // The class named in the intent is loaded and built with that same intent, so the new
        // screen sees its extras.
        screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started);
        shadowOf(Looper.getMainLooper()).idle();
        // setup() runs the lifecycle up to resume, giving the view a laid-out size before drawn
        // sizes its bitmap from it.
        return screen.setup().get();
    }

    /** Draws the view and lists what it drew; a drag from the first point through the others, at time t (ms), comes first. */
    static String drawn(View v, long t, float... drag) {
        for (int i = 0; i < drag.length; i += 2) {
            // Coordinates come in pairs: the first is DOWN, the last UP, any between MOVE. For
            // example, (400,268,430,278,430,278) sends DOWN at 400,268, MOVE to 430,278, then UP
            // there. Two equal pairs make a tap; a single pair sends only DOWN.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == drag.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // All events share down time t and step their event time by i, so calls with t 4000
            // and 4100 make two taps 100 ms apart.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, drag[i], drag[i + 1], 0));
        }
        // The bitmap takes the view's measured size, which is zero until setup has laid the screen
        // out.
        Canvas c = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
        v.draw(c);
        // The draw histories used below come from the legacy canvas shadow, hence the cast.
        ShadowLegacyCanvas s = (ShadowLegacyCanvas) shadowOf(c);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.getLinePaintHistoryCount(); i++) {
            ShadowCanvas.LinePaintHistoryEvent e = s.getDrawnLine(i);
            // Coordinates are rounded to whole pixels, so the expected strings can be written as
            // integers.
            b.append(String.format("L%.0f,%.0f-%.0f,%.0f ", e.startX, e.startY, e.stopX, e.stopY));
        }
        for (int i = 0; i < s.getTextHistoryCount(); i++) {
            ShadowCanvas.TextHistoryEvent e = s.getDrawnTextEvent(i);
            b.append(String.format("T%s@%.0f,%.0f ", e.text, e.x, e.y));
        }
        // Lines come first, then texts, then one R per rectangle, so a boxed label always shows as
        // R at the very end.
        return b.append(String.join("", Collections.nCopies(s.getRectPaintHistoryCount(), "R"))).toString();
    }

    @Test
    public void plotButtonDrawsTheCurveOfTheExpression() throws Exception {
        // The unmap button with y=x^2 entered opens the plot screen on that curve.
        View plot = act(main, R.id.btnUnmap, "y=x^2").findViewById(R.id.plotView);
        assertEquals(ActivityPlot.class.getName(), started.getComponent().getClassName());
        String d = drawn(plot, 1000);
        // axes through the centre, 100 px a unit; the parabola from (-1,1) down to (0,0); its label x²
        assertTrue(d, d.startsWith("L300,268-500,268 L400,168-400,368 "));
        // At x=-0.9, y=0.81 lands 81 px above the axis, at 310,187.
        assertTrue(d, d.contains("L300,168-310,187 L310,187-320,204 ") && d.contains("L390,267-400,268 L400,268-410,267 "));
        assertTrue(d, d.contains("Tx@11,54 T2@13,42"));
    }

    @Test
    public void plotMenuDrawsTheWorkspaceWithASliderForADefinition() throws Exception {
        // Four kinds are entered: a constant, a definition using it, a parametric pair and a list
        // of points.
        act(main, R.id.action_select_all, "a=3", "f(x)=a*x", "(x,y)=(t,t*t)", "((-1,0),(0,1),(1,0))");
        String d = drawn(act(main, R.id.action_tool_plot).findViewById(R.id.plotView), 1000);
        // the points, the slider's axis with its handle at 3, the line 3x within the y range, the pair (t,t²)
        assertTrue(d, d.contains("L300,268-400,168 L400,168-500,268 L300,78-500,78 "));
        assertTrue(d, d.contains("L700,78-710,88 L710,88-690,88 L690,88-700,78 L370,358-380,328 "));
        assertTrue(d, d.contains("L300,168-310,187 L310,187-320,204 "));
        assertTrue(d, d.contains("Ta@11,78 T→@13,78 T3@15,78 ") && d.contains("T(@10,126 Tt@13,126 T,@15,126 Tt@17,126 "));
    }

    @Test
    public void liteRefusesAThirdCurve() throws Exception {
        AppContext.getInstance().setEnabledFeatures(new HashSet<>(Collections.singleton(Feature.lite)));
        act(main, R.id.action_select_all, "f(x)=x", "g(x)=2*x", "h(x)=3*x");
        // The third function is refused, so nothing starts and act returns null.
        assertNull(act(main, R.id.action_tool_plot));
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_builder_message);
        assertEquals("Myron Lite supports at most two non-scalar plots.\nTo plot more functions, upgrade to Myron Pro.", message.getText().toString());
    }

    @Test
    public void draggingPansAndScalesAndADoubleTapResets() throws Exception {
        View plot = act(main, R.id.btnUnmap, "y=x^2").findViewById(R.id.plotView);
        String before = drawn(plot, 1000);
        // the origin dragged 30 right and 10 down
        assertTrue(drawn(plot, 2000, 400, 268, 430, 278, 430, 278).startsWith("L330,278-530,278 L430,178-430,378 "));
        // the x axis dragged outward from 50 to 70 px
        assertTrue(drawn(plot, 3000, 480, 278, 500, 278, 500, 278).startsWith("L301,278-559,278 L430,178-430,378 "));
        // This first tap only arms the double tap; the tap 100 ms later completes it and restores
        // the first drawing.
        drawn(plot, 4000, 480, 220, 480, 220);
        assertEquals(before, drawn(plot, 4100, 480, 220, 480, 220));
    }

    @Test
    public void draggingTheSliderChangesTheCurve() throws Exception {
        act(main, R.id.action_select_all, "a=3", "f(x)=a*x");
        View plot = act(main, R.id.action_tool_plot).findViewById(R.id.plotView);
        // The handle for a=3 starts at 700 on the slider axis at 78.
        assertTrue(drawn(plot, 1000).contains("L700,78-710,88 "));
        String d = drawn(plot, 2000, 700, 78, 800, 78, 800, 78);
        // a is 4: the handle moved 100 px, the line is steeper
        assertTrue(d, d.contains("L800,78-810,88 ") && d.contains("L380,348-390,308 ") && d.contains("T→@13,78 T4@15,78"));
    }

    @Test
    public void tappingALabelHidesAndUnhidesItsCurve() throws Exception {
        View plot = act(main, R.id.btnUnmap, "y=x^2").findViewById(R.id.plotView);
        drawn(plot, 1000);
        // a hidden curve's label is boxed
        assertTrue(drawn(plot, 2000, 12, 50, 12, 50).endsWith("T2@13,42 R"));
        // A second tap on the label unhides the curve and removes the box.
        assertTrue(drawn(plot, 3000, 12, 50, 12, 50).endsWith("T2@13,42 "));
    }

    @Test
    public void selectAllHidesEveryCurve() throws Exception {
        act(main, R.id.action_select_all, "f(x)=x", "g(x)=x^2");
        Activity plot = act(main, R.id.action_tool_plot);
        act(plot, R.id.action_plot_select_all);
        // Both curves become hidden, so both labels are boxed, giving two rectangles.
        assertTrue(drawn(plot.findViewById(R.id.plotView), 1000).endsWith(" RR"));
    }

    @Test
    public void trashRemovesTheHiddenCurves() throws Exception {
        act(main, R.id.action_select_all, "f(x)=x", "g(x)=x^2");
        Activity plot = act(main, R.id.action_tool_plot);
        drawn(plot.findViewById(R.id.plotView), 1000);
        // The tap hides one curve, the parabola, ready for trash.
        drawn(plot.findViewById(R.id.plotView), 2000, 12, 50, 12, 50);
        act(plot, R.id.action_plot_trash);
        String d = drawn(plot.findViewById(R.id.plotView), 3000);
        // the line x stays, the parabola x² is gone
        assertTrue(d, d.contains("L300,368-310,358 ") && !d.contains("L300,168-310,187 ") && !d.contains("R"));
    }

    @Test
    public void syncXGivesTheSlidersTheCommonRange() throws Exception {
        act(main, R.id.action_select_all, "a=3", "f(x)=a*x");
        Activity plot = act(main, R.id.action_tool_plot);
        // the x axis's right end dragged from 1 to 2
        drawn(plot.findViewById(R.id.plotView), 1000);
        // Only the plot's x range widens; the slider axis stays at 300-500 until the x ranges are
        // synced.
        String d = drawn(plot.findViewById(R.id.plotView), 2000, 500, 268, 600, 268, 600, 268);
        assertTrue(d, d.startsWith("L300,268-600,268 ") && d.contains("L300,78-500,78 "));
        act(plot, R.id.action_plot_syncx);
        d = drawn(plot.findViewById(R.id.plotView), 3000);
        // Syncing stretches the slider axis to the plot's new right end, 600.
        assertTrue(d, d.contains("L300,78-600,78 "));
    }

    @Test
    public void timeItemShowsTheEvaluationTimeAlsoAfterTheScreenWasHidden() throws Exception {
        ActivityPlot plot = (ActivityPlot) act(main, R.id.btnUnmap, "y=x^2");
        act(plot, R.id.action_plot_time);
        drawn(plot.findViewById(R.id.plotView), 1000);
        // Hiding and showing the screen again leaves the title at Time, with no duration shown
        // yet.
        screen.pause().stop().restart().start().resume();
        assertEquals("Time", plot.timeMenuItem.getTitle().toString());
        // a pan evaluates the plot again
        drawn(plot.findViewById(R.id.plotView), 2000, 400, 268, 430, 278, 430, 278);
        // The title then reads a number followed by a time unit.
        assertTrue(plot.timeMenuItem.getTitle().toString(), plot.timeMenuItem.getTitle().toString().matches("[0-9.]+ ?(ns|μs|ms|s)"));
    }

    @Test
    public void homeLeavesThePlot() throws Exception {
        Activity plot = act(main, R.id.btnUnmap, "y=x^2");
        // The home id is neither a view nor a menu item, so act reaches the shadow's
        // clickMenuItem, and the screen finishes.
        act(plot, android.R.id.home);
        assertTrue(plot.isFinishing());
    }

    @Test
    public void replayListsTheStepsUpToTheCursorWithTheirReasons() throws Exception {
        act(main, R.id.simplify_button, "y=x*x");
        String d = drawn(act(main, R.id.action_replay).findViewById(R.id.replayView), 1000);
        // The regex keeps each drawn text and drops its position, leaving the steps and their
        // reasons in drawing order.
        assertEquals(" y = x ⋅ x from input y = x 2 simplify ", d.replaceAll("T(.*?)@\\d+,\\d+ ", "$1 "));
        act(main, R.id.undo_button);
        d = drawn(act(main, R.id.action_replay).findViewById(R.id.replayView), 1000);
        // After undo only the input step is left up to the cursor.
        assertEquals(" y = x ⋅ x from input ", d.replaceAll("T(.*?)@\\d+,\\d+ ", "$1 "));
    }

    @Test
    public void replayZoomsInAndOut() throws Exception {
        act(main, R.id.simplify_button, "y=x*x");
        Activity replay = act(main, R.id.action_replay);
        View view = replay.findViewById(R.id.replayView);
        // the last step's first symbol, lower as the steps above it grow
        assertTrue(drawn(view, 1000).contains("Ty@11,51 "));
        act(replay, R.id.action_replay_zoomin);
        // Zooming in enlarges the steps above, which moves the first symbol of the last step down
        // from 51 to 56.
        assertTrue(drawn(view, 1000).contains("Ty@11,56 "));
        act(replay, R.id.action_replay_zoomout);
        assertTrue(drawn(view, 1000).contains("Ty@11,51 "));
    }

    @Test
    public void replayLineSpacingGoesUpAndDownToThree() throws Exception {
        act(main, R.id.simplify_button, "y=x*x");
        Activity replay = act(main, R.id.action_replay);
        View view = replay.findViewById(R.id.replayView);
        act(replay, R.id.action_replay_increase_line);
        assertTrue(drawn(view, 1000).contains("Ty@11,53 "));
        act(replay, R.id.action_replay_decrease_line);
        act(replay, R.id.action_replay_decrease_line);
        // One increase and two decreases go from 53 down to 49.
        assertTrue(drawn(view, 1000).contains("Ty@11,49 "));
        act(replay, R.id.action_replay_decrease_line);
        // A further decrease leaves 49 in place, so the spacing has a floor.
        assertTrue(drawn(view, 1000).contains("Ty@11,49 "));
    }

    @Test
    public void replayPansByDraggingAndResets() throws Exception {
        act(main, R.id.simplify_button, "y=x*x");
        Activity replay = act(main, R.id.action_replay);
        View view = replay.findViewById(R.id.replayView);
        act(replay, R.id.action_replay_zoomin);
        act(replay, R.id.action_replay_increase_line);
        // The drag of 30 right and 50 down shifts the symbol with it.
        assertTrue(drawn(view, 1000, 100, 100, 130, 150, 130, 150).contains("Ty@41,108 "));
        act(replay, R.id.action_replay_reset);
        // Reset returns to the default zoom, spacing and offset.
        assertTrue(drawn(view, 1000).contains("Ty@11,51 "));
    }

    @Test
    public void replaySendMailHasTheMainScreenSendThePageWithTheEmailFeature() throws Exception {
        for (int i = 0; i < 2; i++) {
            Activity replay = act(main, R.id.action_replay, "y=x^2");
            // The request is saved before act overwrites started, so the result can be paired with
            // it.
            Intent request = started;
            act(replay, R.id.action_replay_sendmail);
            assertTrue(replay.isFinishing());
            assertEquals(ActivityReplay.resultSendMail, shadowOf(replay).getResultCode());
            // The replay screen's result is handed to main by hand, since the test has to deliver
            // it itself.
            shadowOf(main).receiveResult(request, shadowOf(replay).getResultCode(), shadowOf(replay).getResultIntent());
            if (i == 0) { // refused without the email feature
                assertNull(shadowOf(main).getNextStartedActivity());
                TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_builder_message);
                assertEquals("Your license does not support feature \"email\".\nTo use this feature, upgrade your license.", message.getText().toString());
                // The feature is enabled only after the first refusal, so the second round sends.
                AppContext.getInstance().setEnabledFeatures(new HashSet<>(Collections.singleton(Feature.email)));
            }
        }
        // a chooser for a mail with the page attached
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822 Myron page", send.getType() + " " + send.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri page = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attached page holds the current expression in an active element.
        assertTrue(new String(Files.readAllBytes(Paths.get(page.getPath())), "UTF-8").contains("<active>y=x^2</active>"));
    }
}
