package com.book.algebra.license;

/**
 * The licence check made on resume (ActivityAlgebra) and by the licence menu action. No licence
 * format is defined anywhere in the code, so no licence can be accepted: the check always fails
 * and the callers show their "Invalid license" dialog.
 */
public class LicenseChecker {

	public boolean validateLicense() {
		return false;
	}
}
