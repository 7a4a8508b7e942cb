/*
 * RecyclerView adapter that turns tariff groups and route messages into one flat list of typed
 * items: optional message sections, group captions, one entry per info box and a spacer after each
 * group. Each item stores its view type, and onCreateViewHolder inflates a matching holder.
 * onBindViewHolder passes the item to the holder's invoke, which binds it only if the item has the
 * expected class. setTariffs rebuilds the whole list, and callers must notify the adapter
 * afterwards. Tariff clicks go to the listener, cast to TariffInfoBoxClickHandler.
 */
package app.tariff;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.Callback;
import app.config.messages.MessageMapping;
import app.connection.details.ListAdapterBase;
import app.connection.details.SectionAdapter;
import app.connection.details.StationBoardFooterData;
import app.core.ui.message.MessageClickListener;
import app.push.subscription.ItemContainer;
import app.push.subscription.MessageHolder;
import app.push.subscription.RouteMessage;

import de.talnolor.android.R;
import de.talnolor.tariff.TariffInfoBoxView;
import de.talnolor.ui.view.CustomListView;

import java.util.ArrayList;
import java.util.List;

public class TariffOverviewAdapter extends RecyclerView.Adapter {

    public final Context context;
    /**
     * Replaced wholesale by setTariffs, never edited in place; adapter positions index straight
     * into it.
     */
    public List<BaseItem> items = new ArrayList<>();
    /**
     * May be null, in which case tariff entries ignore clicks. A non-null value must be a
     * TariffInfoBoxClickHandler, or a click throws ClassCastException.
     */
    public OnTariffClickListener listener;

