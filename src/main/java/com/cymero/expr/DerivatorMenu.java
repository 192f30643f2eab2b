/*
 * Holds the derivator editor's menu actions as public fields. Each action is built with this menu
 * as its owner, so its run method can reach the derivator commands, the messenger and the editor
 * view stored here. Besides the actions, the menu saves a page together with its preferences,
 * reports help references that the help book lacks, and checks license features. All outcomes are
 * sent to the messenger.
 */
package com.cymero.expr;

import com.book.core.AppContext;
import com.book.core.Book;
import com.book.core.Feature;
import com.book.core.Preferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * Menu actions available on the derivator
 */
public class DerivatorMenu {

  //======================== menu actions ======================
  public MenuAction toDifferential= new ToDifferentialAction(this, "todifferential");
  public MenuAction toIntegral= new IntegratorAction(this, "tointegral");
  public MenuAction isolate= new ModelAction5(this, "isolate");
  public MenuAction toTransform= new EvaluateAction(this, "totransform");
  public MenuAction toEquation= new ConvertToEquationAction(this, "toequation");
  public MenuAction toDefinition= new ConvertToDefinitionAction(this, "todefinition");
  public MenuAction cross= new ModelAction8(this, "Cross");
  @Deprecated public MenuAction invert= new ModelAction9(this, "Invert");
  public MenuAction protect= new ModelAction10(this, "Protect");
  public MenuAction conjugate= new ConjugateAction(this, "Conjugate");
  public MenuAction uSubstitution= new USubstitutionAction(this, "usubstitution");
  public MenuAction polyDiv= new PolyDivAction(this, "PolyDiv");
  public MenuAction rectify= new RectifyAction(this, "Rectify");
  public MenuAction quadratic= new QuadraticAction(this, "Quadratic");
  public MenuAction compSquare= new CompleteSquareAction(this, "CompSq");
  public MenuAction rowEchelon= new RowEchelonAction(this, "RowEchelon");
  public MenuAction split= new SplitAction(this, "Split");
  public MenuAction denest= new DenestAction(this, "Denest");
  public MenuAction renest= new RenestAction(this, "Renest");

  

  public MenuAction evaluate= new NoAction(this, "evaluate");
  public MenuAction exchange= new SubstituteAction(this, "Exchange");
  public MenuAction exchangeVariant= new NotImplementedAction(this, "Exchange");
  public MenuAction widen= new ModelAction(this, "Widen");
  public MenuAction narrow= new ModelAction2(this, "Narrow");			
  public MenuAction logAction= new ProductAction(this, "log");			
  public MenuAction trim= new ModelAction3(this, "Trim");
  public MenuAction spread= new ModelAction4(this, "Spread");

  public MenuAction substitute= new SubstitutionMenuAction(this, "Substitute");
  public MenuAction transform= new TransformMenuAction(this, "Transform");		

  public MenuAction version= new LicenseAction(this, "Version");

  public MenuAction save= new SavePageAction(this, "save");

  public MenuAction files= new OpenPageAction(this, "files");
  
  //================================== end of menu actions =================
  
  protected EditorCommands derivator;
  protected Messenger messenger;
  EditorView saver;


  /**
   * Writes the editor content to the file first. It then builds XML preferences on the same file,
   * records format version 3, the product name, the licensee and the view state, and saves them.
   */
  protected void saveFile(File file)
  {
    try {
      saver.saveToFile(file);
      Preferences prefs= new com.book.core.XmlPreferences(file, false);			
      prefs.putInt("version", 3);
      prefs.putString("build", AppContext.getInstance().getProductName());
      prefs.putString("user", AppContext.getInstance().getLicensee());
      saver.saveState(prefs);
      prefs.save();
      // A failed preference save is reported through getError rather than thrown, so it is checked
      // here; any exception from the steps above is logged and not rethrown.
      if (prefs.getError() != null)
        messenger.logException(prefs.getError());
    }catch(Exception ex) {
      messenger.logException(ex);
    }
  }
  public DerivatorMenu(EditorCommands ctrl, Messenger msgr, EditorView ed)
  {                                
    derivator= ctrl;
    messenger= msgr;
    saver= ed;
  }
  public String licenseMessage(Feature ft) 
  {
    return String.format("=Your license does not support feature \"%s\".\nTo use this feature, upgrade your license.", ft.toString());
  }
  /**
   * Trace all referenced help strings to detect missing references
   */
  public void checkHelpReferences(HashSet errors)
  {
    ArrayList missing;
    try {
      missing= Book.findMissingHelpItems("asset://books/HelpGuide.mbk", errors);
    } catch (Exception e) {
      messenger.logException(e);
      return;
    }
    // A null list means the help book could not be read, which differs from an empty list meaning
    // every reference was found.
    if (missing == null)
      messenger.logMessage("could not obtain help strings from book reader");
    else{
      Collections.sort(missing);
      // Names are sorted and printed two spaces apart, eight to a line: with 10 names, indices 0
      // and 8 each start a new line, giving lines of 8 and 2.
      if (missing.size() != 0) { // if traversal was successful, display results
        StringBuilder message= new StringBuilder();
        message.append("=missing help references:");
        for (int idx=0; idx < missing.size(); idx++) {
          if (idx % 8 == 0)
            message.append("\n");
          message.append("  ");
          message.append((String)missing.get(idx));
        }
        messenger.logMessage(message.toString());
      } else 
        messenger.showWarning("all help references present");
    }
  }
  /**
   * Check license for a given feature
   */
  public boolean checkLicense(Feature ft, boolean notifyFailure)
  {
    // Returns false only when the app context lacks the feature, logging the upgrade notice first
    // if notifyFailure is set; otherwise true.
    boolean result= true;
    if (!AppContext.getInstance().hasFeature(ft)) {
      if (notifyFailure)
        messenger.logMessage(licenseMessage(ft));
      return false;
    }
    return result;
  }
}
