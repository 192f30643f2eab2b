/*
 * Menu action that validates the licence. When validation fails, it logs a "Problem" event with
 * the activity's licence callback.
 */
package com.priridor.android;

import com.book.core.AppContext;
import com.cymero.expr.MenuAction;
import com.book.algebra.license.LicenseChecker;

class LicenseCheckAction extends MenuAction {

/*================================= LicenseCheckAction =====================================*/

final ActivityAlgebra activity;

LicenseCheckAction (ActivityAlgebra activity, String s) {
    super(s);
    this.activity = activity;
}

@Override
public void run() {
    // A new checker is created on every run, and a valid licence does nothing.
    if (!new LicenseChecker().validateLicense()) {
        AppContext appContext = AppContext.getInstance();
        appContext.logEvent("Problem", "Invalid license", activity.createLicenseCallback());
    }
}

}
