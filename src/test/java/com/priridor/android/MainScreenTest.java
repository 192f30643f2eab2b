/*
 * Drives ActivityAlgebra through its own views as a user would, checking the output field, the
 * saved expressions, history, toasts and dialogs. Each test works on a freshly set-up activity.
 * press clicks a button and then draws algebraView on a bitmap, which gives each expression its
 * bounds, and touch sends down, move and up events at positions taken from those bounds. Glyphs
 * replaces Paint's text measurement, so bounds are non-zero and predictable and the touch
 * positions hit the intended terms.
 */
package com.priridor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.c.a.expr.Expr;
import com.cymero.expr.SavedRule;
import com.priridor.lite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPaint;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen's jobs, each through the real activity as the launcher starts it (behind the
 * licence/expiry dialog it shows on resume): buttons clicked, terms and icons touched, keys pressed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainScreenTest.Glyphs.class)
public class MainScreenTest {
    /** Glyph boxes for the layout that touches hit, on every machine (Robolectric's legacy Paint measures none). */
    @Implements(Paint.class)
    public static class Glyphs extends ShadowPaint {
        @Implementation
        protected void getTextBounds(String text, int start, int end, Rect bounds) {
            // A box for end - start characters, reaching textSize above the baseline and a quarter
            // of it below, half textSize wide per character; textSize 40 and three characters give
            // (0, -40, 60, 10).
            bounds.set(0, (int) -getTextSize(), (int) (getTextSize() / 2 * (end - start)), (int) getTextSize() / 4);
        }
    }

    ActivityController<ActivityAlgebra> controller;
    ActivityAlgebra a;

    @Before
    public void start() {
        // setup creates, starts and resumes the activity and makes it visible, as a launch would.
        controller = Robolectric.buildActivity(ActivityAlgebra.class, new Intent(Intent.ACTION_MAIN)).setup();
        a = controller.get();
    }

