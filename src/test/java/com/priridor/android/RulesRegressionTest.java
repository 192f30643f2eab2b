/*
 * Drives the main activity through its options menu under Robolectric to check the rules screen
 * and the regression-test dialog. Before each test, start() clears the static instance of Platform
 * and AppContext and resets both rule sets, then builds a fresh ActivityAlgebra. menu() selects an
 * item on any activity, and when main starts ActivityRules it builds that screen from the sent
 * Intent, setting screen, request and list for rows() and later menu calls. regression() opens the
 * dialog, presses Run and polls until the summary line arrives, so a test compares the whole
 * dialog text.
 */
package com.priridor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.book.core.AppContext;
import com.book.core.Feature;
import com.book.core.Platform;
import com.cymero.expr.SavedRule;
import com.cymero.expr.SubstitutionRules;
import com.cymero.expr.TransformationRules;
import com.priridor.lite.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The rules screen and the regression-test dialog, reached from the main screen's menu as a user
 * reaches them (the licence dialog stays open behind them).
 */
@RunWith(RobolectricTestRunner.class)
public class RulesRegressionTest {
  ActivityController<ActivityAlgebra> app;
  ActivityAlgebra main;
  ActivityController<ActivityRules> screen; // the rules screen the last menu item opened, and its Intent
  Intent request;
  /**
   * Set only by menu() once main has opened a rules screen, so rows() needs such a call first.
   */
  ListView list;
  /**
   * Kept by regression() so a test can still read the dialog's progress bar and press its buttons
   * after the run.
   */
  Dialog dialog;
  /**
   * The file that the "from file" regression item reads; tests write it before running, and the
   * import test expects the chosen file to end up here.
   */
  File regressionXml;

  @Before
  public void start() throws Exception {
    for (Class<?> c : new Class<?>[] {Platform.class, AppContext.class}) { // bind this test's app, not the first test's
      Field f = c.getDeclaredField("instance");
      f.setAccessible(true);
      f.set(null, null);
    }
    // The rule sets are static as well, so without a reset, rules added in an earlier test would
    // show up in this test's lists.
    SubstitutionRules.reset();
    TransformationRules.reset();
    // setup() runs create, start and resume, so the input field, buttons and menu are live when
    // the test begins.
    app = Robolectric.buildActivity(ActivityAlgebra.class, new Intent(Intent.ACTION_MAIN)).setup();
    main = app.get();
    regressionXml = new File(main.getDir("data", 0), "regression.xml");
  }

  /** Picks an item of the activity's inflated options menu; a rules screen it starts is built from the Intent sent. */
  MenuItem menu(Activity a, int id) {
    // A new MenuBuilder on each call, so the returned item carries only the state set by this
    // inflation and selection.
    Menu m = new MenuBuilder(a);
    a.onCreateOptionsMenu(m);
    MenuItem item = m.findItem(id);
    a.onOptionsItemSelected(item);
    // Runs the work the selection posted, such as showing a dialog or starting an activity, before
    // the started Intent is inspected.
    shadowOf(Looper.getMainLooper()).idle();
    // Peeking leaves the Intent queued, so starts that are not a rules screen, like the import
    // chooser, stay for the test to take.
    Intent next = shadowOf(a).peekNextStartedActivity();
    // Only a start of ActivityRules from main opens a screen; selections on the rules screen
    // itself leave screen, request and list as they were.
    if (a == main && next != null && next.getComponent() != null && next.getComponent().getClassName().equals(ActivityRules.class.getName())) {
      // request is kept so a test can hand the screen's result back to main as the reply to this
      // Intent.
      request = shadowOf(a).getNextStartedActivity();
      screen = Robolectric.buildActivity(ActivityRules.class, request).setup();
      list = screen.get().findViewById(R.id.rules_list);
    }
    return item;
  }

