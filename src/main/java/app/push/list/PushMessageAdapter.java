/*
 * ListAdapter for push message rows that diffs items with DiffUtil and binds an icon, a header, an
 * importance badge and an HTML body. A row click goes from the holder through clickListener to
 * onItemClick, which checks the position and runs the item's own action. Two entries are the same
 * message when description, markup text and connection time all match. Their content is unchanged
 * when the important flag matches.
 */
package app.push.list;

import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.ViewUtilsKt;
import app.push.center.PushMessageItem;

import de.talnolor.android.R;

import androidx.recyclerview.widget.ListAdapter;

import java.util.Objects;

/**
 * RecyclerView item adapter for push messages.
 */
public class PushMessageAdapter extends ListAdapter {

    /**
     * The holder calls through this field, so its clicks reach the adapter's onItemClick.
     */
    public final ItemClickListener clickListener = position -> onItemClick(position);
    public interface ItemClickListener {
        void onClick(int position);
    }

    public PushMessageAdapter() {
        super(new androidx.recyclerview.widget.DiffUtil.ItemCallback() {
            @Override
            public boolean areContentsTheSame(Object oldObject, Object newObject) {
                PushMessageItem oldItem = (PushMessageItem) oldObject;
                PushMessageItem newItem = (PushMessageItem) newObject;
                // Only the important flag is compared, so for a matching message nothing else
                // triggers a rebind.
                return oldItem.important == newItem.important;
            }

            @Override
            public boolean areItemsTheSame(Object oldObject, Object newObject) {
                PushMessageItem oldMsg = (PushMessageItem) oldObject;
                PushMessageItem newMsg = (PushMessageItem) newObject;
                boolean descriptionIdentical = Objects.equals(oldMsg.getDescription(), newMsg.getDescription());
                // Markup and time count as identical only when both sides are non-null. Two
                // messages with null markup or a null connection part are therefore treated as
                // different items on every diff.
                boolean markupIdentical = oldMsg.getSpannedHtml() != null && newMsg.getSpannedHtml() != null && Objects.equals(oldMsg.getSpannedHtml().toString(), newMsg.getSpannedHtml().toString());
                boolean timeIdentical = oldMsg.connectionPart != null && newMsg.connectionPart != null && Objects.equals(oldMsg.connectionPart.getMillis(), newMsg.connectionPart.getMillis());
                return descriptionIdentical && markupIdentical && timeIdentical;
            }
        });
    }

    public void onItemClick(int position) {
        // Positions outside 0 to count-1 are ignored, including NO_POSITION (-1) for a row that is
        // no longer bound.
        if (position >= 0 && position <= getItemCount() - 1) {
            PushMessageItem item = (PushMessageItem) getItem(position);
            item.runAction();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MessageViewHolder model = (MessageViewHolder) holder;
        PushMessageItem item = (PushMessageItem) getItem(position);
        // The listener is set again on each bind; the position is read at click time, not captured
        // here.
        model.itemView.setOnClickListener(v -> model.onClick(v));
        ViewUtilsKt.setImageDrawableIfPresent(model.typeIcon, item.icon);
        TextView headerView = model.headerView;
        String description = item.getDescription();
        if (headerView != null) {
            headerView.setText(description);
        }
        // The badge is visible only for important messages.
        ViewUtilsKt.setVisibleSimple(model.badgeView, item.important);
        TextView mainView = model.mainView;
        Spanned spanned = item.getSpannedHtml();
        if (mainView != null) {
            mainView.setText(spanned);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Every view type gets the same layout.
        return new MessageViewHolder(inflater.inflate(R.layout.haf_view_push_message, parent, false));
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder {

        public ImageView typeIcon;
        public TextView headerView;
        public TextView badgeView;
        public TextView mainView;

        /**
         * Children are looked up once per holder; the header and main views are null-checked when
         * bound.
         */
        public MessageViewHolder(View v) {
            super(v);
            typeIcon = v.findViewById(de.talnolor.common.R.id.image_push_msg_subscr_type);
            headerView = v.findViewById(de.talnolor.common.R.id.text_push_msg_header);
            badgeView = v.findViewById(de.talnolor.common.R.id.text_push_msg_badge);
            mainView = v.findViewById(de.talnolor.common.R.id.text_push_msg_main);
        }

        public void onClick(View view) {
            clickListener.onClick(getAdapterPosition());
        }
    }
}