    /** Clicks (or long-clicks) the button, lets the screen draw a frame and returns the output field's text. */
    String press(int id, boolean longClick) {
        View button = a.findViewById(id);
        if (longClick) button.performLongClick(); else button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Drawing lays out the expressions, and touches read their bounds from that layout;
        // without a frame after each change the bounds would be out of date.
        a.algebraView.draw(new Canvas(Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888)));
        return a.headerView.getText().toString();
    }

    /** Puts a finger on the view at x, y, moves it across to toX and lifts it. */
    void touch(View view, float x, float y, float toX) {
        long t = SystemClock.uptimeMillis();
        // All three events share one down time and come 20 ms apart; y stays fixed, so only the
        // horizontal position moves, and toX equal to x makes it a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void goEvaluatesInputAndAddKeepsTheOldExpression() {
        a.inputField.setText("x + 1 = 3");
        // Spaces are dropped and * is shown as ⋅.
        assertEquals("x+1=3", press(R.id.btnGo, false));
        a.inputField.setText("y=2x");
        assertEquals("y=2⋅x", press(R.id.btnAdd, false));
        // Add makes the expression that was active the first saved one and shows the new input.
        assertEquals("x+1=3", ((SavedRule) a.algebraView.getOtherModels().get(0)).rule.toString());
        assertEquals(1, a.algebraView.getOtherModels().size());
        // History item 0 is the latest input.
        assertEquals("y=2⋅x", a.history.getItem(0).text);
    }

    @Test
    @Config(qualifiers = "w900dp-h700dp-mdpi") // no short labels: the layout's own
    public void operationButtonsShowTheirWordsOnALargeScreen() {
        String words = "";
        for (int id : new int[] {R.id.simplify_button, R.id.factor_button, R.id.distribute_button, R.id.gather_button})
            words += ((TextView) a.findViewById(id)).getText() + " ";
        // On a large screen each button keeps the full word from its layout.
        assertEquals("Simplify Factor Distribute Canonify ", words);
    }

    @Test
    public void typingMistakeShowsTheParserMessage() {
        a.inputField.setText("3*+");
        // The failed parse leaves the output field with the expression the fresh screen starts
        // with.
        assertEquals("y=3⋅x^2+2⋅x-1", press(R.id.btnGo, false));
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_builder_message);
        assertEquals("unexpected end of input", message.getText().toString());
    }

    @Test
    public void typedFractionShowsASlashBetweenItsParts() {
        a.inputField.setText("1/x");
        press(R.id.btnGo, false);
        Canvas screen = new Canvas(Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888));
        a.algebraView.draw(screen);
        // No rectangle is drawn for the fraction, so the first line drawn is its slash.
        assertEquals(0, shadowOf(screen).getRectPaintHistoryCount());
        ShadowCanvas.LinePaintHistoryEvent slash = shadowOf(screen).getDrawnLine(0);
        // Screen y grows downward, so a smaller stopY with a larger stopX is a line rising to the
        // right.
        assertTrue(slash.stopX > slash.startX && slash.stopY < slash.startY); // rising to the right
    }

    @Test
    public void touchSelectsAndDragsATermOrBringsBackASavedExpression() {
        a.inputField.setText("x+1=3");
        press(R.id.btnGo, false);
        a.inputField.setText("y=a+b+c");
        press(R.id.btnAdd, false);
        // The right side's second child is c, as the selection assertion below confirms.
        Expr c = a.algebraView.getModel().getRoot().child(1).child(1);
        // Pressing just inside c's left edge and dragging two pixels left, past that edge, selects
        // c and moves it one place left.
        touch(a.algebraView, c.bounds.left + 1, c.bounds.baseline - 1, c.bounds.left - 1);
        assertEquals("c", a.algebraView.getSelected().toString());
        assertEquals("y=a+c+b", a.headerView.getText().toString());
        Expr saved = ((SavedRule) a.algebraView.getOtherModels().get(0)).rule;
        // Tapping a saved expression makes it the active one and saves the previously active one
        // in its place.
        touch(a.algebraView, saved.bounds.left + 1, saved.bounds.baseline - 1, saved.bounds.left + 1);
        assertEquals("x+1=3", a.headerView.getText().toString());
        assertEquals("y=a+c+b", ((SavedRule) a.algebraView.getOtherModels().get(0)).rule.toString());
    }

    @Test
    public void copySelectionToInputOrAskForOne() {
        a.inputField.setText("y=3*x+2");
        press(R.id.btnGo, false);
        a.inputField.setText(""); // the math keyboard is up: the selection goes in at the cursor
        press(R.id.btnRedo, false);
        assertEquals("select a subexpression", ShadowToast.getTextOfLatestToast());
        Expr product = a.algebraView.getModel().getRoot().child(1).child(0);
        // Halfway across the product's bounds lies its multiplication dot, so the tap selects the
        // product and not one of its factors.
        float x = product.bounds.left + product.bounds.width / 2f; // on its dot
        touch(a.algebraView, x, product.bounds.baseline - 1, x);
        press(R.id.btnRedo, false);
        // The selection is copied into the empty input at the cursor in the output form, with its
        // dot.
        assertEquals("3⋅x", a.inputField.getText().toString());
    }

    @Test
    public void encodeSymbolsInOutput() {
        a.inputField.setText("x*y");
        press(R.id.btnGo, false);
        // The multiplication dot comes out as $m.
        assertEquals("x$my", press(R.id.btnRedoSelection, false));
    }

    @Test
    public void simplifySelectionOrAll() {
        a.inputField.setText("(2+3)*(4+5)");
        press(R.id.btnGo, false);
        Expr sum = a.algebraView.getModel().getRoot().child(0).child(0);
        float x = sum.bounds.left + sum.bounds.width / 2f; // on its plus
        touch(a.algebraView, x, sum.bounds.baseline - 1, x);
        assertEquals("2+3", a.algebraView.getSelected().toString());
        // A click simplifies only the selected 2+3.
        assertEquals("5⋅(4+5)", press(R.id.simplify_button, false));
        // A long click simplifies the whole expression, down to 45.
        assertEquals("45", press(R.id.simplify_button, true));
    }

    @Test
    public void distributeFactorCanonify() {
        a.inputField.setText("(x+1)*(x+2)");
        press(R.id.btnGo, false);
        // Distribute multiplies out every pair of terms without collecting them.
        assertEquals("x⋅x+x⋅2+1⋅x+1⋅2", press(R.id.distribute_button, false));
        // Canonify then collects them into powers and coefficients.
        assertEquals("x^2+3⋅x+2", press(R.id.gather_button, false));
        a.inputField.setText("2*x+3*x"); // Factor takes out x (x⋅(2+3)); Simplify's one-step rules leave 2⋅x+3⋅x
        press(R.id.btnGo, false);
        assertEquals("5⋅x", press(R.id.factor_button, false));
    }

    @Test
    public void distributeLong() {
        a.inputField.setText("y=(x+1)*(x+2)");
        press(R.id.btnGo, false);
        Expr sum = a.algebraView.getModel().getRoot().child(1).child(0);
        float x = sum.bounds.left + sum.bounds.width / 2f;
        touch(a.algebraView, x, sum.bounds.baseline - 1, x);
        assertEquals("x+1", a.algebraView.getSelected().toString());
        // With x+1 selected, the long click still expands the whole product on the right side.
        assertEquals("y=x⋅x+x⋅2+1⋅x+1⋅2", press(R.id.distribute_button, true));
    }

    @Test
    public void moveTermLeftAndRight() {
        a.inputField.setText("y=a+b+c");
        press(R.id.btnGo, false);
        Expr c = a.algebraView.getModel().getRoot().child(1).child(1);
        // A tap without a drag only selects c.
        touch(a.algebraView, c.bounds.left + 1, c.bounds.baseline - 1, c.bounds.left + 1);
        assertEquals("c", a.algebraView.getSelected().toString());
        assertEquals("y=a+c+b", press(R.id.left_button, false));
        assertEquals("y=a+b+c", press(R.id.right_button, false));
        // A long click moves the term all the way, so left takes c to the front and right takes it
        // back to the end.
        assertEquals("y=c+a+b", press(R.id.left_button, true));
        assertEquals("y=a+b+c", press(R.id.right_button, true));
    }

    @Test
    public void undoRedoStepsAndEnds() {
        a.inputField.setText("x+x");
        press(R.id.btnGo, false);
        press(R.id.simplify_button, false);
        // each input starts its own derivation: Undo stops at it
        a.inputField.setText("(x+1)*(x+1)");
        press(R.id.btnGo, false);
        // Undo stops at the expression the second input started, so it stays as it is.
        assertEquals("(x+1)⋅(x+1)", press(R.id.undo_button, false));
        assertEquals("Nothing to undo", ShadowToast.getTextOfLatestToast());
        a.algebraView.setSelected(a.algebraView.getModel().getRoot());
        press(R.id.distribute_button, true);
        assertEquals("x^2+2⋅x+1", press(R.id.simplify_button, false));
        // One undo step goes back to before the simplify.
        assertEquals("x⋅x+x⋅1+1⋅x+1⋅1", press(R.id.undo_button, false));
        assertEquals("x^2+2⋅x+1", press(R.id.redo_button, false));
        // The second redo has no step left, so the expression stays and a toast reports it.
        assertEquals("x^2+2⋅x+1", press(R.id.redo_button, false));
        assertEquals("Nothing to redo", ShadowToast.getTextOfLatestToast());
        assertEquals("(x+1)⋅(x+1)", press(R.id.undo_button, true));
        // A long undo goes back to the input, and a long redo forward to the last step.
        assertEquals("x^2+2⋅x+1", press(R.id.redo_button, true));
    }

    @Test
    public void extraButtonRepeatsTheLastMenuAction() {
        a.inputField.setText("y=3*x+2");
        press(R.id.btnGo, false);
        Menu menu = new PopupMenu(a, a.algebraView).getMenu();
        a.onCreateOptionsMenu(menu);
        // The menu's exchange action swaps the two sides of the equation.
        a.onOptionsItemSelected(menu.findItem(R.id.action_exchange));
        assertEquals("3⋅x+2=y", a.headerView.getText().toString());
        assertEquals("Exc", ((TextView) a.findViewById(R.id.extra_button)).getText().toString());
        // The extra button takes a short label for the last menu action, and pressing it repeats
        // the swap, giving the original order back.
        assertEquals("y=3⋅x+2", press(R.id.extra_button, false));
    }

    @Test
    public void clearIconEmptiesTheInput() {
        a.inputField.setText("x+1");
        // One pixel inside the right padding lands on the right-hand compound drawable, the clear
        // icon.
        float x = a.inputField.getWidth() - a.inputField.getPaddingRight() - 1; // on the clear icon
        touch(a.inputField, x, a.inputField.getHeight() / 2f, x);
        assertEquals("", a.inputField.getText().toString());
        // Once the input is empty the right drawable, index 2, is removed.
        assertNull(a.inputField.getCompoundDrawables()[2]);
    }

    @Test
    public void mathKeyboard() {
        KeyboardView keys = a.keyboardHelper.getKeyboardView();
        java.util.function.IntConsumer key = code -> {
            // Each key is found by its code and touched at the centre of its box.
            Keyboard.Key k = (Keyboard.Key) a.keyboardHelper.keysByCode.get(code);
            touch(keys, k.x + k.width / 2f, k.y + k.height / 2f, k.x + k.width / 2f);
        };
        a.inputField.setText("");
        key.accept(149); // 1
        key.accept(-5); // alt once: the symbol set, for one key
        key.accept(158);
        key.accept(-2); // opt once: the function set
        key.accept(152);
        char page = ((Keyboard.Key) a.keyboardHelper.keysByCode.get('u')).label.charAt(0); // shared by all keyboards
        // The 'u' key's label shows the letter page in use, and the next page starts five letters
        // later, or wraps to 'a' after the page labelled 'u'; 'a' gives 'f'.
        char next = page == 'u' ? 'a' : (char) (page + 5);
        key.accept(-4); // next letter page
        key.accept('u');
        key.accept(-5); // alt locked: capitals
        key.accept(-5);
        key.accept('u');
        // With capitals locked, both taps type the upper-case letter, and the backspace after them
        // removes one.
        key.accept('u');
        key.accept(8); // backspace
        // Thus the keys before typed "1≠cos ", then one small and one capital letter of the next
        // page.
        String typed = "1≠cos " + next + Character.toUpperCase(next);
        assertEquals(typed, a.inputField.getText().toString());
        int size = a.keyboardSize;
        key.accept(-2); // Enter with opt and alt lit: the next keyboard size
        key.accept(10);
        // The size cycles through four values, so 3 goes back to 0.
        assertEquals((size + 1) % 4, a.keyboardSize);
        key.accept(10); // Enter: Go
        // Enter alone acts like Go and shows the typed text as the output.
        assertEquals(typed, a.headerView.getText().toString());
    }

    @Test
    public void workspaceAndHistoryKeptWhenTheScreenIsMadeAnew() {
        a.inputField.setText("x+1=3");
        press(R.id.btnGo, false);
        a.inputField.setText("y=2*x");
        press(R.id.btnAdd, false);
        a = controller.recreate().get(); // turned: paused, saved, destroyed, then a new screen resumed
        // The active expression survives the new screen.
        assertEquals("y=2⋅x", a.headerView.getText().toString());
        assertEquals("x+1=3", ((SavedRule) a.algebraView.getOtherModels().get(0)).rule.toString());
        // The earlier input moves to history index 1, behind the later one.
        assertEquals("x+1=3", a.history.getItem(1).text);
        Dialog licence = ShadowDialog.getLatestDialog(); // shown on the new screen, not the destroyed one
        // The dialog's base context has to be the new activity, so the dialog belongs to the
        // screen now shown.
        assertEquals(a, ((ContextWrapper) licence.getContext()).getBaseContext());
    }
}
