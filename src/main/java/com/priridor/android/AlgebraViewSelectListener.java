/*
 * When the algebra view is selected, help mode is ended and the book reader opens at
 * "algebraview".
 */
package com.priridor.android;

import com.book.core.Listener;

class AlgebraViewSelectListener implements Listener {

/*================================== AlgebraViewSelectListener ======================================*/

final ActivityAlgebra activity;

AlgebraViewSelectListener (ActivityAlgebra activity) {
    this.activity = activity;
}

public void onAlgebraViewSelected (AlgebraView algebraView) {
    // Help mode is cleared first, so it does not carry over to taps made after the reader.
    activity.setHelpMode(false);
    activity.openBookReader("algebraview");
}

@Override
public void onChanged (Object object) {
    onAlgebraViewSelected((AlgebraView)object);
}

}
