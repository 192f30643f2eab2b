/*
 * Listener for algebra view changes whose handler does nothing.
 */
package com.priridor.android;

import com.book.core.Listener;

class NoOpAlgebraViewListener implements Listener {

/*====================================== NoOpAlgebraViewListener ======================================*/

final ActivityAlgebra activity;

NoOpAlgebraViewListener (ActivityAlgebra activity) {
    this.activity = activity;
}

public void onAlgebraViewChanged (AlgebraView algebraView) {

}

@Override
public void onChanged (Object object) {
    // The cast still runs, so a non-AlgebraView object throws ClassCastException even though it is
    // then ignored.
    onAlgebraViewChanged((AlgebraView)object);
}


}
