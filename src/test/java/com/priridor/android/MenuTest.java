/*
 * Drives the main algebra screen's options menu under Robolectric. Each test builds the activity
 * and a fresh menu in start, then uses run to type input, select a node and pick an item. It then
 * reads the header text, the latest toast or the latest dialog. run drains the main looper after
 * the click so that posted work has finished before anything is read. Enabled licence features
 * live in the AppContext singleton, which outlives each activity, so licenceOff empties them after
 * every test.
 */
package com.priridor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.book.core.AppContext;
import com.book.core.Feature;
import com.c.a.expr.Expr;
import com.priridor.lite.R;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's options menu: each item run as a user would, on typed input. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
  /**
   * Rebuilt for every test; its inputField, algebraView, headerView and history fields are read
   * and driven directly rather than through the UI.
   */
  ActivityAlgebra main;
  /**
   * Filled once per test by the activity itself, so title and visibility changes the activity
   * makes later (extra items, the debug item) show up here when items are looked up by id.
   */
  Menu menu;

  @Before
  public void start() {
    // setup() carries the activity through create, start and resume, so its views and layout exist
    // before any findViewById or click.
    main = Robolectric.buildActivity(ActivityAlgebra.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    // A MenuBuilder stands in for the action bar menu; onCreateOptionsMenu in the next step
    // populates it with the real item ids.
    menu = new MenuBuilder(main);
    main.onCreateOptionsMenu(menu);
  }

  @After
  public void licenceOff() {
    // Without this reset, a test that enables transforms or files would leak those features into
    // later tests, and licenceRefused depends on starting with none.
    AppContext.getInstance().setEnabledFeatures(new HashSet());
  }

  /**
   * Depth-first search that checks a node before its children and takes children in index order,
   * so an outer node wins over an inner one with the same text. The printed multiplication sign is
   * turned into * before comparing, so a selection can be written "3*x" although the node prints
   * with the dot. Returns null when nothing matches, and run then passes null to setSelected.
   */
  static Expr find(Expr e, String text) {
    if (e.toString().replace("\u22c5", "*").equals(text)) return e;
    for (int i = 0; i < e.childCount(); i++) {
      Expr f = find(e.child(i), text);
      if (f != null) return f;
    }
    return null;
  }

  /** Types input (when given) and presses Go, selects the node printed as selection, clicks the item (id 0: none); returns the output field. */
  String run(String input, String selection, int id) {
    // A null input keeps the current expression, so a menu item can act on whatever the previous
    // step produced.
    if (input != null) {
      main.inputField.setText(input);
      main.findViewById(R.id.btnGo).performClick();
    }
    // Selection happens after Go because Go replaces the model; a node found before that would
    // belong to the old tree.
    if (selection != null) main.algebraView.setSelected(find(main.algebraView.getModel().getRoot(), selection));
    // Id 0 skips the menu entirely, which is how tests just enter an expression with Go.
    if (id != 0) main.onOptionsItemSelected(menu.findItem(id));
    // Toasts, dialogs and header updates may be posted to the main looper; idling it makes them
    // visible before the header is read.
    shadowOf(Looper.getMainLooper()).idle();
    return main.headerView.getText().toString();
  }

  /** The latest dialog's message, or "" when the latest dialog has none. */
  static String message() {
    TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_builder_message);
    return text == null ? "" : text.getText().toString();
  }

  @Test
  public void isolateDifferentiateIntegrate() {
    // Isolating x in y=3*x+2 moves the 2 and the 3 across and leaves x alone on the right.
    assertEquals("(y-2)/3=x", run("y=3*x+2", "x", R.id.action_isolate));
    assertEquals("\u0257y\u0257x=\u0257(x^2)\u0257x", run("y=x^2", "x", R.id.action_differentiate));
    assertEquals("\u222by \u0257x=\u222bx^2 \u0257x", run("y=x^2", "x", R.id.action_integrate));
  }

  @Test
  public void nothingSelected() {
    // Differentiating with no node selected is refused with a toast, not an exception, and the
    // same holds for introduce with nothing at all entered.
    run("y=x^2", null, R.id.action_differentiate);
    assertEquals("No derivator selected", ShadowToast.getTextOfLatestToast());
    run(null, null, R.id.action_introduce);
    assertEquals("Select a subexpression", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void uSubstitution() {
    // The selected x^2 becomes u, so the integrand is divided by the derivative 2⋅x and the
    // substitution u(x)→x^2 is kept in the differential.
    assertEquals("y=\u222b2\u22c5x\u22c5cos u/(2\u22c5x) \u0257(u(x)\u2192x^2)",
        run("y=\u222b2*x*cos(x^2) \u0257x", "x^2", R.id.action_u_substitution));
  }

  @Test
  public void substitute() {
    // With a single known definition x=2, subst replaces only the selected x, the one inside 3*x,
    // which is why the trailing x stays.
    run("x=2", null, 0);
    main.inputField.setText("y=3*x+x");
    main.findViewById(R.id.btnAdd).performClick();
    assertEquals("y=3\u22c52+x", run(null, "x", R.id.action_subst));
    // Once a second definition x=5 exists, subst asks which one to use; ticking substAll and
    // taking row 1 replaces every x with 5.
    run("x=5", null, 0);
    main.inputField.setText("y=3*x+x");
    main.findViewById(R.id.btnAdd).performClick();
    run(null, "x", R.id.action_subst);
    Dialog chooser = ShadowDialog.getLatestDialog();
    assertEquals("substitutes", ((TextView) chooser.findViewById(R.id.dialog_builder_title)).getText().toString());
    chooser.findViewById(R.id.substAll).performClick();
    ListView list = chooser.findViewById(R.id.dialog_builder_list);
    shadowOf(list).performItemClick(1);
    assertEquals("y=3\u22c55+5", main.headerView.getText().toString());
  }

  @Test
  public void transform() {
    // Without the transforms feature and with no rule in the workspace, there is nothing to apply.
    run("y=ln(a*b)", "ln(a*b)", R.id.action_transform);
    assertEquals("no transformations", ShadowToast.getTextOfLatestToast());
    // A rule in the workspace applies without the feature; its letters are patterns.
    run("\u0288ln(p*q)\u2192ln(p)+ln(q)", null, 0);
    main.inputField.setText("y=ln(u*v)");
    main.findViewById(R.id.btnAdd).performClick();
    assertEquals("y=ln(u)+ln(v)", run(null, "ln(u*v)", R.id.action_transform));
    // With the feature enabled, the built-in rules split ln(a*b), which needed a workspace rule
    // above.
    AppContext.getInstance().setEnabledFeatures(new HashSet(Arrays.asList(Feature.transforms)));
    assertEquals("y=ln(a)+ln(b)", run("y=ln(a*b)", "ln(a*b)", R.id.action_transform));
  }

  @Test
  public void convertForms() {
    // Exchange swaps the sides, and the next two items rewrite the equation as a transformation
    // and as a definition of y(x).
    assertEquals("3\u22c5x+2=y", run("y=3*x+2", null, R.id.action_exchange));
    assertEquals("\u0288y\u21923\u22c5x+2", run("y=3*x+2", null, R.id.action_totransform));
    assertEquals("y(x)\u21923\u22c5x+2", run("y=3*x+2", null, R.id.action_todefinition));
    // With null input, toequation acts on the definition left by the step before and turns it back
    // into an equation.
    assertEquals("y(x)=3\u22c5x+2", run(null, null, R.id.action_toequation));
  }

  @Test
  public void crossEvaluateRectify() {
    // Cross-multiplying a/b+c/d gives the common denominator b⋅d with numerator a⋅d+c⋅b.
    assertEquals("y=(a\u22c5d+c\u22c5b)/(b\u22c5d)", run("y=a/b+c/d", "a/b+c/d", R.id.action_cross));
    assertEquals("y=5", run("y=2+3", "2+3", R.id.action_eval));
    assertEquals("y=a-b-c", run("y=a-(b+c)", "a-(b+c)", R.id.action_tool_rectify));
  }

  @Test
  public void polynomialDivision() {
    // Polynomial division rewrites the numerator as the divisor times the quotient, (x+1)⋅(x+2),
    // without cancelling.
    assertEquals("y=(x+1)\u22c5(x+2)/(x+1)", run("y=(x^2+3*x+2)/(x+1)", "(x^2+3*x+2)/(x+1)", R.id.action_polydivide));
    // The root item opens an editor; entering x-1 factors x^2-1 as (x-1)⋅(x+1).
    run("y=x^2-1", "x^2-1", R.id.action_root);
    Dialog edit = ShadowDialog.getLatestDialog();
    ((TextView) edit.findViewById(R.id.expr_text)).setText("x-1");
    edit.findViewById(R.id.dialog_builder_positive).performClick();
    assertEquals("y=(x-1)\u22c5(x+1)", main.headerView.getText().toString());
    // Asking for a root of an already factored product is refused with a message naming the
    // expression.
    run(null, "(x-1)*(x+1)", R.id.action_root);
    edit = ShadowDialog.getLatestDialog();
    ((TextView) edit.findViewById(R.id.expr_text)).setText("2");
    edit.findViewById(R.id.dialog_builder_positive).performClick();
    assertEquals("(x-1)\u22c5(x+1): not in polynomial form", message());
  }

  @Test
  public void quadraticSquareEchelon() {
    // Roots keep the formula unevaluated: for x^2+3*x+2 the discriminant is 9-8=1 and the divisor
    // is 2a=2; for 2*x^2+3*x-2 it is 9+16=25 and 4, with the leading 2 kept in front.
    assertEquals("y=(x-(-3+\u221a1)/2)\u22c5(x-(-3-\u221a1)/2)", run("y=x^2+3*x+2", "x^2+3*x+2", R.id.action_quadratic));
    assertEquals("y=2\u22c5(x-(-3+\u221a25)/4)\u22c5(x-(-3-\u221a25)/4)", run("y=2*x^2+3*x-2", "2*x^2+3*x-2", R.id.action_quadratic));
    // Completing the square of x^2+4*x+1 gives 1⋅(x+4/(2⋅1))^2 plus the constant 1-4^2/(4⋅1),
    // again unevaluated.
    assertEquals("y=1\u22c5(x+4/(2\u22c51))^2+(1-4^2/(4\u22c51))", run("y=x^2+4*x+1", "x^2+4*x+1", R.id.action_completesquare));
    // A linear selection is rejected through a dialog message rather than a toast.
    run("y=x+1", "x+1", R.id.action_completesquare);
    assertEquals("must be quadratic", message());
    // The invertible 2×2 matrix reduces all the way to the identity.
    assertEquals("m=[(1,0),(0,1)]", run("m=[(1,2),(3,4)]", "[(1,2),(3,4)]", R.id.action_rowechelon));
  }

  @Test
  public void splitAndDecompose() {
    // A product equal to zero splits into one equation per factor, collected in a tuple.
    assertEquals("(x-1=0,x-2=0)", run("(x-1)*(x-2)=0", null, R.id.action_split));
    // Decomposition writes the selected fraction as an equation with unknown coefficients A and B
    // over each factor.
    assertEquals("1/((x-1)\u22c5(x+1))=A/(x-1)+B/(x+1)", run("y=1/((x-1)*(x+1))", "1/((x-1)*(x+1))", R.id.action_decompose));
  }

  @Test
  public void denestRenest() {
    // Denest and renest are checked through the model's status text because the header is not what
    // the test relies on here.
    run("y=3*x+2", "3*x", R.id.action_denest);
    assertEquals("denest", main.algebraView.getModel().status);
    run(null, null, R.id.action_renest);
    assertEquals("renest", main.algebraView.getModel().status);
  }

  @Test
  public void tupleAndMatrixShapes() {
    // Widening pads the scalar 2 to (2,0) so that it matches the pair it is added to.
    assertEquals("y=(2,0)+(1,2)", run("y=2+(1,2)", "2+(1,2)", R.id.action_widen));
    // The selection string is the tree's printed form of the sum, which is what find compares
    // against, not the typed input.
    assertEquals("y=1+1", run("y=[(1,2),(3,4)]+[(1)]", "[(1,2),(3,4)]+[(,1)]", R.id.action_narrow));
    assertEquals("y=(1,2)", run("y=(1,2,0)", "(1,2,0)", R.id.action_trim));
    // Spreading adds the scalar to each component: (1+3,2+3)=(4,5).
    assertEquals("y=(4,5)", run("y=(1,2)+3", "(1,2)+3", R.id.action_spread));
  }

  @Test
  public void protectConjugate() {
    // Protecting wraps the selected 3*x in .{ } so it is treated as one unit.
    assertEquals("y=.{3\u22c5x}+2", run("y=3*x+2", "3*x", R.id.action_protect));
    // The conjugate factor (1-sqrt(2))/(1-sqrt(2)) is appended but not yet multiplied out.
    assertEquals("y=1/(1+sqrt(2))\u22c5((1-sqrt(2))/(1-sqrt(2)))", run("y=1/(1+sqrt(2))", "1/(1+sqrt(2))", R.id.action_conjugate));
  }

  @Test
  public void modifyBothSides() {
    // Selecting the whole equation and choosing modify opens an editor pre-filled with ?, which
    // stands for each side.
    run("y=3*x+2", "y=3*x+2", R.id.action_modify);
    Dialog edit = ShadowDialog.getLatestDialog();
    assertEquals("?", ((TextView) edit.findViewById(R.id.expr_text)).getText().toString());
    ((TextView) edit.findViewById(R.id.expr_text)).setText("?*2");
    // Confirming ?*2 multiplies both sides by 2.
    edit.findViewById(R.id.dialog_builder_positive).performClick();
    assertEquals("y\u22c52=(3\u22c5x+2)\u22c52", main.headerView.getText().toString());
  }

  @Test
  public void introduce() {
    // Introducing u for 3*x with eqAll ticked replaces both occurrences. The header then shows the
    // new definition, and the rewritten equation becomes the first saved model.
    run("y=3*x+3*x", "3*x", R.id.action_introduce);
    Dialog convert = ShadowDialog.getLatestDialog();
    ((TextView) convert.findViewById(R.id.eqEdit)).setText("u");
    convert.findViewById(R.id.eqAll).performClick();
    convert.findViewById(R.id.dialog_builder_positive).performClick();
    assertEquals("u=3\u22c5x", main.headerView.getText().toString());
    assertEquals("y=u+u", ((com.cymero.expr.SavedRule) main.algebraView.getOtherModels().get(0)).rule.toString());
  }

  @Test
  public void history() {
    run("a=1", null, 0);
    // Selecting history together with new input shows a dialog whose rows include the earlier a=1;
    // clicking row 1's text restores it.
    run("b=2", null, R.id.action_history);
    ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.historylist);
    list.getChildAt(1).findViewById(R.id.historytext).performClick();
    assertEquals("a=1", main.headerView.getText().toString());
    run(null, null, R.id.action_history);
    HistoryDialog dialog = (HistoryDialog) ShadowDialog.getLatestDialog();
    list = dialog.findViewById(R.id.historylist);
    // the rows read on the dark dialog as its All label does
    assertEquals(((TextView) dialog.findViewById(R.id.historycheckall)).getCurrentTextColor(),
        ((TextView) list.getChildAt(1).findViewById(R.id.historytext)).getCurrentTextColor());
    // Rows 1 and 2 are ticked before the action, which is taken from the dialog's own options menu
    // built on a fresh MenuBuilder.
    list.getChildAt(1).findViewById(R.id.historycheck).performClick();
    list.getChildAt(2).findViewById(R.id.historycheck).performClick();
    MenuBuilder bar = new MenuBuilder(main);
    dialog.onCreateOptionsMenu(bar);
    // Performing item 0 acts on the ticked rows; the assertions pin the resulting header and the
    // second saved model.
    bar.performItemAction(bar.getItem(0), 0);
    assertEquals("y=3\u22c5x^2+2\u22c5x-1", main.headerView.getText().toString());
    assertEquals("b=2", ((com.cymero.expr.SavedRule) main.algebraView.getOtherModels().get(1)).rule.toString());
    run(null, null, R.id.action_history);
    // Tick-all followed by delete leaves the history empty.
    ShadowDialog.getLatestDialog().findViewById(R.id.historycheckall).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.historydelete).performClick();
    assertEquals(0, main.history.count());
  }

  @Test
  public void workspace() {
    run("a=1", null, 0);
    main.inputField.setText("b=2");
    main.findViewById(R.id.btnAdd).performClick();
    // Select-all counts the main model and the added b=2, so there are two models.
    run(null, null, R.id.action_select_all);
    assertEquals(2, main.algebraView.getModels().length);
    run(null, null, R.id.action_arrange);
    // Drawing onto a 400×400 bitmap lays the expressions out; bounds are read after this, so it
    // has to come before the position checks.
    main.algebraView.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(400, 400, android.graphics.Bitmap.Config.ARGB_8888)));
    Expr saved = ((com.cymero.expr.SavedRule) main.algebraView.getOtherModels().get(0)).rule;
    // After arranging, the saved a=1 starts 10 px from the left and shares its baseline with the
    // main expression.
    assertEquals("a=1 at 10", saved + " at " + saved.bounds.left);
    assertEquals(saved.bounds.baseline, main.algebraView.getModel().getRoot().bounds.baseline);
    // Trash clears the header text and removes every saved model.
    assertEquals("", run(null, null, R.id.action_trash));
    assertEquals(0, main.algebraView.getOtherModels().size());
  }

  @Test
  public void screens() {
    run("y=x", null, R.id.action_replay);
    Intent next = shadowOf(main).getNextStartedActivity();
    assertEquals(ActivityReplay.class.getName(), next.getComponent().getClassName());
    // The replay data ends with the entered text, read at position()-1.
    assertEquals("y=x", ActivityReplay.replayData.textAt(ActivityReplay.replayData.position() - 1));
    run(null, null, R.id.action_tool_plot);
    assertEquals(ActivityPlot.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    run(null, null, R.id.action_edit);
    // The same editor screen serves both rule lists, told apart by the rules extra.
    assertEquals("substitutions", shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("rules"));
    run(null, null, R.id.action_edittransform);
    assertEquals("transforms", shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("rules"));
    run(null, null, R.id.action_regression);
    assertEquals("Regression Tests", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_builder_title)).getText().toString());
    // Dismissing the first regression dialog before opening the file variant keeps only one of
    // them open.
    ShadowDialog.getLatestDialog().dismiss();
    run(null, null, R.id.action_regressionFromFile);
    assertEquals("Regression Tests", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_builder_title)).getText().toString());
    android.content.pm.PackageInfo dropbox = new android.content.pm.PackageInfo();
    dropbox.packageName = "com.dropbox.android";
    // With that package installed, the import item starts an activity for a result carrying the
    // request code checked below, instead of showing a message.
    shadowOf(main.getPackageManager()).installPackage(dropbox);
    run(null, null, R.id.action_regressionImport);
    assertEquals(14356718, shadowOf(main).getNextStartedActivityForResult().requestCode);
  }

  @Test
  public void readerAndHelp() {
    run(null, null, R.id.action_book);
    Intent reader = shadowOf(main).getNextStartedActivity();
    assertEquals(com.priridor.bookreaderv2.BookReaderActivity.class.getName(), reader.getComponent().getClassName());
    // The help item turns the next menu choice into a help lookup, so isolate leaves the
    // expression unchanged.
    run("y=3*x+2", "x", R.id.action_help);
    assertEquals("y=3\u22c5x+2", run(null, null, R.id.action_isolate));
    reader = shadowOf(main).getNextStartedActivity();
    // The reader opens at the topic named after the chosen item, in the bundled guide.
    assertEquals("isolate", reader.getStringExtra("helpString"));
    assertEquals("asset://books/MyronGuide.mbk", reader.getStringExtra("source"));
  }

  @Test
  public void versionAndLog() {
    run(null, null, R.id.action_version);
    assertTrue(message(), message().startsWith("Myron Symbolic Algebra System\n"));
    // Without the package that screens installs, import ends in this message.
    run(null, null, R.id.action_regressionImport);
    assertEquals("Computational inconsistency", message());
    run(null, null, R.id.action_logfile);
    assertTrue(message(), message().startsWith("Exception::You must install dropbox app and sign in"));
    // A second log request only has to run without throwing.
    run(null, null, R.id.action_logfile);
  }

  @Test
  public void resetButtonsDebug() {
    // After reset, the book item opens the bundled guide again.
    run(null, null, R.id.action_reset);
    run(null, null, R.id.action_book);
    assertEquals("asset://books/MyronGuide.mbk", shadowOf(main).getNextStartedActivity().getStringExtra("source"));
    String before = ((TextView) main.findViewById(R.id.simplify_button)).getText().toString();
    // changeButtons swaps the short button labels for long ones, Sim becoming Simplify.
    run(null, null, R.id.action_changeButtons);
    assertEquals("Sim -> Simplify", before + " -> " + ((TextView) main.findViewById(R.id.simplify_button)).getText());
    // Seven presses of the time item unhide the debug item in the same menu and announce it with a
    // toast.
    for (int i = 0; i < 7; i++) run(null, null, R.id.action_time);
    assertTrue(menu.findItem(R.id.action_debug).isVisible());
    assertEquals("Debug menu enabled", ShadowToast.getTextOfLatestToast());
    run(null, null, R.id.action_hide_debug);
    assertEquals("Debug menu disabled", ShadowToast.getTextOfLatestToast());
    run(null, null, R.id.action_validate);
    assertEquals("all help references present", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void addToRules() {
    // An equation that is neither an identity nor a substitution rule is refused.
    run("y=x+1", null, R.id.action_addToRules);
    assertEquals("original expression must be identity or substitution rule", message());
    // checked against the typed input, the first step of its derivation
    run("(u+v)^2=(u+v)^2", null, 0);
    main.algebraView.setSelected(main.algebraView.getModel().getRoot().child(1));
    main.findViewById(R.id.distribute_button).performClick();
    assertEquals("(u+v)^2=(u+v)\u22c5(u+v)", main.headerView.getText().toString());
    run(null, null, R.id.action_addToRules);
    // The rule is kept for the session, but the status says that the empty licence stops it from
    // being stored.
    assertEquals(" substitution added; license prevents persistence", main.algebraView.getModel().status);
  }

  @Test
  public void licenceRefused() {
    // With no features enabled, each item is refused with a message naming the feature it needs,
    // and no screen is started.
    run(null, null, R.id.action_save);
    assertEquals("Your license does not support feature \"files\".\nTo use this feature, upgrade your license.", message());
    run(null, null, R.id.action_file);
    assertEquals("Your license does not support feature \"files\".\nTo use this feature, upgrade your license.", message());
    run(null, null, R.id.action_sendmail);
    assertEquals("Your license does not support feature \"email\".\nTo use this feature, upgrade your license.", message());
    run(null, null, R.id.action_books);
    assertEquals("Your license does not support feature \"books\".\nTo use this feature, upgrade your license.", message());
    assertEquals(null, shadowOf(main).getNextStartedActivity());
    // The lite feature allows three expressions; entering a fourth with Add makes the next action
    // refuse.
    AppContext.getInstance().setEnabledFeatures(new HashSet(Arrays.asList(Feature.lite)));
    run("a=1", null, 0);
    for (String next : new String[] {"b=2", "c=3", "d=4"}) {
      main.inputField.setText(next);
      main.findViewById(R.id.btnAdd).performClick();
    }
    // The header still shows d=4 because exchange was not applied.
    assertEquals("d=4", run(null, null, R.id.action_exchange));
    assertEquals("Myron Lite allows at most 3 expressions in the algebra display.\nYou must trim the workspace or upgrade to Myron Pro.", message());
    assertEquals("", run(null, null, R.id.action_trash));
  }

  @Test
  public void licensedFiles() throws Exception {
    // All three refused features are enabled here.
    AppContext.getInstance().setEnabledFeatures(new HashSet(Arrays.asList(Feature.files, Feature.email, Feature.books)));
    // Saving with no file chosen yet opens the file screen in write-only mode.
    run("y=x", null, R.id.action_save);
    Intent file = shadowOf(main).getNextStartedActivity();
    assertEquals(ActivityFile.class.getName() + " true false", file.getComponent().getClassName() + " " + file.getBooleanExtra("enableWrite", false) + " " + file.getBooleanExtra("enableRead", false));
    java.io.File page = new java.io.File(main.getFilesDir(), "page.myron");
    // The file screen's result supplies the path, so the second save writes page.myron directly
    // and says so in a toast.
    shadowOf(main).receiveResult(file, android.app.Activity.RESULT_OK, new Intent().putExtra("filename", page.getPath()));
    run(null, null, R.id.action_save);
    assertEquals("Page saved to page.myron", ShadowToast.getTextOfLatestToast());
    assertTrue(new String(java.nio.file.Files.readAllBytes(page.toPath())).contains("y=x"));
    // The file item opens the same screen with reading enabled as well.
    run(null, null, R.id.action_file);
    file = shadowOf(main).getNextStartedActivity();
    assertEquals(ActivityFile.class.getName() + " true true", file.getComponent().getClassName() + " " + file.getBooleanExtra("enableWrite", false) + " " + file.getBooleanExtra("enableRead", false));
    run(null, null, R.id.action_sendmail);
    Intent mail = shadowOf(main).getNextStartedActivity();
    // Sending mail starts a chooser whose wrapped intent is a send.
    assertEquals(Intent.ACTION_SEND, ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    run(null, null, R.id.action_books);
    assertEquals("Select a book to open", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_builder_title)).getText().toString());
  }

  @Test
  public void extraActions() {
    // Each action is recorded: afterwards the extra button shows the latest, ToT, and the first
    // extra menu item names the one before, Exchange.
    run("y=3*x+2", null, R.id.action_exchange);
    run(null, null, R.id.action_totransform);
    assertEquals("ToT", ((TextView) main.findViewById(R.id.extra_button)).getText().toString());
    assertEquals("Exchange", menu.findItem(R.id.action_extra1).getTitle().toString());
    // Choosing extra1 performs that action, and the menu titles then shift to include To
    // transformation.
    assertEquals("3\u22c5x+2=y", run("y=3*x+2", null, R.id.action_extra1));
    assertEquals("To transformation", menu.findItem(R.id.action_extra1).getTitle().toString());
    // Clicking the extra button applies its action to the current expression.
    main.findViewById(R.id.extra_button).performClick();
    assertEquals("y=3\u22c5x+2", main.headerView.getText().toString());
    run(null, null, R.id.action_todefinition);
    assertEquals("To transformation", menu.findItem(R.id.action_extra2).getTitle().toString());
    // Choosing extra2 puts ToT back on the extra button.
    run(null, null, R.id.action_extra2);
    assertEquals("ToT", ((TextView) main.findViewById(R.id.extra_button)).getText().toString());
  }
}
