/*
 * Shows push groups as a RecyclerView tree with four row kinds: group headers, push item rows, add
 * buttons and spacers. The diff callbacks tell rows apart by headline, button text or the items'
 * own identity checks, and the holders bind each node by reading its getters. Row clicks toggle
 * expansion, collapse sibling rows through the owning group, report changes to the group callback,
 * and then pass the adapter position to the optional ItemClickListener.
 */
package app.push.list;

import static app.common.ViewUtilsKt.setTextOrHideSimple;
import static app.common.ViewUtilsKt.setVisibleSimple;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.connection.details.TreeAdapter;

import de.talnolor.android.R;
import de.talnolor.ui.view.OnlineImageView;
import de.talnolor.ui.view.OptionDescriptionView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PushSubscriptionAdapter extends TreeAdapter {

    /**
     * View types stored on nodes and switched on in onCreateViewHolder; PushGroup and PushItem
     * pass them to their node constructors.
     */
    public static final int TYPE_GROUP = 1;
    public static final int TYPE_SUBSCR = 2;
    public static final int TYPE_BUTTON = 3;
    public static final int TYPE_SPACER = 4;

    /**
     * May be null, in which case row clicks skip the position report.
     */
    @Nullable
    public final ItemClickListener listener;

    public PushSubscriptionAdapter(@Nullable ItemClickListener listener) {
        super();

        this.listener = listener;
    }
    
    @Override
    public boolean areContentsTheSame(@NonNull TreeNode oldItem, @NonNull TreeNode newItem) {
        // Headers and add buttons always count as unchanged once matched, since areItemsTheSame
        // already compares their text; only the old node's class is checked here.
        if (oldItem instanceof PushGroup || oldItem instanceof AddButtonItem) {
            return true;
        } else if (oldItem instanceof PushItem && newItem instanceof PushItem) {
            return ((PushItem)oldItem).hasSameContent((PushItem)newItem);
        }
        // Anything else, such as spacer nodes, always reports changed content.
        return false;
    }

    @Override
    public boolean areItemsTheSame(@NonNull TreeNode oldItem, @NonNull TreeNode newItem) {

        // The same object always matches; this is the only way a spacer matches, and
        // PushGroup.setItems creates a new spacer each time, so spacers are replaced on every
        // rebuild.
        if (oldItem == newItem) {
            return true;
        }

        if (oldItem.viewType != newItem.viewType) {
            return false;
        }

        // Groups match by headline text, add buttons by their button text.
        if (oldItem instanceof PushGroup && newItem instanceof PushGroup) {
            return Objects.equals(((PushGroup) oldItem).content, ((PushGroup) newItem).content);
        } else if (oldItem instanceof AddButtonItem && newItem instanceof AddButtonItem) {
            return Objects.equals(((AddButtonItem) oldItem).content, ((AddButtonItem) newItem).content);
        } else if (oldItem instanceof PushItem && newItem instanceof PushItem) {
            // Push rows defer to the item's own identity rule, such as the channel id for RSS rows
            // or the connection checksum for reminders.
            return ((PushItem) oldItem).isSameItem((PushItem) newItem);
        }

        return false;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    
        // Each view type inflates its own layout; the spacer uses a plain TreeViewHolder with no
        // views of its own.
        switch (viewType) {
            case TYPE_GROUP: {
                return new HeaderViewHolder(inflater.inflate(R.layout.haf_view_push_subscription_header, parent, false));
            }
            case TYPE_SUBSCR: {
                return new SubscriptionViewHolder(inflater.inflate(R.layout.haf_view_push_subscription_entry, parent, false));
            }
            case TYPE_BUTTON: {
                return new AddButtonHolder(inflater.inflate(R.layout.haf_view_push_subscription_footer, parent, false));
            }
            case TYPE_SPACER: {
                return new TreeViewHolder(inflater.inflate(R.layout.haf_view_push_subscription_spacer, parent, false));
            }
        }
        
        // An unknown view type gets an empty View instead of an exception.
        return new TreeViewHolder(new View(parent.getContext()));
    }
    
    public class HeaderViewHolder extends TreeViewHolder {
        
        public final TextView title;
        
        public HeaderViewHolder(@NonNull View view) {
            super(view);
            
            title = view.findViewById(de.talnolor.common.R.id.text_title);
        }
        
        @Override
        public void invoke(@NonNull TreeNode treeNode) {
            // Nodes of any other kind leave the header untouched.
            if (!(treeNode instanceof PushGroup)) {
                return;
            }
    
            // The group's headline, passed as a String to its constructor, is the node content;
            // the group title is used for the add button instead.
            title.setText((String) ((PushGroup) treeNode).content);
        }
    }
    
    public class SubscriptionViewHolder extends TreeViewHolder {
        
        public View container;
        public OnlineImageView image;

        public TextView titleView;
        public TextView arrivalView;
        public TextView subtitleView;
        public TextView badgeView;
    
        public OptionDescriptionView optionsDescription, flagDescription;
        
        public ImageView expandIcon;
        public View expandedArea;
    
        public Button messagesButton, detailsButton, alternativesButton, editButton, deleteButton;

        public View divider;
    
        /**
         * All views are looked up once here and reused across binds of different nodes.
         */
        public SubscriptionViewHolder(@NonNull View view) {
            super(view);
            container = view.findViewById(de.talnolor.common.R.id.container_subscr);
            image = view.findViewById(de.talnolor.common.R.id.image_subscr_type);
            titleView = view.findViewById(de.talnolor.common.R.id.text_subscr_departure);
            arrivalView = view.findViewById(de.talnolor.common.R.id.text_subscr_arrival);
            subtitleView = view.findViewById(de.talnolor.common.R.id.text_subscr_sub);
            optionsDescription = view.findViewById(de.talnolor.common.R.id.options_description);
            flagDescription = view.findViewById(de.talnolor.common.R.id.flag_description);
            badgeView = view.findViewById(de.talnolor.common.R.id.text_subscr_badge);
            expandIcon = view.findViewById(de.talnolor.common.R.id.image_subscr_expand);
        
            expandedArea = view.findViewById(de.talnolor.common.R.id.container_subscr_expanded_area);
            messagesButton = view.findViewById(de.talnolor.common.R.id.btn_subscr_messages);
            detailsButton = view.findViewById(de.talnolor.common.R.id.btn_subscr_details);
            alternativesButton = view.findViewById(de.talnolor.common.R.id.btn_subscr_alternatives);
            editButton = view.findViewById(de.talnolor.common.R.id.btn_subscr_edit);
            deleteButton = view.findViewById(de.talnolor.common.R.id.btn_subscr_delete);

            divider = view.findViewById(R.id.divider);
        }

        /**
         * Worked case: A is expanded and B collapsed; clicking B expands it, collapses A, calls
         * onGroupChanged and then onExpandedItemsChanged with [B, A]. Clicking an expanded row
         * only collapses it and reports a one-element list, without onGroupChanged.
         */
        public void onContainerClicked(View v) {
            // The node is read at click time, so a recycled holder acts on the node it currently
            // shows.
            if (getNode() instanceof PushItem) {
                final PushItem pushItem = (PushItem) getNode();
                boolean isExpanded = !pushItem.expanded;
                pushItem.expanded = isExpanded;
                if(pushItem.expandListener != null) {
                    // Rows get their expandListener from PushGroup.setItems, which always sets a
                    // GroupExpandListener holding the owning group.
                    final PushGroup<?> group = ((PushGroup<?>.GroupExpandListener) pushItem.expandListener).group;
                    final List<PushItem> changedItems = new ArrayList<>();
                    changedItems.add(pushItem);
                    if (isExpanded) {
                        // Collapse all other items in the same group
                        for(TreeNode node : group.items) {
                            if(node != pushItem && node instanceof PushItem) {
                                final PushItem otherItem = (PushItem) node;
                                if(otherItem.expanded) {
                                    otherItem.expanded = false;
                                    changedItems.add(otherItem);
                                }
                            }
                        }
                        group.callback.onGroupChanged(group);
                    }

                    group.callback.onExpandedItemsChanged(changedItems);
                }
            }
            // The position report happens for every click, whatever the node type and whether
            // expansion changed.
            if(listener != null) {
                listener.onItemClick(getAdapterPosition());
            }
        }

        /**
         * Forwards the row's data to its action listener; nothing happens when that listener is
         * null.
         */
        public void onMessagesClicked(View v) {
            if (getNode() instanceof PushItem) {
                final PushItem pushItem = (PushItem) getNode();
                if(pushItem.actionListener != null) {
                    pushItem.actionListener.onMessagesClicked(pushItem.data);
                }
            }
        }

        /**
         * Same pattern as onMessagesClicked, routed to onEditClicked.
         */
        public void onEditClicked(View v) {
            if (getNode() instanceof PushItem) {
                final PushItem pushItem = (PushItem) getNode();
                if (pushItem.actionListener != null) {
                    pushItem.actionListener.onEditClicked(pushItem.data);
                }
            }
        }

        /**
         * Same pattern as onMessagesClicked, routed to onDeleteClicked.
         */
        public void onDeleteClicked(View v) {
            if (getNode() instanceof PushItem) {
                final PushItem pushItem = (PushItem) getNode();
                if (pushItem.actionListener != null) {
                    pushItem.actionListener.onDeleteClicked(pushItem.data);
                }
            }
        }

        /**
         * A null drawable picks the missing-image background colour and any drawable the normal
         * one; this runs on bind and again after an online image finishes loading.
         */
        public final void updateBackground(PushItem pushItem) {
            final Context context = itemView.getContext();
            image.setBackgroundColor(pushItem.getImage() == null
                    ? ContextCompat.getColor(context, de.talnolor.common.R.color.online_image_background_missing)
                    : ContextCompat.getColor(context, de.talnolor.common.R.color.online_image_background)
            );
        }

        @Override
        public void invoke(@NonNull TreeNode treeNode) {
            if (!(treeNode instanceof PushItem)) {
                return;
            }

            final PushItem pushItem = (PushItem) treeNode;

            // Listeners and every visible property are set on each bind because holders are
            // recycled across rows and would otherwise keep a previous row's state.
            container.setOnClickListener(this::onContainerClicked);
            container.setContentDescription(pushItem.getContentDescription());

            updateBackground(pushItem);
            image.setImageDrawable(pushItem.getImage());
            // After a download the item's own listener runs first, which for RSS rows hands the
            // drawable to the news item, and then the background colour is recomputed.
            image.setDownloadCompleteListener(drawable -> {
                OnlineImageView.DownloadCompleteListener loadListener = pushItem.getImageListener();
                if(loadListener != null) {
                    loadListener.onDownloadComplete(drawable);
                }
                updateBackground(pushItem);
            });
            image.setImageUrl(pushItem.getImageUrl());

            setTextOrHideSimple(titleView, pushItem.getTitle());
            setTextOrHideSimple(arrivalView, pushItem.getArrival());
            setTextOrHideSimple(subtitleView, pushItem.getSubtitle());

            // Row types other than RSS and regular keep whatever text appearance the recycled view
            // last had.
            switch (pushItem.getRowType()) {
                case PushItem.TYPE_RSS:
                    subtitleView.setTextAppearance(itemView.getContext(), R.style.HaCon_Text_Push_SubRss);
                    break;
                case PushItem.TYPE_REGULAR:
                    subtitleView.setTextAppearance(itemView.getContext(), R.style.HaCon_Text_Push_Sub);
                    break;
                default:
                    break;
            }

            // flag description
            flagDescription.setVisibility(pushItem.getFlagVisibility());
            flagDescription.setDescriptionText(pushItem.getFlagText());

            // options description
            optionsDescription.setVisibility(pushItem.getOptionsVisibility());
            optionsDescription.setDescriptionText(pushItem.getOptionsText());

            setVisibleSimple(badgeView, pushItem.hasExtraInfo());
            // A resource of 0 removes the badge background, which ReminderItem and RSS rows
            // without unread messages return.
            badgeView.setBackgroundResource(pushItem.getBadgeBackground());

            // The icon shows collapse while expanded and expand while collapsed.
            expandIcon.setImageDrawable(
                    ContextCompat.getDrawable(itemView.getContext(),
                            pushItem.expanded ? R.drawable.haf_ic_collapse : R.drawable.haf_ic_expand
                    )
            );

            expandedArea.setEnabled(pushItem.expanded);
            setVisibleSimple(expandedArea, pushItem.expanded);
        
            setVisibleSimple(messagesButton, pushItem.hasMessages());
            messagesButton.setOnClickListener(this::onMessagesClicked);
            setVisibleSimple(detailsButton, pushItem.isDetailsEnabled());
            // Details and alternatives go through PushItem's trigger methods, which skip a null
            // action listener.
            detailsButton.setOnClickListener((v) -> {
                if (getNode() instanceof PushItem) {
                    ((PushItem) getNode()).triggerDetails();
                }
            });
            setVisibleSimple(alternativesButton, pushItem.isAlternativesVisible());
            alternativesButton.setOnClickListener((v) -> {
                if (getNode() instanceof PushItem) {
                    ((PushItem) getNode()).triggerAlternatives();
                }
            });
            setVisibleSimple(editButton, pushItem.isEditable());
            editButton.setOnClickListener(this::onEditClicked);
            setVisibleSimple(deleteButton, pushItem.isDeletable());
            deleteButton.setOnClickListener(this::onDeleteClicked);
            // The divider flag comes from PushGroup.setItems, so the last row in a group has none.
            setVisibleSimple(divider, pushItem.showDivider);
        }
    }
    
    public class AddButtonHolder extends TreeViewHolder {
        
        public final Button addButton;
        
        public AddButtonHolder(@NonNull View view) {
            super(view);
            
            addButton = view.findViewById(R.id.button_add);
        }
        
        @Override
        public void invoke(@NonNull TreeNode treeNode) {
            if (!(treeNode instanceof AddButtonItem)) {
                return;
            }
            
            // Button text is the group title that PushGroup passed as node content; the click
            // listener calls the group's onAddClicked.
            addButton.setText((CharSequence) ((AddButtonItem) treeNode).content);
            addButton.setOnClickListener(((AddButtonItem) treeNode).clickListener);
        }
    }

    /**
     * Receives the adapter position of a clicked push row after its expansion handling.
     */
    public interface ItemClickListener {
        void onItemClick(int i);
    }

}
