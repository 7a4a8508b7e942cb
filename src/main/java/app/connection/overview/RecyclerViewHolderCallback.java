/*
 * ViewHolderCallback listener that keeps the results fragment, a view and a RecyclerView, all
 * fixed at construction in final fields.
 */
package app.connection.overview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.connection.details.ViewHolderCallback;

public class RecyclerViewHolderCallback implements ViewHolderCallback.Listener {
    public final ConnectionResultsFragment fragment;

    public final View view;

    public final RecyclerView recyclerView;

    public RecyclerViewHolderCallback(ConnectionResultsFragment fragment, View view, RecyclerView recyclerView) {

        this.fragment = fragment;
        this.view = view;
        this.recyclerView = recyclerView;
    }
}