  /** The rows the rules list shows: check box, lock icon (L locked, U not) and the rule drawn. */
  String rows() {
    // Lets changes posted by a click or a menu action reach the list before its rows are read.
    shadowOf(Looper.getMainLooper()).idle();
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < list.getChildCount(); i++) {
      View v = list.getChildAt(i);
      // The lock is told apart by the drawable's source resource; any icon other than
      // ic_content_lock prints U. A checked, locked row prints "[x] L " and then its expression.
      int lock = shadowOf(((ImageView) v.findViewById(R.id.ruleslock)).getDrawable()).getCreatedFromResId();
      b.append(((CheckBox) v.findViewById(R.id.rulescheck)).isChecked() ? "[x] " : "[ ] ")
          .append(lock == R.drawable.ic_content_lock ? "L " : "U ")
          .append(((ExpressionView) v.findViewById(R.id.rulesLeft)).getExpr()).append("\n");
    }
    return b.toString();
  }

  /** Opens the regression dialog from the menu, sets verbose, presses Run and returns the text once the summary is in. */
  String regression(int id, boolean verbose) throws Exception {
    // menu() idles the looper, so the dialog the item shows is the latest one here.
    menu(main, id);
    dialog = ShadowDialog.getLatestDialog();
    ((CheckBox) dialog.findViewById(R.id.test_verbose)).setChecked(verbose);
    // Run starts the suite, and results are posted to the text view as the cases finish.
    dialog.findViewById(R.id.dialog_builder_positive).performClick();
    TextView text = dialog.findViewById(R.id.test_text);
    // At most 1200 polls of 50 ms, about a minute, idling the main looper each time so posted
    // output lands; the loop stops once the summary, such as "3 tests, 1 passed, 1 fatal, 1
    // benign\n", ends the text.
    for (int i = 0; i < 1200 && !text.getText().toString().endsWith(" benign\n"); i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // The run time changes from run to run, so its line is cut down to "run time\n" and tests can
    // compare exact text.
    return text.getText().toString().replaceAll("run time : .*\n", "run time\n");
  }

  @Test
  public void transformsScreenListsARuleAddedOnTheMainScreen() {
    // Go evaluates the typed equation; the next items make it a transformation, add it to the
    // rules and open the transforms screen.
    main.inputField.setText("a*(b+c)=a*b+a*c");
    main.findViewById(R.id.btnGo).performClick();
    menu(main, R.id.action_totransform);
    menu(main, R.id.action_addToRules);
    menu(main, R.id.action_edittransform);
    // The added rule comes first and unlocked, ahead of the six locked built-in transforms.
    assertEquals("[ ] U ʈa⋅(b+c)→a⋅b+a⋅c\n[ ] L ʈsin x^2+cos x^2→1\n[ ] L ʈtan x→sin x÷cos x\n"
        + "[ ] L ʈsin (2⋅x)→2⋅sin x⋅cos x\n[ ] L ʈln(a⋅b)→ln(a)+ln(b)\n[ ] L ʈln(a÷b)→ln(a)-ln(b)\n"
        + "[ ] L ʈln(a^b)→b⋅ln(a)\n", rows());
  }

  @Test
  public void checkAllChecksTheRulesAndTogglesItsIcon() {
    main.inputField.setText("a*(b+c)=a*b+a*c");
    main.findViewById(R.id.btnGo).performClick();
    menu(main, R.id.action_totransform);
    menu(main, R.id.action_addToRules);
    menu(main, R.id.action_edittransform);
    // Selected on the rules screen, so menu() returns the item without building a new screen.
    MenuItem all = menu(screen.get(), R.id.action_checkallrules);
    assertTrue(all.isChecked());
    assertEquals(R.drawable.myron_checkbox_on, shadowOf(all.getIcon()).getCreatedFromResId());
    assertTrue(rows().startsWith("[x] U ʈa⋅(b+c)→a⋅b+a⋅c\n[ ] L ʈsin x^2+cos x^2→1\n"));
    // Selecting the same item again reverses it: the icon goes back and no row stays checked.
    screen.get().onOptionsItemSelected(all);
    assertEquals(R.drawable.ic_action_select_all, shadowOf(all.getIcon()).getCreatedFromResId());
    assertFalse(rows().contains("[x]"));
  }

  @Test
  public void removeDeletesTheMarkedRulesAndSavesTheSet() throws Exception {
    for (String rule : new String[] {"a*(b+c)=a*b+a*c", "x^2-1=(x+1)*(x-1)"}) {
      main.inputField.setText(rule);
      main.findViewById(R.id.btnGo).performClick();
      menu(main, R.id.action_totransform);
      menu(main, R.id.action_addToRules);
    }
    menu(main, R.id.action_edittransform);
    // Newest rule first: row 0 is x^2-1→…, row 1 is a⋅(b+c)→…, row 2 the first built-in.
    list.getChildAt(1).findViewById(R.id.rulescheck).performClick();
    list.getChildAt(2).findViewById(R.id.rulescheck).performClick(); // a locked (built-in) rule stays
    menu(screen.get(), R.id.action_removerule);
    assertTrue(rows().startsWith("[ ] U ʈx^2-1→(x+1)⋅(x-1)\n[ ] L ʈsin x^2+cos x^2→1\n[ ] L ʈtan x→sin x÷cos x\n"));
    // Eight rows before the removal; only the unlocked marked one goes, so 2 + 6 − 1 = 7.
    assertEquals(7, list.getCount());
    String saved = new String(Files.readAllBytes(new File(main.getDir("data", 0), "transforms.xml").toPath()), "UTF-8");
    // Whitespace between tags is collapsed, so the check covers content alone; only the user's
    // remaining rule is written, not the built-ins.
    assertTrue(saved, saved.replaceAll(">\\s+<", "><").trim().endsWith("<transforms version=\"3\"><rule>ʈx^2-1→(x+1)⋅(x-1)</rule></transforms>"));
  }

  @Test
  public void leavingTheScreenSavesAndReopeningShowsTheRules() {
    main.inputField.setText("a*(b+c)=a*b+a*c");
    main.findViewById(R.id.btnGo).performClick();
    menu(main, R.id.action_totransform);
    menu(main, R.id.action_addToRules); // without the rules feature the rule is not saved here
    menu(main, R.id.action_edittransform);
    // Back and then the full teardown make the screen save on leaving, which is what lets the rule
    // survive the reset below.
    screen.get().onBackPressed();
    screen.pause().stop().destroy();
    menu(main, R.id.action_reset); // drops the rule sets held in memory
    menu(main, R.id.action_edittransform);
    assertTrue(rows().startsWith("[ ] U ʈa⋅(b+c)→a⋅b+a⋅c\n[ ] L ʈsin x^2+cos x^2→1\n"));
  }

  @Test
  public void shareReturnsTheCheckedRulesWhichTheMainScreenEvaluates() {
    // Sharing rules back to the main screen needs the rules feature; it is switched off again at
    // the end.
    AppContext.getInstance().setEnabledFeatures(new HashSet<>(Arrays.asList(Feature.rules)));
    menu(main, R.id.action_edit);
    // The substitution rules, written with "=", rather than the transforms.
    assertTrue(rows().startsWith("[ ] L cos x^2=1-sin x^2\n[ ] L tan x=sin x÷cos x\n[ ] L sin (2⋅x)=2⋅sin x⋅cos x\n"));
    list.getChildAt(0).findViewById(R.id.rulescheck).performClick();
    list.getChildAt(1).findViewById(R.id.rulescheck).performClick();
    menu(screen.get(), R.id.action_sharerule);
    assertTrue(screen.get().isFinishing());
    Intent result = shadowOf(screen.get()).getResultIntent();
    // Only the two checked rows come back, in list order, as the "rules" string-array extra.
    assertEquals("[cos x^2=1-sin x^2, tan x=sin x÷cos x]", Arrays.toString(result.getStringArrayExtra("rules")));
    // Delivers the result to main's onActivityResult; the pause and resume then let main apply it.
    shadowOf(main).receiveResult(request, shadowOf(screen.get()).getResultCode(), result);
    app.pause().resume();
    // The last rule shared becomes the model root, and the first is kept as the other model at
    // index 1.
    assertEquals("tan x=sin x÷cos x", main.algebraView.getModel().getRoot().toString());
    assertEquals("cos x^2=1-sin x^2", ((SavedRule) main.algebraView.getOtherModels().get(1)).rule.toString());
    AppContext.getInstance().setEnabledFeatures(new HashSet<>());
  }

  @Test
  public void sharedRulesNeedTheRulesFeature() {
    // Without the rules feature the shared result is refused with a licence message, and the model
    // is unchanged.
    String before = main.algebraView.getModel().getRoot().toString();
    menu(main, R.id.action_edit);
    list.getChildAt(0).findViewById(R.id.rulescheck).performClick();
    menu(screen.get(), R.id.action_sharerule);
    shadowOf(main).receiveResult(request, shadowOf(screen.get()).getResultCode(),
        shadowOf(screen.get()).getResultIntent());
    app.pause().resume();
    String messages = "";
    // Joins every shown dialog's message with "|", so the check can require the whole message,
    // bounded on both sides.
    for (Dialog d : ShadowDialog.getShownDialogs()) messages += ((TextView) d.findViewById(R.id.dialog_builder_message)).getText() + "|";
    assertTrue(messages, messages.contains("|Your license does not support feature \"rules\".\nTo use this feature, upgrade your license.|"));
    assertEquals(before, main.algebraView.getModel().getRoot().toString());
  }

  @Test
  public void builtInSuiteRunsAllCasesWithProgress() throws Exception {
    String text = regression(R.id.action_regression, false);
    // The back-reference \1 requires the passed count to equal the test count, with no failures of
    // either kind.
    assertTrue(text, text.matches("run time\n(\\d+) tests, \\1 passed, 0 fatal, 0 benign\n"));
    ProgressBar bar = dialog.findViewById(R.id.test_progress);
    // Max and progress are equal, so the bar ends full after the last case.
    assertEquals(255, bar.getMax());
    assertEquals(255, bar.getProgress());
  }

  @Test
  public void fileSuiteShowsTheFailingCasesAndCountsThenCloses() throws Exception {
    // Three cases: 2+3 passes, x+x gives 2⋅x instead of 3*x and is reported fatal, and y stays y
    // instead of z and is reported benign.
    Files.write(regressionXml.toPath(), ("<regression count='3' version='1' title='mine'><method name='simplify'/>"
        + "<test in='2+3' out='5'/><test in='x+x' out='3*x'/><test in='y' out='z'/></regression>").getBytes("UTF-8"));
    assertEquals("Regression test mine\nsimplify x+x→2⋅x fatal: should be 3⋅x\nsimplify y→y benign: should be z\n"
        + "run time\n3 tests, 1 passed, 1 fatal, 1 benign\n", regression(R.id.action_regressionFromFile, false));
    // Progress is the number of cases run, here 3.
    assertEquals(3, ((ProgressBar) dialog.findViewById(R.id.test_progress)).getProgress());
    dialog.findViewById(R.id.dialog_builder_negative).performClick();
    assertFalse(dialog.isShowing());
  }

  @Test
  public void verboseAddsThePassingCases() throws Exception {
    // The title here sits on the method, not the regression element, so the header reads
    // <untitled>, and verbose prints the method title and the passing 2+3→5.
    Files.write(regressionXml.toPath(), ("<regression count='2' version='1'><method name='simplify' title='sum'/>"
        + "<test in='2+3' out='5'/><test in='x+x' out='3*x'/></regression>").getBytes("UTF-8"));
    assertEquals("Regression test <untitled>\nsum\n2+3→5\nx+x→2⋅x fatal: should be 3⋅x\n"
        + "run time\n2 tests, 1 passed, 1 fatal, 0 benign\n", regression(R.id.action_regressionFromFile, true));
  }

  @Test
  public void missingOrMalformedRegressionFileEndsInAMessage() throws Exception {
    // With no file the run ends with the file error and zero counts.
    assertTrue(regression(R.id.action_regressionFromFile, false)
        .endsWith("regression.xml (No such file or directory)\nrun time\n0 tests, 0 passed, 0 fatal, 0 benign\n"));
    // Truncated XML; the parser's message can span lines, so (?s) lets ".+" match it all.
    Files.write(regressionXml.toPath(), "<regression count='1' version='1'><method name='simplify'/><test in='2+3' out='5'".getBytes("UTF-8"));
    String broken = regression(R.id.action_regressionFromFile, false);
    assertTrue(broken, broken.matches("(?s).+\nrun time\n0 tests, 0 passed, 0 fatal, 0 benign\n"));
    // Version 2 is refused before any case runs.
    Files.write(regressionXml.toPath(), "<regression count='1' version='2'><method name='simplify'/><test in='2+3' out='5'/></regression>".getBytes("UTF-8"));
    assertEquals("file version 2 does not match supported version 1\nrun time\n0 tests, 0 passed, 0 fatal, 0 benign\n",
        regression(R.id.action_regressionFromFile, false));
    // An unknown method name is reported and none of its cases run.
    Files.write(regressionXml.toPath(), "<regression count='1' version='1'><method name='shrink'/><test in='2+3' out='5'/></regression>".getBytes("UTF-8"));
    assertEquals("Regression test <untitled>\nshrink: no such method\nrun time\n0 tests, 0 passed, 0 fatal, 0 benign\n",
        regression(R.id.action_regressionFromFile, false));
  }

  @Test
  public void importCopiesTheChosenFileToRegressionXml() throws Exception {
    // With no picker package installed, import shows a message and starts nothing.
    menu(main, R.id.action_regressionImport); // without the Dropbox app: the app's message, no crash
    assertNull(shadowOf(main).getNextStartedActivity());
    assertEquals("Computational inconsistency",
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_builder_message)).getText().toString());
    PackageInfo dropbox = new PackageInfo();
    dropbox.packageName = "com.dropbox.android";
    // Installing a package of that name lets import send ACTION_GET_CONTENT to it.
    shadowOf(main.getPackageManager()).installPackage(dropbox);
    menu(main, R.id.action_regressionImport);
    Intent chooser = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_GET_CONTENT + " com.dropbox.android", chooser.getAction() + " " + chooser.getPackage());
    File chosen = File.createTempFile("chosen", ".xml");
    Files.write(chosen.toPath(), "<regression count='0' version='1' title='imported'/>".getBytes("UTF-8"));
    // A RESULT_OK reply with a file Uri has main copy that file to regression.xml, so the next
    // file run shows its title and its zero cases.
    shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
    assertEquals("Regression test imported\nrun time\n0 tests, 0 passed, 0 fatal, 0 benign\n",
        regression(R.id.action_regressionFromFile, false));
  }
}