    public TariffOverviewAdapter(Context context, OnTariffClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Appends one message item only if container is non-null and the footer data built for
     * mappingTag has at least one entry; otherwise the list is left unchanged. The items parameter
     * shadows the field, so the section goes into the list being built.
     */
    public final void addSection(ArrayList<BaseItem> items, MessageHolder container, String mappingTag) {
        SectionAdapter listAdapter;
        if (container != null) {
            MessageMapping messageMapping = MessageMapping.getInstance(context);
            // The mapping tag selects which configured message container the footer data is built
            // from.
            StationBoardFooterData footerData = new StationBoardFooterData<>(context, messageMapping.containers.get(mappingTag), container);
            listAdapter = footerData.getItemCount() > 0 ? footerData : null;
        } else {
            listAdapter = null;
        }
        if (listAdapter != null) {
            items.add(new MessageItem(listAdapter));
        }
    }

    /**
     * Item order for one group titled A with two info boxes: overview header messages, caption A,
     * group header messages, two tariff items, group footer messages, spacer, overview footer
     * messages. Each message section appears only when it has entries.
     */
    public void setTariffs(List<TariffBuilder.TariffGroup> groups, List<RouteMessage> messages) {
        // Prepare data
        ItemContainer routeMessages = new TariffMessages(messages, groups);

        ArrayList<BaseItem> items = new ArrayList<>();
        addSection(items, routeMessages, "TariffOverviewHeader");

        for (TariffBuilder.TariffGroup tariffGroup : groups) {
            // Add header of each tariff group
            if (tariffGroup.title != null) {
                // Groups without a title get no caption row.
                items.add(new HeaderItem(tariffGroup.title));
            }

            addSection(items, tariffGroup, "TariffOverviewGroupHeader");

            // Add tariffs of each group
            for (TariffBuilder.TariffInfoBox infoBox : tariffGroup.infoBoxes) {
                items.add(new TariffItem(tariffGroup, infoBox));
            }

            addSection(items, tariffGroup, "TariffOverviewGroupFooter");

            items.add(new SpacerItem());
        }

        addSection(items, routeMessages, "TariffOverviewFooter");
        // The new list is swapped in only once it is fully built; no notify call happens here.
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        BaseItem baseItem = items.get(position);
        // Each item's view type selects its layout: 0 caption, 1 tariff box, 2 messages, 3 spacer.
        return baseItem.viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Any other type falls back to a tariff info box holder, the same as type 1.
        switch (viewType) {
            case 0:
                View v = inflater.inflate(R.layout.haf_view_tariff_info_box_caption, parent, false);
                return new CaptionViewHolder((TextView) v.findViewById(de.talnolor.common.R.id.caption_tariff_infobox_group));

            case 1:
                View view = inflater.inflate(R.layout.haf_tariff_info_box, parent, false);
                TariffInfoBoxView tifv = view.findViewById(de.talnolor.common.R.id.content_tariff_infobox_group);
                return new TariffViewHolder(tifv);
            case 2:
                View view2 = inflater.inflate(R.layout.haf_tariff_messages, parent, false);
                return new MessagesViewHolder(view2);

            case 3:
                View view3 = inflater.inflate(R.layout.haf_view_tariff_info_box_padding, parent, false);
                // Spacer rows use the base holder, whose invoke does nothing.
                return new ItemViewHolder(view3);

            default:
                View view4 = inflater.inflate(R.layout.haf_tariff_info_box, parent, false);
                TariffInfoBoxView tariffInfoBoxView = view4.findViewById(de.talnolor.common.R.id.content_tariff_infobox_group);
                return new TariffViewHolder(tariffInfoBoxView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseItem baseItem = items.get(position);
        // Every holder created above extends ItemViewHolder, so this cast holds for all view
        // types.
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.invoke(baseItem);
    }

    /**
     * Inner rather than static so the click lambda can read the adapter's listener field.
     */
    public final class TariffViewHolder extends ItemViewHolder {
        public TariffInfoBoxView infoBoxView;

        public TariffViewHolder(TariffInfoBoxView infoBoxView) {
            super(infoBoxView);
            this.infoBoxView = infoBoxView;
        }

        @Override
        public void invoke(BaseItem item) {
            if (item instanceof TariffItem) {
                final TariffBuilder.TariffGroup group = ((TariffItem) item).group;
                final TariffBuilder.TariffInfoBox tariffInfoBox = ((TariffItem) item).infoBox;
                infoBoxView.setTariffInfoBox(tariffInfoBox);
                // A new click listener is set on each bind, so a recycled view reports the item it
                // shows now. The listener field is read at click time, so a later change to it
                // reaches views that are already bound.
                infoBoxView.setOnClickListener(v -> {
                    if (listener != null) {
                        ((TariffInfoBoxClickHandler) listener).onTariffSelected(group, tariffInfoBox);
                    }
                });
            }
        }
    }

    public static final class CaptionViewHolder extends ItemViewHolder {
        public TextView caption;

        public CaptionViewHolder(TextView caption) {
            super(caption);
            this.caption = caption;
        }

        @Override
        public void invoke(BaseItem item) {
            if (item instanceof HeaderItem) {
                caption.setText(((HeaderItem) item).title);
            }
        }
    }

    public static final class MessagesViewHolder extends ItemViewHolder {
        public CustomListView messageList;

        public MessagesViewHolder(View view) {
            super(view);
            this.messageList = view.findViewById(de.talnolor.common.R.id.message_list);

        }

        @Override
        public void invoke(BaseItem item) {
            if (!(item instanceof MessageItem)) {
                return;
            }

            // Each bind sets a new adapter and a new click listener on the message list.
            this.messageList.setAdapter(((MessageItem) item).adapter);
            this.messageList.setOnItemClickListener(new MessageClickListener(messageList.getContext()));
        }
    }

    /**
     * Common holder type so onBindViewHolder can bind any row through invoke; the default invoke
     * does nothing.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder implements Callback<BaseItem> {
        public ItemViewHolder(View view) {
            super(view);
        }

        @Override
        public void invoke(BaseItem baseItem) {
        }
    }

    public class BaseItem {
        /**
         * Must match a case in onCreateViewHolder, or the row gets the default tariff box holder.
         */
        public final int viewType;

        public BaseItem(int viewType) {
            this.viewType = viewType;
        }
    }

    public class HeaderItem extends BaseItem {
        public final String title;

        public HeaderItem(String title) {
            super(0);
            this.title = title;
        }
    }

    public class MessageItem extends BaseItem {
        public final ListAdapterBase adapter;

        public MessageItem(ListAdapterBase adapter) {
            super(2);
            this.adapter = adapter;
        }
    }

    public class TariffItem extends BaseItem {

        public final TariffBuilder.TariffGroup group;
        public final TariffBuilder.TariffInfoBox infoBox;

        public TariffItem(TariffBuilder.TariffGroup group, TariffBuilder.TariffInfoBox infoBox) {
            super(1);

            this.group = group;
            this.infoBox = infoBox;
        }
    }

    public class SpacerItem extends BaseItem {
        public SpacerItem() {
            super(3);
        }
    }

    /**
     * Has no methods; clicks are dispatched by casting the listener to TariffInfoBoxClickHandler.
     */
    public interface OnTariffClickListener {
    }

    /**
     * Container for the overview-level sections: messages are read by index from the route message
     * list, and the tariff groups serve as its items.
     */
    public static class TariffMessages implements ItemContainer {

        public final List<RouteMessage> messages;
        public final List<TariffBuilder.TariffGroup> groups;


        public TariffMessages(List<RouteMessage> messages, List<TariffBuilder.TariffGroup> groups) {
            this.messages = messages;
            this.groups = groups;
        }

        @Override
        public List<? extends MessageHolder> getItems2() {
            return groups;
        }

        @Override
        public RouteMessage getMessage(int i) {
            return messages.get(i);
        }

        @Override
        public int getMessageCount() {
            return messages.size();
        }
    }
}
