/*
 * RecyclerView adapter with one row per push entry, each showing a title and a delete button. Each
 * bind builds a PushChannelInfo holding the context and this adapter. A delete click asks
 * PushUtils to confirm the user agreement with a ChannelDeleteDialog for that entry. The list is
 * kept as given, so changes to it need the matching notify calls.
 */
package app.push.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.net.http.PushUtils;
import app.push.center.ChannelDeleteDialog;
import app.push.center.PushChannelInfo;
import app.push.center.PushEntry;

import de.talnolor.android.R;

import java.util.List;

public class PushChannelAdapter extends RecyclerView.Adapter {
    public Context context;
    public List<PushEntry> channels;

    public PushChannelAdapter(Context context, List<PushEntry> channels) {
        this.context = context;
        this.channels = channels;
    }

    @Override
    public int getItemCount() {
        // The list must not be null.
        return channels.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates ChannelViewHolder rows.
        ChannelViewHolder model = (ChannelViewHolder) holder;
        PushEntry request = channels.get(position);
        // A new info object is built on every bind, and the click lambda captures it with the
        // entry. A recycled row therefore acts on its latest bind.
        final PushChannelInfo cinfo = new PushChannelInfo(context, this);
        model.nameView.setText(request.title);
        model.deleteButton.setOnClickListener(v -> model.onDeleteClick(cinfo, request, v));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new ChannelViewHolder(inflater.inflate(R.layout.haf_view_push_channel_entry, parent, false));
    }

    public class ChannelViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final ImageButton deleteButton;

        public ChannelViewHolder(View v) {
            super(v);
            nameView = v.findViewById(de.talnolor.common.R.id.text_push_channel_name);
            deleteButton = v.findViewById(de.talnolor.common.R.id.btn_push_delete_channel);
        }

        /**
         * Callback when delete was clicked.
         */
        public void onDeleteClick(PushChannelInfo cinfo, PushEntry request, View v) {
            // Uses the info's context, not the clicked view's.
            PushUtils.confirmUserAgreement(cinfo.context, new ChannelDeleteDialog(cinfo, request));
        }
    }
}
