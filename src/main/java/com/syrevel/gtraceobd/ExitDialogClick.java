/*
 * Dialog listener that finishes the splash activity whichever button was pressed, since which is
 * not checked.
 */
package com.syrevel.gtraceobd;

import android.content.DialogInterface;

class ExitDialogClick implements DialogInterface.OnClickListener {
    final ActivitySplash splash;

    ExitDialogClick(final ActivitySplash splash) {
        this.splash = splash;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.splash.finish();
    }
}
