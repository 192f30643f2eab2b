/*
 * Builds a license summary and passes it to AppContext.logEvent under "License". The summary holds
 * the product name as the version, each enabled feature, the licensee, an expiry line taken from
 * the release date, and the product site.
 */
package com.cymero.expr;

import com.book.core.AppContext;
import com.book.core.Feature;

import java.util.Calendar;
import java.util.HashSet;

class LicenseAction extends MenuAction {
  final DerivatorMenu owner;
  
  LicenseAction(DerivatorMenu owner, String name) {
    super(name);
    this.owner = owner;
  }

  @Override
  public void run() {
    String version = AppContext.getInstance().getProductName();
    StringBuilder content = new StringBuilder();
    content.append(String.format(
        "Myron Symbolic Algebra System\n" +
        "Copyright \u00A9 2013-2015 Sam Example\n" + "Version %s\nFeature set: ", 
        version));
    // Each feature is followed by one space, so the list ends with a trailing space before the
    // licensee line.
    for (Feature f : (HashSet<Feature>) AppContext.getInstance().getEnabledFeatures()) {
      content.append(f.toString());
      content.append(" ");
    }
    content.append("\nLicensed to " + AppContext.getInstance().getLicensee());
    Calendar date = AppContext.getInstance().getReleaseDate();
    // With no release date set, no expiry line is written.
    if (date != null) {
      content.append("\nExpires ");
      content.append(date.getTime().toString()); 
    }
    content.append("\nwww.product-site.example");
    AppContext.getInstance().logEvent("License", content.toString(), null);
  }
}
