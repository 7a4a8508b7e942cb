package app.connection.dialog;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * Dialogs of the app's own look: the title is a text view of its own above the content.
 */
public final class DialogHelper {
    private DialogHelper() {
    }

    public static AlertDialog create(AlertDialog.Builder builder, String title) {
        TextView titleView = new TextView(builder.getContext());
        titleView.setText(title);
        int padding = (int) (16 * builder.getContext().getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding, padding, padding / 2);
        titleView.setTextAppearance(builder.getContext(), android.R.style.TextAppearance_Large);
        builder.setCustomTitle(titleView);
        return builder.create();
    }
}
