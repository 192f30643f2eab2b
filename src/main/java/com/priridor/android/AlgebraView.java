package com.priridor.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cymero.expr.EditorObserver;
import com.cymero.expr.ExpressionEditor;
import com.cymero.expr.ExpressionRenderer;
import com.cymero.expr.FontStyle;
import com.cymero.expr.HasModelRegistry;
import com.cymero.expr.MathParser;
import com.cymero.expr.ModelRegistry;
import com.cymero.expr.Paintable;
import com.cymero.expr.Renderer;
import com.cymero.expr.SavedRule;
import com.cymero.expr.SortedTermList;
import com.cymero.expr.UndoLog;
import com.cymero.expr.Workspace;
import com.c.a.expr.Equation;
import com.c.a.expr.Expr;
import com.c.a.expr.ExprException;
import com.c.a.expr.ExprFactory;
import com.c.a.expr.FunctionDefinition;
import com.c.a.expr.Rewrites;
import com.book.core.IntPair;
import com.book.core.Notifier;
import com.book.core.Position;
import com.book.core.Preferences;

import java.util.Timer;

/**
 * Shows the expression being edited plus the saved expressions in otherModels. Touch selects,
 * drags and scrolls; a long press starts timers.
 */
public class AlgebraView extends View implements View.OnTouchListener, 
	HasModelRegistry, EditorObserver, Workspace, Paintable {

    Activity activity;
	public Notifier touchListeners = new Notifier();
	public Notifier secondaryListeners = new Notifier();
	public Notifier helpListeners = new Notifier();
	public boolean expanded;
	/**
	 * When set, clearing the workspace also saves it (ClearUndoAction).
	 */
	public boolean autoSave;
	private ExpressionEditor model = new ExpressionEditor();
    private UndoLog undoList = new UndoLog();
	private Expr selectedModel;
	private float dragOffset;
	private boolean changed;
	private SortedTermList otherModels = new SortedTermList();
	/**
	 * The blank starting expression. commitEdit compares the active root with it to decide whether
	 * the root is worth keeping.
	 */
	private final Expr rootModel = ExprFactory.getInstance().formulaWrapper(ExprFactory.getInstance()
																		.constant(""));
	/**
	 * first is the x and second the y at which the active root is laid out.
	 */
	IntPair scrollPosition = new IntPair(50, 100);
	PointF lastTouch = new PointF(0, 0);
	PointF touchDelta = new PointF(0, 0);
	boolean dragging = false;
	int touchCount = 0;
	CanvasRenderer painter = new CanvasRenderer();
	Position renderContext = new Position();
	/**
	 * Daemon timer, so pending hold and select tasks do not keep the process alive.
	 */
	private Timer timer = new Timer(true);
	boolean holdPending = false;
	private int viewWidth;
	private boolean needsLayout = false;
	private float density = 1.0f;
	private int fontSize = 32;
	private int margin = 10;
	private int backgroundColor = Color.WHITE;
	private Expr[] watermarks;
	private ExpressionRenderer touchDispatcher = new ExpressionRenderer(this);
	private boolean helpMode;
	Runnable updateTask = new InvalidateRunnable(this);

	public AlgebraView(Context context) {
		super(context);
        try {
            setMinimumWidth(1200);
            setMinimumHeight(200);
            setFocusable(true);
            setOnTouchListener(this);
            setVisibility(VISIBLE);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
	}

	public AlgebraView(Context context, AttributeSet attrs) {
		super(context, attrs);
        try {
            setFocusable(true);
            setOnTouchListener(this);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
	}

	/*
	 * Move the current and the saved expressions by the given offset, and update
	 * the scroll position to match 
	 */
	private void translate(float x, float y) {
		Expr currentModel = getModel().getRoot();
		// The (int) casts truncate each step, so a 0.6 pixel finger move shifts nothing.
		currentModel.bounds.left += (int) x;
		currentModel.bounds.baseline += (int) y;
		scrollPosition.first = currentModel.bounds.left;
		scrollPosition.second = currentModel.bounds.baseline;
        for(SavedRule other : (Iterable<SavedRule>) otherModels) {
    		other.rule.bounds.left += (int) x;
    		other.rule.bounds.baseline += (int) y;
        }
    }

	/*
	 * Render the full screen display
	 */
	private void paintScene(Canvas canvas) {
        try {
            canvas.drawColor(backgroundColor);
            painter.setCanvas(canvas);
            painter.setAntiAlias(true);
            painter.setFontStyle(FontStyle.normal);
            painter.setLineSpacing(density);
            // Watermarks are laid out before the active root, so they are drawn underneath it.
            touchDispatcher.layout(watermarks);
            painter.setTextSize(fontSize);
            painter.setBlack();
            if(getModel().getRoot() != null) {
                renderContext.line = scrollPosition.first;
                renderContext.column = scrollPosition.second;
                painter.layoutBox(getModel().getRoot(), renderContext);
                // If the root's top edge (y - ascent) is above the canvas, push the scroll y down
                // and redraw. For example, y 20 and ascent 40 give a top of -20, so the scroll y
                // becomes 50.
                if(getModel().getRoot().bounds.baseline - getModel().getRoot().bounds.above < 0) {
                    scrollPosition.second = getModel().getRoot().bounds.above + 10;
                    invalidate();
                }
            }
            if(selectedModel != null) {
                if (holdPending) {
                    painter.setRed();
                }
                painter.drawBox(selectedModel);
                painter.setBlack();
            }
            // Outside the expanded view, the saved expressions are drawn gray behind the active
            // one.
            if (!expanded) {
                painter.setGray();
            }
            for(SavedRule other : (Iterable<SavedRule>) otherModels) {
                renderContext.line = other.rule.bounds.left;
                renderContext.column = other.rule.bounds.baseline;
                painter.layoutBox(other.rule, renderContext);
            }
        }
        catch (Exception e) {
            // A failing expression is logged so the rest of the frame and later frames still draw.
            e.printStackTrace();
        }
	}

	/*
	 * If the selected model is the document, drag it as is. 
	 * Otherwise move the selected term left or right when the finger passes its edge
	 */
	private void dragSelected(MotionEvent event) {
		if(dragging) {
			// Dragging the whole document scrolls it; any other selection only moves on a mostly
			// horizontal drag.
			if(selectedModel == getModel().getRoot()) {
				scrollPosition.first += touchDelta.x;
				scrollPosition.second += touchDelta.y;
				invalidate();
			}
			else if(selectedModel != null && Math.abs(touchDelta.x) > Math.abs(touchDelta.y)) {
				if(touchDelta.x > 0 && event.getX() + dragOffset > 
						selectedModel.bounds.left + selectedModel.bounds.width) {
					getModel().moveRight(selectedModel);
					if(selectedModel != null) {
					    // Re-anchor the offset to the centre of the moved term, so the next swap
					    // needs the finger to pass its new edge. For example, x 100, width 40 and
					    // finger 110 give an offset of 10.
					    dragOffset = selectedModel.bounds.left + selectedModel.bounds.width / 2 - 
										event.getX();
					}
				}
				else if(touchDelta.x < 0 && event.getX() + dragOffset < selectedModel.bounds.left) {
					getModel().moveLeft(selectedModel);
					if(selectedModel != null) {
					    dragOffset = selectedModel.bounds.left + selectedModel.bounds.width / 2 - 
										event.getX();
					}
				}
			}
		}
	}

	/*
	 * Restore this view to a saved state
	 */
	private void restoreState(Expr selected, UndoLog undoLog, SavedRule newRule) {
	    // swap saved state
		otherModels.remove(newRule);
		// The outgoing expression goes back to the saved list with its own undo log; a null
		// selected is dropped.
		if(selected != null) {
			otherModels.addTerm(selected, undoLog);
		}
		undoList = newRule.undoLog;
		// The reason given is the last applied undo step, or "set root" when the log is at
		// position 0.
		getModel().setRootExpression(newRule.rule, 
		                             undoList.position() > 0 ?
		                                 undoList.reasonAt(undoList.position() - 1) : "set root");
		scrollPosition.first = newRule.rule.bounds.left;
		scrollPosition.second = newRule.rule.bounds.baseline;
		selectedModel = null;
	}

	/*
	 * If the expression contains a declaration, add it to the supplied model definitions 
	 */
	private void collectModel(ModelRegistry definitions, Expr rule) {
		if(rule instanceof FunctionDefinition) {
			definitions.putEntry((FunctionDefinition)rule);
		}
		else if(rule instanceof Equation) {
			try {
				// An equation that cannot become a system is left out of the registry.
				definitions.putEntry(((Equation)rule).toSystem());
			} catch (ExprException e) { }
		}
	}

	/*
	 * Lay out all the model expressions in sorted order on a column grid
	 */
	private void arrangeModels() {
		// The active root is added for the duration of the layout so it is sorted and placed with
		// the others. It is removed again at the end.
		SavedRule sel = new SavedRule(getModel().getRoot(), undoList);
		otherModels.add(sel);
		otherModels.sortTerms();
		int line = margin;
		scrollPosition.first = 10;
		scrollPosition.second = margin;
		// Start from four columns. For example, width 1000 and margin 10 give a column width of
		// (1000-40)/4 = 240.
		int columnWidth = (viewWidth - margin * 4) / 4;
		int columns = 4;
		for(SavedRule other : (Iterable<SavedRule>) otherModels) {
			if (viewWidth - scrollPosition.first < other.rule.bounds.width){
				scrollPosition.first = margin;
				scrollPosition.second = line + margin;
				line = 0;
			}
			other.rule.bounds.left = scrollPosition.first;
			// y is the baseline: the row top plus a margin plus the ascent. line tracks the lowest
			// descent seen in the row.
			other.rule.bounds.baseline = scrollPosition.second + margin + other.rule.bounds.above;
			line = Math.max(line, other.rule.bounds.baseline + other.rule.bounds.below);
			// Columns only shrink until the term fits; later, narrower terms keep the reduced
			// count.
			while(other.rule.bounds.width + margin > columnWidth && columns > 1) {
			    --columns;
			    columnWidth = (viewWidth - margin * columns) / columns;
			}
			// Round the next x up to a column boundary. For example, x 10 and width 300 give
			// (310+239)/240*240 = 480.
			scrollPosition.first = 
					((other.rule.bounds.width + scrollPosition.first + 
					        columnWidth - 1) / columnWidth) * columnWidth;
			if(scrollPosition.first > viewWidth) {
                scrollPosition.first = margin;
                scrollPosition.second = line + margin;
                line = 0;
            }
		}
	    otherModels.remove(sel);
		// Scroll back to where the active root was placed.
		scrollPosition.first = sel.rule.bounds.left;
		scrollPosition.second = sel.rule.bounds.baseline;
	}

	/*
	 * Reset selected expression so no visual selection 
	 */
	@Override
	public void refresh() {
		selectedModel = null;
	}

	/*
	 * Set the scroll position
	 */
	@Override
	public void selectRange(int first, int last) {
		// first and last are stored as the scroll x and y.
		scrollPosition.first = first;
		scrollPosition.second = last;
	}

	/*
	 * Select the inner expression of the given expression and make the 
	 * given expression the root 
	 */
	public void selectModel(Expr selection, String msg) {
		selectedModel = Rewrites.extractInner(selection);
		getModel().setRootExpression(selection, msg);
	}
	
	/*
	 * Record a change of the edited expression and position it if new 
	 */
	public void applyModel(ExpressionEditor newModel) {
		undoList.push(newModel.toString(), 
                      newModel.status);
        // A selection that no longer matches the edited expression is dropped.
        if (selectedModel != null && !getModel().matches(selectedModel)) {
            selectedModel = null;
        }
		changed = true;		
		// A root with y 0 counts as not yet placed and takes the current scroll position.
		if(newModel.getRoot().bounds.baseline == 0) {
			newModel.getRoot().bounds.left = scrollPosition.first;
			newModel.getRoot().bounds.baseline = scrollPosition.second;
		}
		invalidate();
	}
	
	/*
	 * Store the current model state 
	 */
	public void saveState(Preferences prefs) {
		SavedRule sel = new SavedRule(getModel().getRoot(), undoList);
        try {
            // Keys are "active", "others", and "other0" to "otherN-1"; loadState reads the same
            // keys. A failing entry is logged and the rest are still saved.
            sel.save("active", prefs);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
		prefs.putInt("others", otherModels.size());
		for(int i = 0; i < otherModels.size(); ++i) {
            try {
                ((SavedRule) otherModels.get(i)).save("other" + i, prefs);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
		}
		changed = false;
	}

	/*
	 * Respond to a change notification from the model
	 */
	@Override
	public void onChanged(Object newModel) {
		applyModel((ExpressionEditor) newModel);
	}
	
	/*
	 * Respond to an expand/squash event 
	 */
	public void setExpanded(boolean expand) {
		expanded = expand;
		invalidate();
	}
	
	/*
	 * Set the view width and request a new layout 
	 */
	public void setWidthAndLayout(boolean update, int w) {
		needsLayout = true;
		viewWidth = w;
		scrollPosition.first = 50;
		if(update) {
			invalidate();
		}
	}
	
	/*
	 *  Return a list of model definitions
	 */
	@Override
	public ModelRegistry getRegistry() {
		ModelRegistry symbolTable = new ModelRegistry();
		collectModel(symbolTable, getModel().getRoot());
		for(SavedRule other : (Iterable<SavedRule>) otherModels) {
			collectModel(symbolTable, other.rule);
		}
		return symbolTable;
	}

	/*
	 * Restore stored application state
	 */
	public void loadState(Preferences prefs) {
		SavedRule sel;
		int numOthers, i;
		MathParser parser = MathParser.getInstance();
		sel = SavedRule.load("active", prefs, parser);
		// Without a saved active expression, the current state is left as it is.
		if(sel != null) {
			numOthers = prefs.getInt("others", 0);
			otherModels.clear();
			for(i = 0; i < numOthers; ++i) {
				SavedRule expr = SavedRule.load("other" + i, prefs, parser);
				if(expr != null) {
					otherModels.add(expr);
				}
                else {
                    // Loading stops at the first missing entry; later entries are not read.
                    break;
                }
			}
			// selected is null, so nothing is pushed back into the list just loaded.
			restoreState(null, sel.undoLog, sel);
		}
	}

	/*
	 * Has the state changed since the last save
	 */
	public boolean hasChanged() {
		if(changed) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/*
	 * Clear all expressions when expanded, otherwise bring back a saved 
	 * expression or delete the selected term 
	 */
	public void undo() {
		// delete root
		if(expanded) {
    		// In the expanded view undo clears everything and returns to the blank expression.
    		clearUndo();
		}
		else if(getModel().isSelfOrWrapped(selectedModel)) {
			if(otherModels.size() > 0) {
				// With the root selected, the first saved expression replaces it and the current
				// root is discarded.
				restoreState(null, null, (SavedRule)otherModels.get(0));
			}
		}
		else {
			getModel().deleteTerm(selectedModel);
		}
	}

	/*
	 * Clear the saved expressions and the undo history, and return to the blank expression
	 */
	public void clearUndo() {
		otherModels.clear();
		undoList.clear();
		getModel().setRoot(rootModel);
		needsLayout = true;
		changed = false;
	}

	/*
	 * Drop the selection and any pending hold, and scroll back to the start position
	 */
	public void reset() {
		selectedModel = null;
		holdPending = false;
		dragging = false;
		scrollPosition.first = 50;
		scrollPosition.second = 100;
		invalidate();
	}

	/*
	 * Save the current expression if it is different from the initial state,
	 * and start a new one below it
	 */
	public void commitEdit() {
		Expr activeModel = getModel().getRoot();
		// An untouched blank expression is not saved.
		if(!activeModel.matches(rootModel)) {
			otherModels.addTerm(activeModel, undoList);
		}
		undoList = new UndoLog();
		getModel().setRoot(rootModel.copy());
		// The next expression starts below the previous one. For example, y 100, ascent 30 and
		// margin 10 give 140.
		scrollPosition.second = 
		        activeModel.bounds.baseline + activeModel.bounds.above + margin;
	}
	
	/*
	 * Get the active edit expression 
	 */
	@Override
	public ExpressionEditor getModel() {
		return model;
	}
	
	/*
	 * Return all expressions displayed by this view 
	 */
	public Expr[] getModels() {
		// Expanded: the active root comes first, then the saved ones in list order. Otherwise only
		// the root is returned.
		if(expanded) {
			Expr[] expressionList = new Expr[otherModels.size() + 1];
			expressionList[0] = getModel().getRoot();
			for(int i = 0; i < otherModels.size(); ++i) {
				SavedRule other = (SavedRule)otherModels.get(i);
				expressionList[i + 1] = other.rule;
			}
			return expressionList;
		}
		else {
			return new Expr[] {
			    getModel().getRoot()
			};
		}
	}
	
	/*
	 * Return the saved expressions 
	 */
	@Override
	public SortedTermList getOtherModels() {
		return otherModels;
	}

	/*
	 * Return the current painter 
	 */
	@Override
	public Renderer getPainter() {
		return painter;
	}

	/*
	 * Return the render context  
	 */
	@Override
	public Position getRenderContext() {
		return renderContext;
	}

	/*
	 * Return the selected expression  
	 */
	@Override
	public Expr getSelected() {
		return selectedModel;
	}

	/*
	 * Get the current state record 
	 */
	public UndoLog getUndoList() {
		return undoList;
	}

	/*  
	 * Render the display and lay out the models when requested 
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		paintScene(canvas);
		// Layout runs after painting because it uses the bounds that this paint just measured. The
		// flag is cleared first, so the extra redraw does not lay out again.
		if(needsLayout) {
			arrangeModels();
			needsLayout = false;
			invalidate();
		}
	}

	/* 
	 * Handler for touch events 
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The delta is updated on every event; only ACTION_MOVE uses it.
		touchDelta.x = event.getX() - lastTouch.x;
		touchDelta.y = event.getY() - lastTouch.y;
		lastTouch.x = event.getX();
		lastTouch.y = event.getY();

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				if (helpMode) {
					helpListeners.notifyListeners(this);
				}
				else {
					touchListeners.notifyListeners(this);
					dragging = true;
					++touchCount;
					dragOffset = 0;
					IntPair p = new IntPair((int) event.getX(), (int) event.getY());
					if (selectedModel != null && selectedModel.containsPoint(p) && !holdPending) {
						/*
						 * The user touched the current selection again, so
						 * start the hold and selection timers
						 */
						timer.cancel();
						timer.purge();
						timer = new Timer(true);
						// Hold fires after 500 ms and select after 2000 ms. The hold task gets
						// touchCount, which identifies this touch.
						timer.schedule(new DelayedRedrawTask(this, touchCount), 500);
						timer.schedule(new SelectTimerTask(this), 2000);
						holdPending = true;
						invalidate();
					} else {
						// find the touched term, also in the saved expressions
						Expr replacement = getModel().replaceSymbol(p, selectedModel);
						if (replacement == null) {
							// If no term of the active expression was hit, try the saved ones. A
							// hit makes that one active and saves the current root.
							for (SavedRule other : (Iterable<SavedRule>) otherModels) {
								replacement = other.rule.substituteIn(p, null);
								if (replacement != null) {
									restoreState(getModel().getRoot(), undoList, other);
									break;
								}
							}
						}
						if (replacement != null) {
							// Any hit collapses the expanded view.
							expanded = false;
						}
						if (replacement != selectedModel) {
							selectedModel = replacement;
							timer.cancel();
							timer.purge();
							timer = new Timer(true);
							timer.schedule(new SelectTimerTask(this), 2000);
							holdPending = true;
							invalidate();
						}
					}
				}
				return true;
			}

			case MotionEvent.ACTION_UP: {
				dragging = false;
		    	dragOffset = 0;
		    	invalidate();
		    	return true;
			}

			case MotionEvent.ACTION_MOVE: {
				// In the expanded view a move scrolls every expression; otherwise it drags the
				// selection.
				if (expanded) {
					// Just scroll the page
					translate(touchDelta.x, touchDelta.y);
					invalidate();
				}
				else {
					dragSelected(event);
				}
				return true;
			}
		}
		return true;
	}

	/*
	 * Set the infrastructure activity
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	/* 
	 * Set device density
	 */
	public void setDensity(float value) {
		density = value;
		// For example, a density of 2 gives font size 64 and margin 20; fractions are truncated.
		fontSize = (int)(32 * density);
		margin = (int)(10 * density);
	}
    
	/*
	 *  Set the state of the help viewer flag
	 */
	public void setHelpMode(boolean value) {
		helpMode = value;
		if(helpMode) {
			backgroundColor = Color.LTGRAY;
		}
		else {
			backgroundColor = Color.WHITE;
		}
		invalidate();
	}

	public void setModel(ExpressionEditor eb) {
		if (model != null){
			model.listeners.removeListener(this);
		}
		model = eb;
		selectedModel = null;
		if (eb != null) {
			eb.listeners.addListener(this);
			// The editor reports back to this view as its engine.
			eb.engine = this;
		}
		invalidate();
	}
	
	/*
	 * Set the selected expression
	 */
	@Override
	public void setSelected(Expr current) {
		selectedModel = current;
	}
	
	/*
	 * Set the undo list
	 */
	@Override
	public void setUndoList(UndoLog list) {
		undoList = list;
	}

	/*
	 * Set the watermark
	 */
	public void setWatermark(String[] marks) {
		if(marks == null) {
			// null removes the watermarks.
			watermarks = null;
		}
		else {
			watermarks = new Expr[marks.length];
			for(int i = 0; i < marks.length; ++i) {
				watermarks[i] = ExprFactory.getInstance().constant(marks[i]);
			}
		}
	}
}
