/*
 * Runs the main algebra screen, which connects text input, a custom keypad, the expression display
 * and a history list to a menu of actions. Typed text goes through evaluate, which parses it,
 * records it in the history and selects it in the display. Menu items and buttons reach their
 * MenuAction objects through actionMap and runAction, and a button's recent actions rotate through
 * the extra button and two menu slots. Other screens (file dialog, book reader, rules, plotting,
 * file chooser) are started for results that return through onActivityResult. Their results are
 * either run at once or kept in pending fields until onPostResume. onPause and onResume save and
 * restore the workspace in shared preferences only while activityDepth shows that no child screen
 * was started from here.
 */
package com.priridor.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.book.algebra.platform.ImmersiveUi;
import com.book.algebra.platform.SharedPrefsStore;
import com.cymero.expr.DerivatorMenu;
import com.cymero.expr.EditorController;
import com.cymero.expr.EditorView;
import com.cymero.expr.EvalException;
import com.cymero.expr.ExpressionEditor;
import com.cymero.expr.EditorCommands;
import com.cymero.expr.MathParser;
import com.cymero.expr.MenuAction;
import com.cymero.expr.Messenger;
import com.cymero.expr.ModelRegistry;
import com.cymero.expr.RuleFile;
import com.cymero.expr.RuleLoader;
import com.cymero.expr.SubstitutionRules;
import com.cymero.expr.TransformationRules;
import com.cymero.expr.UniqueExprList;
import com.c.a.d.plot.Plotter;
import com.book.algebra.license.LicenseChecker;
import com.c.a.expr.Expr;
import com.book.core.AppContext;
import com.book.core.DurationFormatter;
import com.book.core.Feature;
import com.book.core.FileUtil;
import com.book.core.HistoryItem;
import com.book.core.HistoryList;
import com.book.core.Platform;
import com.book.core.Preferences;
import com.book.core.ResultListener;
import com.book.core.SymbolCodec;
import com.book.core.XmlPreferences;
import com.priridor.bookreaderv2.BookReaderActivity;
import com.priridor.lite.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * View.setBackground, used in flashBackground, exists only from API level 16, so the class is
 * marked for that level.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ActivityAlgebra extends android.app.Activity implements EditorView
{
	/**
	 * Set elsewhere to ask for an expanded display; runAction passes it to the view after each
	 * action and then clears it.
	 */
	protected boolean dirty;
	KeyboardBinder keyboardHelper;
	EditText headerView;
	HistoryList history;
	/**
	 * Keypad layout resources from smallest to largest; keyboardSize indexes this array, so any
	 * saved value must fall in 0..3.
	 */
	int[] keyboardLayouts;
	int keyboardSize, initialKeyboardSize;
	/**
	 * Expressions delivered by the book reader or the rules screen; onPostResume evaluates them
	 * one by one under pendingOrigin and then clears them.
	 */
	private String[] pendingExprs;
	private String pendingOrigin;
	/**
	 * License refusal noted in onActivityResult; onPostResume shows it and drops any pending
	 * expressions with it.
	 */
	private String pendingError;
	private Timer timer;
	/**
	 * Reset to zero whenever a menu item other than the time item is chosen.
	 */
	int timeClicks;
	EditTextEx inputField;
	AlgebraView algebraView;
	EditorController model;

	DerivatorMenu controller;
	MenuItem debugMenuItem;
	private MenuItem timeMenuItem;
	private MenuItem extra2MenuItem;
	private MenuItem extra1MenuItem;
	private float density;
	private MenuItem saveMenuItem;
	/**
	 * Counts child screens started from here that have not returned yet; onResume decrements it
	 * instead of reloading, and onPause saves only at zero.
	 */
	int activityDepth = 0;
	private MenuItem helpMenuItem;
	private boolean helpMode;
	private File currentFile;
	private ImageButton goButton;
	private ImageButton addButton;
	Messenger errorReporter = new Messenger();
	/**
	 * When true the buttons carry long labels; when false the extra button's title is cut to three
	 * characters in showAction.
	 */
	boolean condensedLabels = true;
	/**
	 * Titles for the extra button (primary) and the two extra menu slots (secondary, tertiary),
	 * kept in the same order as currentAction, extra1Action and extra2Action.
	 */
	private CharSequence primaryTitle = "";
	private CharSequence secondaryTitle = "";
	private CharSequence tertiaryTitle = "";
	private CharSequence primaryCondensed = "";
	private CharSequence secondaryCondensed = "";
	private CharSequence tertiaryCondensed = "";
	private Button extraButton;
	String pendingSource;

	static final int HIGHLIGHT_COLOR = Color.rgb(176, 196, 222); 

	private void setButtonText(int id, String title, int textSize) {
		Button button = (Button) findViewById(id);
		button.setText(title);
		button.setTextSize(textSize);
	}

	private void deserialize(Uri value) {
		String appName = value.getScheme(); // the application scheme
		
		Log.d("Myron", "deserialize " + value.toString());
		if ("com.priridor.myron".equals(appName)) {
			try {
				URL address = new URL("http://" + value.getAuthority() + value.getPath());
				new RetrieveReplayUrlTask(this).execute(address);
			}  catch (Exception ex) {
				this.errorReporter.logException(ex);
			}
		} else if ("com.priridor.mbk".equals(appName)) {
			try {
				URL address = new URL("http://" + value.getAuthority() + value.getPath());
				new BookRetrieveTask(this).execute(address);
			}  catch (Exception ex) {
				this.errorReporter.logException(ex);
			}
		} else if ("com.priridor.license".equals(appName)) {
			try {
				URL address = new URL("http://" + value.getAuthority() + value.getPath());
				new RetrieveLicenseTask(this).execute(address);
			}  catch (Exception ex) {
				this.errorReporter.logException(ex);
			}
		} else if ("file".equals(appName)) {
			try {
				String fileName = value.getPath();
				new RetrieveReplayFileTask(this).execute(new File(fileName));
			}  catch (Exception ex) {
				this.errorReporter.logException(ex);
			}
		} else if ("content".equals(appName)) {
			// Content URIs are read straight through the resolver as XML preferences and loaded
			// like a saved workspace.
			ContentResolver contentResolver = getActivity().getContentResolver();
			try {
				InputStream inputStream = contentResolver.openInputStream(value);
				loadFromStream(new XmlPreferences(inputStream));
			} catch (FileNotFoundException e) {
				this.errorReporter.logException(e);
			}

		} else {
			this.errorReporter.logMessage("unable to deserialize " + value.getPath());
		}
	}
	
	/**
	 * Resolves both paths canonically, so a name that leaves its folder fails: for books/.. the
	 * canonical parent is the folder above books, not books itself; no parent or an I/O error also
	 * gives false.
	 */
	private static boolean isDirectChild(File file) {
		File parent = file.getParentFile();
		if (parent == null) {
			return false;
		}
		try {
			File actualParent = file.getCanonicalFile().getParentFile();
			return actualParent != null && actualParent.equals(parent.getCanonicalFile());
		} catch (IOException ex) {
			return false;
		}
	}

	/**
	 * The destination is opened before the source, so it is created even when the source then
	 * fails to open; copyStream copies only when both streams opened and closes whichever did.
	 */
	private void copyFromDropbox(Uri source, File destination)
	{
		InputStream input = null;
		ContentResolver resolver = getContentResolver();
		FileOutputStream output = null;

		try {
			Log.i("Myron", "copyFromDropbox " + source.toString() + " " + destination.toString());
			output = new FileOutputStream(destination);
			input = resolver.openInputStream(source);
		} catch (FileNotFoundException ex) {
			this.errorReporter.logMessage("unable to open dropbox file" + ex);
		}
		copyStream(input, output);
	}

	/**
	 * Moves the chosen action onto the extra button and shifts the others down: with A on the
	 * button, B in slot 1 and C in slot 2, choosing B swaps A and B, choosing C gives C, A, B, and
	 * a new D gives D, A, B, dropping C.
	 */
	private void showAction(MenuItem item, MenuAction action) {
		CharSequence title = item.getTitle();
		CharSequence condense = item.getTitleCondensed();
		if (condense == null || condense.length() == 0)
			condense = item.getTitle();
		// With short labels a condensed title longer than three characters is cut, e.g. "Simplify"
		// becomes "Sim".
		if (!condensedLabels && condense.length() > 3) {
			condense = condense.subSequence(0, 3);
		}

		if (action != this.currentAction) {
			if (action == this.extra1Action) {
				condense = secondaryCondensed;
				title = secondaryTitle;
				extra1Action = currentAction;
				secondaryTitle = primaryTitle;
				secondaryCondensed = primaryCondensed;
				extra1MenuItem.setTitle(primaryTitle);
			} else if (action == this.extra2Action) {
				condense = tertiaryCondensed;
				title = tertiaryTitle;
				extra2Action = extra1Action;
				tertiaryTitle = secondaryTitle;
				tertiaryCondensed = secondaryCondensed;
				extra2MenuItem.setTitle(tertiaryTitle);			
				extra1Action = currentAction;
				secondaryTitle = primaryTitle;
				secondaryCondensed = primaryCondensed;
				extra1MenuItem.setTitle(secondaryTitle);			
			} else {
				extra2Action = extra1Action;
				tertiaryTitle = secondaryTitle;
				tertiaryCondensed = secondaryCondensed;
				extra2MenuItem.setTitle(tertiaryTitle);			
				extra1Action = currentAction;
				secondaryTitle = primaryTitle;
				secondaryCondensed = primaryCondensed;
				extra1MenuItem.setTitle(secondaryTitle);			
			}
		}
		// Slots enter the action map only once they hold an action, so their menu items stay
		// hidden until the first rotation fills them.
		if (extra1Action != null) {
			actionMap.put(R.id.action_extra1, extra1Action);
			extra1MenuItem.setVisible(true);
		}
		if (extra2Action != null) {
			actionMap.put(R.id.action_extra2, extra2Action);
			extra2MenuItem.setVisible(true);
		}
		extraButton.setText(condense);
		// The button's values become the primary slot, ready to shift down when the next action is
		// chosen.
		primaryTitle = title;
		primaryCondensed = condense;
		currentAction = action;
	}

	/**
	 * The shared Plotter gets the registry before plotAll, so the definitions are in place while
	 * the expressions are plotted; if plotting throws, the error is logged and the plot screen is
	 * not opened.
	 */
	void plotExpressions(ModelRegistry registry, Expr[] list) {
		Intent i;
		try {
			Plotter.getInstance().config = registry;
			Plotter.getInstance().plotAll(list);
			ActivityPlot.setPlotScale(this.density);
		} catch (Exception ex) {
			this.errorReporter.logError("plot", ex);
			return;
		}
		i = new Intent(this.getActivity(), ActivityPlot.class);
		// Counted as a child screen so that returning from the plot does not reload the saved
		// workspace over the current one.
		this.activityDepth += 1;
		this.getActivity().startActivity(i);	
	}

	/**
	 * Plots every expression of the workspace, which also supplies the definitions they use.
	 */
	void plot() {
		plotExpressions(this.algebraView.getRegistry(), this.algebraView.getModels());
	}

	Activity getActivity() {
		return this;
	}

	@Override
	public File getFile() {
		return this.currentFile;
	}

	/**
	 * The entry is removed and then evaluated with recording on, so it returns at the front of the
	 * history instead of being duplicated.
	 */
	protected void loadHistoryEntry(int position) {
		HistoryItem item = history.getItem(position);
		String value = item.text;
		inputField.setText(value);
		history.removeItem(value);
		this.evaluateHistoryInput("from history");
	}

	/**
	 * A value of zero clears the title; any other value is shown through DurationFormatter.
	 */
	public void setTimeDisplay(long value) {
		if (value == 0)
			timeMenuItem.setTitle("");
		else
			timeMenuItem.setTitle(DurationFormatter.format(value));
	}
	
	/**
	 * Takes action off the list of actions waiting to run and says whether it was there. Button
	 * actions run at once when clicked, nothing puts one on hold, so there is none to take off.
	 */
	boolean removePendingAction(MenuAction action) {
		return false;
	}

	/**
	 * In help mode an action is not run: help mode is switched off and the reader opens on the
	 * action's label.
	 */
	void runAction(MenuAction action) {
		if (this.isHelpMode()) {
			this.setHelpMode(false);
			openBookReader(action.label);
		} else if (!exceedsLiteLimit(action)) {
			// The lite licence refuses every action but trash once the workspace is full.
			action.run();
			algebraView.setExpanded(this.dirty);
			this.dirty = false;		
		}
	}

	@Override
	public void showSelection(EditorCommands model, 
			UniqueExprList collector, String name, ResultListener listener) {
		SubstitutionDialog dialog = new SubstitutionDialog(this.getActivity(), 
				model, collector, name, listener);
		dialog.run();
	}

	/**
	 * Opens the file screen, whose answer arrives in onActivityResult under request code 254. A
	 * true argument gives write access if the display has changed and read access otherwise; false
	 * first clears the current file and then allows both.
	 */
	@Override
	public void setModified(boolean hasChanged) {
		this.activityDepth += 1;
		Intent i = new Intent(this, ActivityFile.class);		
		if (hasChanged) {
			if (this.algebraView.hasChanged()) {
				i.putExtra("enableWrite", true);
			} else {
				i.putExtra("enableRead", true);
			}
		} else {
			this.saveToFile((File) null);
			i.putExtra("enableWrite", true);
			i.putExtra("enableRead", true);
		}
		startActivityForResult(i, 254);
	}
	
	/**
	 * The flag flips first, so becoming true sets the full words at size 18 and becoming false
	 * sets three-letter words at size 12.
	 */
	void toggleLabels() {
		condensedLabels = !condensedLabels;
		if (condensedLabels)
			useLongLabels();
		else
			useShortLabels();		
	}

	/**
	 * The displayed text is also copied into the input field, so the field matches what was
	 * evaluated and recorded.
	 */
	protected void evaluateDisplayInput() {
		String text = this.headerView.getText().toString();
		this.inputField.setText(text);
		this.evaluate(text, true, "from display");	
	}

	/**
	 * With the custom keypad showing, the selected subexpression goes in at the keypad's insertion
	 * point; otherwise it replaces the whole input.
	 */
	protected void applySelection() {
		String selection = model.getSelectedText();
		if (selection != null) {
			if (keyboardHelper.getKeyboardView().getVisibility() == View.VISIBLE) {
				keyboardHelper.insertText(selection);
			} else {
				this.inputField.setText(selection);
			}
		} else {
			this.showMessage("select a subexpression");
		}
	}
	
	protected void formatInput() {
		String text = headerView.getText().toString();
		text = SymbolCodec.encode(text);
		headerView.setText(text);
	}

	/**
	 * The background goes to HIGHLIGHT_COLOR and a task restores it after 250 ms; -1 is passed
	 * when the old background is not a plain color.
	 */
	public void flashBackground(View source) {
		Drawable background = source.getBackground();
		int oldColor = -1;
		
		if (background instanceof ColorDrawable) {
			oldColor = ((ColorDrawable) background).getColor();
		}
		source.setBackground(new ColorDrawable(HIGHLIGHT_COLOR));
		timer.schedule(new ColorFlashTask(this, source, oldColor), 250);
	}

	/**
	 * Each checked entry is committed, evaluated and moved to the front in turn, and the display
	 * is laid out again once at the end.
	 */
	protected void replayHistory() {
		ArrayList<String> list = history.getCheckedNames();
		for (String value : list) {
			this.algebraView.commitEdit();
			this.inputField.setText(value);
			history.removeItem(value);
			this.evaluateHistoryInput("from history");
		}
		updateDisplaySize();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent values) {
		// 254: file dialog, 721120: book reader, 14356718 and 14352622: Dropbox chooser
		if (requestCode == 254) {
			if (resultCode == Activity.RESULT_OK) {
				String filename = values.getStringExtra("filename");
				// The "input" extra tells open from save for an OK result; the other result codes
				// name the operation directly.
				if (values.getBooleanExtra("input", false)) {
					this.openFile(new File(filename));
				} else {
					this.saveFile(new File(filename));
				}
			} else if (resultCode == 1044141) {
				String filename = values.getStringExtra("filename");
				this.openFile(new File(filename));
			} else if (resultCode == 4078) {
				String filename = values.getStringExtra("filename");
				this.saveFile(new File(filename));
			} else if (resultCode == 1043116) {
				String filename = values.getStringExtra("filename");
				this.sendTemporaryFile(new File(filename));
			}
		} else if (requestCode == 721120) {
			if (resultCode == Activity.RESULT_OK) {
				String path = values.getStringExtra("expr");
				if (path != null) {
					// The prefix is cut after four characters so the text starts at the bracket,
					// e.g. json["a","b"] gives ["a","b"] and the pending list "a", "b".
					if (path.startsWith("json[")) {
						// if path is a JSON array, put the items on the pending list
						try {
							JSONArray declarations = new JSONArray(path.substring(4));
							pendingExprs = new String[declarations.length()];
							for (int i = 0; i < declarations.length(); i++) {
								pendingExprs[i] = declarations.getString(i);
							}
						} catch (JSONException e) {
							this.errorReporter.logException(e);
						}
					} else {
						pendingExprs = new String[] {path};
					}
					// The items are only kept here; onPostResume evaluates them after this screen
					// comes back.
					pendingOrigin = "from reader";
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				String message;
				if (values == null)
					message = null;
				else {
					message = values.getStringExtra("error");
				}
				if (message != null) {
					this.errorReporter.logMessage(message);
				}
			}
		} else if (requestCode == 14356718)		{
			if (resultCode == Activity.RESULT_OK) {
				// The chosen file is copied over regression.xml in the app's files folder.
				com.b.a.a.k selection = new com.b.a.a.k(values);
				Uri source = selection.a();
				File destination = new File(Platform.getInstance().getFilesDir(), "regression.xml");
				copyFromDropbox(source, destination);
			}
		} else if (requestCode == 14352622) {
			if (resultCode == Activity.RESULT_OK) {
				com.b.a.a.k selection = new com.b.a.a.k(values);
				Uri source = selection.a();
				// The last path segment becomes the book's name in the books folder; a name that
				// would land outside that folder is refused.
				String name = new File(source.getPathSegments().get(source.getPathSegments().size() - 1)).getName();
				File destination = new File(Platform.getInstance().getBooksDir(), name);
				if (!isDirectChild(destination)) {
					this.errorReporter.logMessage("unable to open dropbox file " + name);
				} else {
					destination.delete();
					copyFromDropbox(source, destination);
					pendingSource = "file://" + destination.getPath();
					runAction(this.booksAction);
				}
			}
		} else if (requestCode == ActivityReplay.resultCancel) {
			if (resultCode == ActivityReplay.resultSendMail)			
				this.sendMail();
		} else if (requestCode == ActivityRules.requestCode) {
			if (resultCode == ActivityRules.resultRules)			
				if (!AppContext.getInstance().hasFeature(Feature.rules)) {
					// Without the rules feature, only the refusal message is kept, and
					// onPostResume shows it in place of evaluating rules.
					this.pendingError =this.controller.licenseMessage(Feature.rules);
				} else {
					String[] list = values.getStringArrayExtra("rules");
					this.pendingExprs = list;
					this.pendingOrigin = "from rule";
				}
		} else {
			super.onActivityResult(requestCode, resultCode, values);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// AndroidPlatform and AndroidPaths are installed before any view is built, so code run
		// below can already reach the platform and its paths.
		AppContext.setInstance(new AndroidPlatform(this));
		if (AppContext.getInstance() instanceof AndroidPlatform) {
			// setInstance keeps the first screen's platform; a screen made anew (turned, reopened)
			// takes over its dialogs and toasts, which the destroyed one can no longer show
			((AndroidPlatform) AppContext.getInstance()).activity = this;
		}
		Platform.setInstance(new AndroidPaths(this));

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_algebra);

		ExpressionEditor editor = new ExpressionEditor();

		// A daemon timer, so pending background flashes do not keep the process alive; onDestroy
		// cancels it.
		timer = new Timer(true);

		headerView = (EditText) findViewById(R.id.textOutput);
		headerView.setOnTouchListener(new InputTouchListener(this));

		inputField = (EditTextEx) findViewById(R.id.textInput);
		inputField.textListeners.addListener(new EditTextFocusListener(this));
		
		algebraView = (AlgebraView) findViewById(R.id.algebraView);
		model = new EditorController(algebraView);
		
		errorReporter.controller = model;
		controller = new DerivatorMenu(model, errorReporter, this);	
		
		algebraView.setModel(editor);
		algebraView.setActivity(this);
		algebraView.touchListeners.addListener(new AlgebraViewHideListener(this));
		algebraView.helpListeners.addListener(new AlgebraViewSelectListener(this));
		
		Display display = this.getActivity().getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		Point size = new Point();
		display.getSize(size);
	
		// Buttons and keypad

		keyboardLayouts = new int[] {
			R.layout.keyboard_algebra_24, R.layout.keyboard_algebra_32, 
			R.layout.keyboard_algebra_48, R.layout.keyboard_algebra_64
		};

		// The keypad size follows half the screen height in dp: 1920 px at density 3 is 640 dp,
		// half is 320, giving 3; 800 px at density 2 is 400 dp, half is 200, giving 1; up to 160
		// gives 0.
		float heightDP = size.y / metrics.density;
		keyboardSize = 3;
		if (heightDP / 2 <= 160) {
			keyboardSize = 0;
		} else if (heightDP / 2 < 240) {
			keyboardSize = 1;
		}
		// onCreate picks only 0, 1 or 3; a saved size restored in onResume may be any index of
		// keyboardLayouts.
		initialKeyboardSize = keyboardSize;
		Keyboard initialLayout = new Keyboard(this, keyboardLayouts[keyboardSize]);
		KeyboardView keyboardView = (KeyboardView) findViewById(R.id.keyboardView);
		keyboardHelper = new KeyboardBinder(keyboardView, initialLayout, inputField);

		history = new HistoryList();
		
		extraButton = (Button) findViewById(R.id.extra_button);

		// Sample input that onPostCreate evaluates, so a new workspace opens with one expression.
		inputField.setText("y=3*x^2+2*x-1");  
		editor.listeners.addListener(new ResultTextListener(this));
		editor.errorLog.addListener(new ErrorMessageListener(this));

		setupImageButtons();
		setupButtons();

		this.density = metrics.scaledDensity;
		algebraView.setDensity(this.density);
		// Short labels are used when either side is at most 500 px or the scaled density is above
		// 1, e.g. a 480 x 800 screen.
		if (size.x <= 500 || size.y <= 500 || this.density > 1.0) {
			this.condensedLabels = false;
			useShortLabels();
		}

		DialogBuilder.setDimensions(size.x, size.y, metrics.scaledDensity);
		this.keyboardHelper.setRepeatTiming(size.x, size.y, metrics.scaledDensity);	
	
		this.keyboardHelper.setSubmitListener(this.selectionListener);
		this.keyboardHelper.setVisibilityListener(this.inputListener);
		this.keyboardHelper.setConfirmListener(this.expressionListener);

		NoOpAlgebraViewListener algebraListener = new NoOpAlgebraViewListener(this);
		algebraView.secondaryListeners.addListener(algebraListener);

		registerForContextMenu(algebraView);
		// Rule files are bound to fixed names for the transformation and substitution dialogs.
		TransformationRules.ruleFile = new RuleFile("transforms.xml");
		SubstitutionRules.ruleFile = new RuleFile("substitutions.xml");

	}
	
	private void useLongLabels() {
		setButtonText(R.id.simplify_button, "Simplify", 18);
		setButtonText(R.id.factor_button, "Factor", 18);
		setButtonText(R.id.distribute_button, "Distribute", 18);
		setButtonText(R.id.gather_button, "Canonify", 18);
		setButtonText(R.id.extra_button, "", 18);
	}

	private void useShortLabels() {
		setButtonText(R.id.simplify_button, "Sim", 12);
		setButtonText(R.id.factor_button, "Fac", 12);
		setButtonText(R.id.distribute_button, "Dis", 12);
		setButtonText(R.id.gather_button, "Can", 12);
		setButtonText(R.id.extra_button, "", 12);
	}
	
	private void setupImageButtons() {
		this.goButton = (ImageButton) findViewById(R.id.btnGo);
		this.goButton.setOnClickListener(new SimpleInputAction(this, this, "go"));

		this.addButton = (ImageButton) findViewById(R.id.btnAdd);
		this.addButton.setOnClickListener(new ClearInputAction(this, this, "add"));

		ImageButton button = (ImageButton) findViewById(R.id.btnRedo);
		button.setOnClickListener(new ComputeAction(this, this, "redo"));

		button = (ImageButton) findViewById(R.id.btnRedoSelection);
		button.setOnClickListener(new FormatAction(this, this, "merge"));

		button = (ImageButton) findViewById(R.id.btnUnmap);
		button.setOnClickListener(new PlotAction(this, this, "unmap"));
	}

	private void setupButtons() {
		Button button;

		button = (Button) findViewById(R.id.simplify_button);
		button.setOnClickListener(new GroupAction(this, this, "simplify"));
		findViewById(R.id.simplify_button).setOnLongClickListener(new LongClickGroupListener(this));
		
		button = (Button) findViewById(R.id.distribute_button);
		button.setOnClickListener(new ShowAction(this, this, "distribute"));
		findViewById(R.id.distribute_button).setOnLongClickListener(new LongClickShowListener(this));

		button = (Button) findViewById(R.id.factor_button);
		button.setOnClickListener(new LayoutAction(this, this, "factor"));

		button = (Button) findViewById(R.id.gather_button);
		button.setOnClickListener(new NormalizeAction(this, this, "canonify"));

		findViewById(R.id.left_button).setOnClickListener(new SimplifyAction(this, this, "left"));
		findViewById(R.id.left_button).setOnLongClickListener(new LongClickTextListener(this));
		findViewById(R.id.right_button).setOnClickListener(new VerifyAction(this, this, "right"));
		findViewById(R.id.right_button).setOnLongClickListener(new LongClickUndoListener(this));
		
		findViewById(R.id.undo_button).setOnClickListener(new DisplayAction(this, this, "undo", false));
		findViewById(R.id.undo_button).setOnLongClickListener(new LongClickDisplayListener(this));
		findViewById(R.id.redo_button).setOnClickListener(new ExpressionAction(this, this, "redo", false));
		findViewById(R.id.redo_button).setOnLongClickListener(new LongClickExpressionListener(this));
		
		button = (Button) findViewById(R.id.extra_button);
		button.setOnClickListener(new ButtonClickListener(this));
	}

	/**
	 * The expression's printed form, not the raw entry, is recorded at the front of the history,
	 * and the parsed expression is handed to the display with the origin tag as callback.
	 */
	protected void evaluate(String entry, boolean record, String callback) {
		Expr expr;
		MathParser parser = new MathParser();
		try {
			expr = parser.parseExpression(entry);
			// parseExpression can throw EvalException without declaring it
			if (false) throw (EvalException) null;
			if (record) {
				history.insertAt(new HistoryItem(expr.toString()), 0);
			}
			this.algebraView.selectModel(expr, callback);
		} catch (EvalException ex) {
			// Parse errors show only their message; any other failure is logged in full.
			this.errorReporter.logMessage(ex.getMessage());
		} catch (Exception ex) {
			this.errorReporter.logException(ex);
		}
	}

	@Override
	public void saveState(Preferences config) {
		this.algebraView.saveState(config);
	}

	@Override
	public void loadState(Preferences config) {
		this.algebraView.loadState(config);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it 
		// is present.
		this.getMenuInflater().inflate(R.menu.menu_main, menu);

		// Menu items are kept in fields because showAction, setHelpMode, setTimeDisplay and
		// saveToFile change them later; those fields stay null until the menu is created.
		this.timeMenuItem = menu.findItem(R.id.action_time);
		this.saveMenuItem = menu.findItem(R.id.action_save);
		this.helpMenuItem = menu.findItem(R.id.action_help);
		this.extra1MenuItem = menu.findItem(R.id.action_extra1);
		this.extra2MenuItem = menu.findItem(R.id.action_extra2);
		this.debugMenuItem = menu.findItem(R.id.action_debug);
		this.debugMenuItem.setVisible(false);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// Built on first use rather than in onCreate, after the controller's actions exist.
		if (actionMap == null) {
			actionMap = createActionMap();
		}
		if (item.getItemId() != R.id.action_time) {
			timeClicks = 0;
		}
		// Keys are menu ids boxed as Integer, matching the boxed ids used when the map was filled.
		MenuAction action = (MenuAction) actionMap.get(item.getItemId());
		if (action != null) {
			handled = true;
			// A disabled action is moved to the extra button before it runs, and its title rotates
			// into the recent slots.
			if (!action.enabled) {
				showAction(item, action);
			}
			try {
				runAction(action);
				handled = true;
			} catch (Throwable ex) {
				this.errorReporter.logException(ex);
			}
		}
		return handled;
	}


	/**
	 * Maps menu item ids to the actions that run them; the extra slots are added later by
	 * showAction.
	 */
	Hashtable actionMap = null;

	final DialogClickListener createLicenseCallback() {
		return new BackPressedListener(this);
	}


	/**
	 * Most entries use the controller's shared actions, the rest the actions held in this
	 * activity; the same map later holds the extra slots.
	 */
	private Hashtable createActionMap() {
		Hashtable map = new Hashtable();

		// file
		
		map.put(R.id.action_file, this.controller.files);
		map.put(R.id.action_time, this.timeAction);
		map.put(R.id.action_books, this.booksAction);
		map.put(R.id.action_history, this.historyAction);
		map.put(R.id.action_introduce, this.introduceAction);

		// transform

		map.put(R.id.action_exchange, this.controller.exchange);
		map.put(R.id.action_totransform, this.controller.toTransform);
		map.put(R.id.action_toequation, this.controller.toEquation);
		map.put(R.id.action_todefinition, this.controller.toDefinition);
		map.put(R.id.action_isolate, this.controller.isolate);
		map.put(R.id.action_differentiate, this.controller.toDifferential);
		map.put(R.id.action_integrate, this.controller.toIntegral);
		map.put(R.id.action_cross, this.controller.cross);
		map.put(R.id.action_subst, this.controller.substitute);
		map.put(R.id.action_transform, this.controller.transform);
		map.put(R.id.action_eval, this.controller.evaluate);
		map.put(R.id.action_u_substitution, this.controller.uSubstitution);
		map.put(R.id.action_polydivide, this.controller.polyDiv);

		// edit
		
		map.put(R.id.action_edit, this.editRulesAction);
		map.put(R.id.action_edittransform, this.editTransformAction);
		map.put(R.id.action_addToRules, this.addRuleAction);
		map.put(R.id.action_modify, this.modifyAction);
		
		// algebra

		map.put(R.id.action_quadratic, this.controller.quadratic);
		map.put(R.id.action_completesquare, this.controller.compSquare);
		map.put(R.id.action_rowechelon, this.controller.rowEchelon);
		map.put(R.id.action_widen, this.controller.widen);
		map.put(R.id.action_narrow, this.controller.narrow);
		map.put(R.id.action_trim, this.controller.trim);
		map.put(R.id.action_spread, this.controller.spread);
		map.put(R.id.action_split, this.controller.split);
		map.put(R.id.action_regression, this.regressionAction);
		map.put(R.id.action_regressionFromFile, this.regressionFileAction);
		map.put(R.id.action_regressionImport, this.regressionImportAction);

		// special

		map.put(R.id.action_denest, this.controller.denest);
		map.put(R.id.action_renest, this.controller.renest);
		map.put(R.id.action_replay, this.replayAction);
		map.put(R.id.action_root, this.divideAction);
		map.put(R.id.action_decompose, this.fracDecompAction);

		// graphic

		map.put(R.id.action_tool_rectify, this.controller.rectify);
		map.put(R.id.action_tool_plot, this.plotAction);

		// tools

		map.put(R.id.action_sendmail, this.sendmailAction);
		map.put(R.id.action_reset, this.resetAction);
		map.put(R.id.action_version, this.controller.version);
		map.put(R.id.action_logfile, this.controller.logAction);
		map.put(R.id.action_protect, this.controller.protect);
		map.put(R.id.action_conjugate, this.controller.conjugate);
		map.put(R.id.action_trash, this.trashAction);
		map.put(R.id.action_book, this.bookAction);
		map.put(R.id.action_save, this.controller.save);
		map.put(R.id.action_help, this.helpAction);
		
		map.put(R.id.action_select_all, this.selectAllAction);
		map.put(R.id.action_arrange, this.arrangeAction);
		map.put(R.id.action_changeButtons, this.buttonsAction);
		map.put(R.id.action_hide_debug, this.hideAction);
		map.put(R.id.action_validate, this.validateAction);

		return map;
	}

	/**
	 * The actions are created with the activity object, before onCreate, and receive this
	 * activity; runAction and onActivityResult compare against some of them, such as trashAction
	 * and booksAction.
	 */
	MenuAction undoAction = new UndoAction(this, "Undo");
	MenuAction redoAction = new RedoAction(this, "Redo");
	MenuAction undoAllAction = new UndoLastAction(this, "UndoAll");
	MenuAction redoAllAction = new RedoLastAction(this, "RedoAll");
	MenuAction licenseAction = new LicenseCheckAction(this, "license");
	MenuAction booksAction = new BookDownloadAction(this, "Books");
	MenuAction historyAction = new ShowOptionsDialogAction(this, "History");
	MenuAction introduceAction = new IntroduceAction(this, "Introduce");
	MenuAction editRulesAction = new OpenRulesCallback(this, "editrules");
	MenuAction editTransformAction = new OpenRulesAction(this, "editrules");
	MenuAction addRuleAction = new UndoAction2(this, "AddRule");
	MenuAction plotAction = new ReloadAction(this, "Plot");
	MenuAction modifyAction = new ReplaceAction(this, "Modify");
	MenuAction regressionAction = new LoadAction2(this, "Regression");
	MenuAction regressionFileAction = new SaveAction(this, "RegressionFile");
	MenuAction regressionImportAction = new ResetAction(this, "RegressionImport");
	MenuAction divideAction = new DivisorExpressionAction(this, "divide");
	MenuAction replayAction = new ReplayAction(this, "Replay");
	MenuAction fracDecompAction = new DecomposeAction(this, "FracDecomp");
	MenuAction sendmailAction = new ActivityCallAction(this, "Sendmail");
	MenuAction validateAction = new CollectIdsAction(this, "validate");
	MenuAction trashAction = new ClearUndoAction(this, "trash", true);
	MenuAction bookAction = new LoadAction(this, "book", true);
	MenuAction resetAction = new ResetCacheAction(this, "Reset");
	MenuAction helpAction = new SetModeAction(this, "help", true);
	MenuAction timeAction = new DebugMenuUnlockAction(this, "time", true);
	MenuAction hideAction = new DebugMenuAction(this, "hide", true);
	MenuAction selectAllAction = new EnableEditingAction(this, "selectall", true);
	MenuAction arrangeAction = new RefreshAction(this, "arrange", true);
	MenuAction buttonsAction = new ClearAction(this, "buttons", true);

	/**
	 * The action on the extra button and the two recent actions behind it, in order of most recent
	 * use.
	 */
	MenuAction currentAction = null;
	MenuAction extra1Action = null;
	MenuAction extra2Action = null;

	/**
	 * Lays the expression display out again at the current screen width, e.g. after replaying many
	 * entries.
	 */
	final void updateDisplaySize() {
		Display display = this.getActivity().getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		Point size = new Point();
		display.getSize(size);
		this.algebraView.setWidthAndLayout(true, size.x);
	}

	/**
	 * Starts the file chooser under request code 14356718; its result is copied into
	 * regression.xml.
	 */
	final void openHelpScreen() {
		try
		{
			this.activityDepth += 1;
			DropboxHelper.startChooser(this.getActivity(), 14356718);
		}
		catch (Exception ex)
		{
			this.errorReporter.logException(ex);
		}
	}

	/**
	 * The workspace is written to a temporary file in the external cache, the current file is
	 * cleared so the temporary copy is not taken as the workspace file, and the copy is mailed.
	 */
	final void sendMail() {
		try {
			if (!this.controller.checkLicense(Feature.email, true)) return;
			File scratch = File.createTempFile("send", ".myron", this.getActivity().getExternalCacheDir());
			this.saveFile(scratch);
			this.saveToFile((File) null);
			this.sendFile(scratch);
		} catch (IOException ex) {
			this.errorReporter.logError("send temporary file", ex);
		}
	}

	final boolean isHelpMode() {
		return helpMode;
	}

	/**
	 * The help icon is copied and mutated before tinting, so the blue filter applies to this menu
	 * icon only and not to other users of the same drawable.
	 */
	void setHelpMode(boolean value) {
		int color;
		this.helpMode = value;
		Drawable icon = this.getResources().getDrawable(R.drawable.ic_action_help).getConstantState().newDrawable().mutate();
		icon.clearColorFilter();
		if (value) {
			icon.setColorFilter(Color.BLUE, PorterDuff.Mode.MULTIPLY);
			color = Color.LTGRAY;
		} else {
			color = Color.WHITE;
		}
		this.helpMenuItem.setIcon(icon);
		this.algebraView.setHelpMode(value);
		this.inputField.setHelpmode(value);
		this.goButton.setBackgroundColor(color);
		this.addButton.setBackgroundColor(color);
	}

	/**
	 * Applies only with the lite feature; e.g. 2 other expressions still allow any action, 3
	 * refuse every action but trash and show the message.
	 */
	private boolean exceedsLiteLimit(MenuAction action) {
		if (!AppContext.getInstance().hasFeature(Feature.lite)) {
			return false;
		}
		if (this.algebraView.getOtherModels().size() <= 2 || (action == this.trashAction)) {
			return false;
		}
		this.errorReporter.logMessage("=Myron Lite allows at most 3 expressions in the algebra display.\nYou must trim the workspace or upgrade to Myron Pro.");
		return true;
	}
	
	/**
	 * Dispatch is by extension: book and HTML files open in the reader, workspace files become the
	 * current file and load, XML files load rules, and anything else is reported and clears the
	 * current file.
	 */
	private void openFile(File scratch) {
		String filename = scratch.getName();

		if (filename.endsWith(".mbk")) {
			this.pendingSource = "file://" + scratch.getPath();
			openReader();
		} else if (filename.endsWith(".html")) {
			this.pendingSource = "file://" + scratch.getPath();
			openReader();
		} else if (filename.endsWith(".myron")) {
			this.saveToFile(scratch);
			this.loadFromStream(new XmlPreferences(scratch, true));
		} else if (filename.endsWith(".xml")) {
			int total;
			try {
				// The rule count goes into the warning, e.g. "12 rules loaded".
				total = RuleLoader.getInstance().loadRuleFile(scratch);
				this.errorReporter.showWarning(String.format("%d rules loaded", total));				
			} catch (Exception ex) {
				this.errorReporter.logMessage("=" + "while loading from "	+ FileUtil.baseName(new File(filename)) + "\n" + ex.getMessage());
			}
		} else {
			this.errorReporter.logError("",
					new Exception(FileUtil.baseName(scratch) 
							+ ": file extension not recognized"));
			this.saveToFile((File) null);
		}
	}

	/**
	 * The input field takes over the display's text only when the loader accepted the stream.
	 */
	void loadFromStream(XmlPreferences value) {
		RuleLoader loader = RuleLoader.getInstance();
		if (loader.loadIfCurrent(value, this.model)) {
			this.inputField.setText(this.headerView.getText().toString());
		}
	}

	/** Copies input to output when both are open, then closes whichever of them is open. */
	void copyStream(InputStream input, OutputStream output) {
		try {
			if (input != null && output != null) {
				final int kBufSize = 1024;
				byte[] buffer = new byte[kBufSize];
				// Reads in 1 KB chunks until read returns -1 at end of stream; the loop also stops
				// on a 0 return.
				int bytesRead = input.read(buffer);
				while (bytesRead > 0) {
					output.write(buffer, 0, bytesRead);
					bytesRead = input.read(buffer);
				}
			}
		} catch (Exception ex) {
			errorReporter.logError("I/O error", ex);
		} finally {
			FileUtil.closeQuietly(output);
			FileUtil.closeQuietly(input);
		}
	}

	/**
	 * Clears existing plots and shows the file name without its extension on the save item, e.g.
	 * "algebra.myron" shows "algebra"; null or another extension leaves no title.
	 */
	@Override
	public void saveToFile(File value) {
		this.currentFile = value;
		Plotter.getInstance().clearPlots();
		if (this.saveMenuItem != null) {
			if (this.currentFile == null || !this.currentFile.getName().endsWith(".myron")) {
				this.saveMenuItem.setTitle(null);
			} else {
				this.saveMenuItem.setTitle(this.currentFile.getName().replace(".myron", ""));
			}
		}
	}

	void showMessage(String message) {
		this.errorReporter.showWarning(message);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Saved as version 3 together with input, keypad size, display and history; onResume reads
		// them back only for that version.
		if (this.activityDepth == 0) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
			Preferences editor = new SharedPrefsStore(settings);
			editor.putInt("version", 3);
			editor.putString("text_input", this.inputField.getText().toString());
			editor.putInt("keyboard", keyboardSize);
			this.algebraView.saveState(editor);
			this.history.saveTo(editor);
			editor.save();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Cancelled so scheduled color restores do not run after the views are destroyed.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after onCreate has set the sample text, so the first expression appears once the
		// views are ready.
		this.evaluateHistoryInput("from input");
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// A refusal wins over pending expressions: the message is shown and the expressions are
		// dropped unevaluated.
		if (this.pendingError != null) {
			this.errorReporter.logMessage(this.pendingError);
			this.pendingError = null;
			this.pendingExprs = null;
		}
		if (this.pendingExprs != null) {
			for (int i = 0; i < this.pendingExprs.length; i++) {
				// Each item is committed and evaluated on its own, and the displayed result then
				// goes back into the input field.
				this.algebraView.commitEdit();
				this.inputField.setText(this.pendingExprs[i]);
				this.evaluateHistoryInput(this.pendingOrigin);
				this.inputField.setText(this.headerView.getText());
			}
			this.pendingExprs = null;
		}
		ImmersiveUi.enableLowProfile(this.getActivity());
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.activityDepth == 0) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
			Preferences editor = new SharedPrefsStore(settings);
			int version = editor.getInt("version", 0);
			if (version == 3) {
				this.history.loadFrom(editor);
				this.inputField.setText(editor.getString("text_input", ""));
			}				
			// A saved keypad size is used only when it indexes keyboardLayouts; -1, meaning none
			// saved, keeps the size chosen in onCreate.
			int saved = editor.getInt("keyboard", -1);
			if (saved >= 0 && saved < keyboardLayouts.length) {
				keyboardSize = saved; 
				Keyboard newLayout = new Keyboard(this.getActivity(), keyboardLayouts[keyboardSize]);
				keyboardHelper.reloadKeyboard(newLayout);
			}
			Intent intent = this.getIntent();
	        String action = intent.getAction();
	
	        if (action.equals(Intent.ACTION_VIEW) || 
	        	action.equals(Intent.ACTION_SEND)) {
	        	// handle file-open or deserialization
	        	this.deserialize(intent.getData());
	        	// opened once: coming back to the screen later restores the saved workspace instead
	        	intent.setAction(Intent.ACTION_MAIN);
	        } else if (version == 3) {
				this.algebraView.loadState(editor);
				this.inputField.setText(this.headerView.getText().toString().toString());
	    	}
	
			// License and expiry problems are reported through a callback from
			// createLicenseCallback.
			if (!(new LicenseChecker()).validateLicense()) {
				AppContext.getInstance().logEvent("Problem", "Invalid license", createLicenseCallback());				
			}
			if (RuleLoader.getInstance().isExpired()) {
				AppContext.getInstance().logEvent("Problem", "This version of Myron has passed its expiration date", createLicenseCallback());				
			}
			String[] footer = AppContext.getInstance().getFooterLines();
			if (footer != null) {
				this.algebraView.setWatermark(footer);
			}
		} else {
			// Returning from a child screen: its count is removed and nothing is reloaded, so the
			// current workspace stays.
			this.activityDepth -= 1;
		}
	}

	/**
	 * Uses the mail MIME type with the file as stream attachment; with no mail client a message is
	 * shown.
	 */
	private void sendFile(File file)
	{
		Intent i = new Intent(Intent.ACTION_SEND);
	    i.setType("message/rfc822");
	    i.putExtra(Intent.EXTRA_SUBJECT, "Myron page");
	    i.putExtra(Intent.EXTRA_TEXT, "The page is attached.");
	    i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
	    try {
	       startActivity(Intent.createChooser(i, "Send mail..."));
		} catch (ActivityNotFoundException ex) {
			this.errorReporter.logMessage("There are no email clients installed.");
	    }
	}

	private void sendTemporaryFile(File file) {
		File dest;
		try {
			String filename = file.getName();
			int index = filename.indexOf(".myron");
			// Only text before the first ".myron" is kept, and names under three characters are
			// padded because createTempFile refuses shorter prefixes, e.g. "ab.myron" becomes
			// "ab__".
			String shortName = index != -1 ? filename.substring(0, index) : filename;
			dest = File.createTempFile(shortName.length() < 3 ? shortName + "__" : shortName, ".myron", this.getActivity().getExternalCacheDir());
			FileUtil.copyFile(file, dest);
			this.saveToFile((File) null);
		} catch (Exception ex) {
			this.errorReporter.logError("send temporary file", ex);
			return;
		}
		this.sendFile(dest);
	}

	/**
	 * Marks the file as current, then writes version, product, licensee and the display state;
	 * write errors kept by the preferences object are reported after save.
	 */
	private void saveFile(File scratch) {
		try {
	    	this.saveToFile(scratch);
		    Preferences editor = new XmlPreferences(scratch, false);
	    	editor.putInt("version", 3);
	    	editor.putString("build", AppContext.getInstance().getProductName());
	    	editor.putString("user", AppContext.getInstance().getLicensee());
			this.algebraView.saveState(editor);
			editor.save();
			if (editor.getError() != null) {
				this.errorReporter.logException(editor.getError());
			}
		} catch (Exception ex) {
			this.errorReporter.logException(ex);
		}
	}

	void evaluateHistoryInput(String origin) {
		// Clearing the undo list first means a new evaluation cannot be undone back into the
		// previous expression.
		this.algebraView.getUndoList().clear();
		this.evaluate(this.inputField.getText().toString(), true, origin);
	}
	
	/**
	 * Keypad listeners for submit, visibility change and confirm; onCreate passes them to
	 * keyboardHelper.
	 */
	private ClickListener selectionListener = new HideKeyboardClickListener(this);
	VisibilityListener inputListener = new KeyboardRevealListener(this);
	private ClickListener expressionListener =new CycleKeyboardClickListener(this);

	/**
	 * The reader opens when there is no pending source, when the source equals the language
	 * string, or when the books license check passes; otherwise pendingSource stays set.
	 */
	final void openReader() {
		String reader = Platform.getInstance().getLanguage();
		if (pendingSource == null || reader.equals(pendingSource)
				|| this.controller.checkLicense(Feature.books, true)) {
			Intent i = new Intent(this.getActivity(), BookReaderActivity.class);
			i.putExtra("source", pendingSource);					
			pendingSource = null;
			startActivityForResult(i, 721120);
		}
	}

	/**
	 * Opens the reader on a help topic with the language string as its source; an expression
	 * picked there returns through request code 721120 like any other.
	 */
	void openBookReader(String helpString) {
		String reader = Platform.getInstance().getLanguage();
		Intent i = new Intent(this.getActivity(), BookReaderActivity.class);
		i.putExtra("helpString", helpString);
		i.putExtra("source", reader);					
		pendingSource = null;
		startActivityForResult(i, 721120);		
	}
}
