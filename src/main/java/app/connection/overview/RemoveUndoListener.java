package app.connection.overview;

import android.view.View;

/**
 * Undo of removing a saved trip: stores the trip again.
 */
public class RemoveUndoListener implements View.OnClickListener {
    public final ConnectionDetailsFragment.SaveClickListener owner;

    public RemoveUndoListener(ConnectionDetailsFragment.SaveClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.storeConnection();
    }
}
