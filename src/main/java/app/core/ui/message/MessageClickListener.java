/*
 * onItemClick maps the tapped row to a RouteMessage through the list's SectionAdapter, showMessage
 * builds and shows the dialog, and the neutral button's handler calls openLink, which hands the
 * parsed URI to whichever activity handles ACTION_VIEW.
 */
package app.core.ui.message;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import app.connection.details.ListAdapterBase;
import app.connection.details.SectionAdapter;
import app.push.subscription.RouteMessage;

import de.talnolor.ui.view.CustomListView;

/**
 * A tap on a message of a message list shows the whole message in a dialog; a message with a
 * link gets a button that opens it.
 */
public class MessageClickListener implements CustomListView.OnItemClickListener {

    public final Context context;

    public MessageClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onItemClick(ViewGroup parent, View view, int position) {
        ListAdapterBase adapter = ((CustomListView) parent).getAdapter();
        // Taps on a list with any other adapter do nothing, since the message lookup needs
        // SectionAdapter's parts list.
        if (!(adapter instanceof SectionAdapter)) {
            return;
        }
        java.util.List<RouteMessage> parts = ((SectionAdapter<?>) adapter).parts;
        // The position indexes parts directly, so a position outside its range, such as -1 or
        // parts.size(), is dropped instead of throwing.
        if (position < 0 || position >= parts.size()) {
            return;
        }
        showMessage(parts.get(position));
    }

    public void showMessage(RouteMessage message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A null or empty title is skipped, so the dialog shows no title instead of an empty one.
        if (!TextUtils.isEmpty(message.getTitle())) {
            builder.setTitle(message.getTitle());
        }
        builder.setMessage(message.getText());
        // A null listener means OK only closes the dialog.
        builder.setPositiveButton(android.R.string.ok, null);
        final String link = message.getLink();
        if (!TextUtils.isEmpty(link)) {
            Uri uri = Uri.parse(link);
            // The button label is the URI's host when the link parses to one; a link without a
            // host, such as a bare word, is shown as its full text.
            builder.setNeutralButton(uri.getHost() != null ? uri.getHost() : link, (dialog, which) -> openLink(uri));
        }
        builder.show();
    }

    public void openLink(Uri uri) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            // no app for the link: the dialog just closes
        }
    }
}
