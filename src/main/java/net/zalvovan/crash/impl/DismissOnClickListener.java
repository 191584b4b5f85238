/*
 * Click listener that closes the CrashDialog given to its constructor whenever the view it is
 * attached to is clicked.
 */
package net.zalvovan.crash.impl;

import android.view.View;

// Dismisses the dialog when the view is clicked
class DismissOnClickListener implements View.OnClickListener {

    final CrashDialog dialog;

    DismissOnClickListener(CrashDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
