/*
 * Click listener that dismisses the bottom-sheet dialog it was constructed with, whichever view
 * was clicked.
 */
package app.map.hint;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {

    public final com.google.android.material.bottomsheet.BottomSheetDialog dialog;

    public DismissClickListener(com.google.android.material.bottomsheet.BottomSheetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
