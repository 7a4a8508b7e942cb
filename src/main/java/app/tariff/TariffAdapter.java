/*
 * Turns tariff details into a tree of nodes for a RecyclerView: ticket groups, per-group and
 * global message lists, spacers, an optional filter header and a no-results placeholder.
 * buildItems filters tickets by the current FilterState, arranges the sections and hands the
 * result to the hidden root, and the TreeAdapter base renders the visible nodes. Each node type
 * maps to one view holder built in onCreateViewHolder. Nodes carry indexes so the diff callbacks
 * can match groups, tickets and spacers across rebuilds, for example after a filter change.
 */
package app.tariff;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.push.subscription.MessageHolder;
import app.push.subscription.RouteMessage;
import app.config.messages.MessageMapping;
import app.tariff.TariffBuilder.TariffDetails;
import app.tariff.TariffBuilder.TariffTicket;
import app.tariff.TariffBuilder.TicketGroup;
import app.tariff.filter.FilterState;
import app.connection.details.ListAdapterBase;
import app.connection.details.SectionAdapter;
import app.connection.details.StationBoardFooterData;
import app.connection.details.TreeAdapter;
import app.core.ui.message.MessageClickListener;
import app.common.ViewUtilsKt;

import de.talnolor.android.R;
import de.talnolor.app.MainConfig;
import de.talnolor.tariff.TariffCaptionView;
import de.talnolor.tariff.TariffEntryView;
import de.talnolor.tracking.Webbug;
import de.talnolor.ui.view.CustomListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Recycler view adapter for tariff ticket elements under the following tree structure.
 * <ul>
 *     <li>root (hidden)
 *     <ul>
 *         <li>FilterOverview (optional)
 *         <li>MessageList (optional)
 *         <li>TariffGroupItem (one per ticket group)
 *         <ul>
 *             <li>MessageList (optional)
 *             <li>TextItem (optional)
 *             <li>TariffTicketItem (one per ticket)
 *             <li>MessageList (optional)
 *         </ul>
 *         <li>SpacerItem (one per tariff group)
 *         <li>MessageList (optional)
 *         <li>NoResultsItem (instead of all other items if no ticket is left)
 *     </ul>
 * </ul>
 */
public class TariffAdapter extends TreeAdapter {

	/**
	 * View types for tree nodes; onCreateViewHolder switches on them, and TYPE_INVALID marks the
	 * hidden root.
	 */
	private static final int TYPE_INVALID = 0;
	private static final int TYPE_MESSAGE_BOX = 1;
	private static final int TYPE_GROUP = 2;
	private static final int TYPE_MESSAGE_GROUP = 3;
	private static final int TYPE_FARE = 4;
	private static final int TYPE_INFO = 5;
	private static final int TYPE_SPACER = 6;
	private static final int TYPE_FILTER = 7;
	private static final int TYPE_NO_RESULTS = 8;

	// Flag indicating if the simple layout is used; group descriptions are then shown in the caption instead of as text header items.
	public boolean simpleLayout;

	public final LayoutInflater inflater;
	/**
	 * Groups to render: an empty list when no details are given, one flattened group in UNGROUPED
	 * mode, and otherwise the details' own group list.
	 */
	public final List<TariffBuilder.TicketGroup> items;
	/**
	 * Messages for the global header and footer sections; when null, no global message lists are
	 * added.
	 */
	public final MessageHolder boxMessages;
	/**
	 * When false, addBoxSection adds no message lists at all, neither per group nor global.
	 */
	public final boolean showSupplements;
	/**
	 * Current ticket filter, read on every buildItems call. Null shows every ticket and leaves out
	 * the filter header node.
	 */
	public FilterState filter;
	public final TariffEntryView.OnTariffClickListener clickListener;
	/**
	 * expandFirst and expandable are derived from the list mode in the constructor; they set the
	 * initial expansion and decide whether group captions handle clicks.
	 */
	public final boolean expandFirst;
	public final boolean expandable;

	/**
	 * Hidden root; each buildItems call replaces its children.
	 */
	public final TreeNode root = new TreeNode(TYPE_INVALID, null);
	/**
	 * Text for the no-results node. When it is null, ErrorViewHolder falls back to the
	 * no-filter-results string. Set it before calling buildItems.
	 */
	public String noResultsMessage;

	public final Context context;

	/**
	 * True after buildItems if at least one group kept a ticket.
	 */
	public boolean hasContent;

	public TariffAdapter(Context context, @Nullable TariffDetails menuItems, MessageHolder boxMessages,
										boolean showSupplements, FilterState filter,
										TariffEntryView.OnTariffClickListener clickListener, MainConfig.TariffListMode mode) {
		super();

		this.context = context;
		this.inflater = LayoutInflater.from(context);
		if (menuItems == null) {
			this.items = new ArrayList<>();
		} else if (mode == MainConfig.TariffListMode.UNGROUPED) {
			// Keeps group order: the first group's tickets and messages come first, then those of
			// the next group.
			List<TariffTicket> flatTickets = new ArrayList<>();
			List<RouteMessage> flatMessages = new ArrayList<>();
			for (TariffBuilder.TicketGroup group : menuItems.groups) {
				flatTickets.addAll(group.tickets);
				for (int i = 0; i < group.getMessageCount(); i++) {
					flatMessages.add(group.getMessage(i));
				}
			}

			// The single group wraps the flattened lists, and all of its other constructor
			// arguments are null.
			this.items = Collections.singletonList(
				new TicketGroup(null, null, flatTickets, null, flatMessages)
			);
		} else {
			this.items = menuItems.groups;
		}
		this.boxMessages = boxMessages;
		this.showSupplements = showSupplements;
		this.filter = filter;
		this.clickListener = clickListener;
		expandFirst = mode == MainConfig.TariffListMode.AUTO_EXPAND_FIRST;
		expandable = mode == MainConfig.TariffListMode.EXPANDABLE || expandFirst;

		// Read once at construction; buildItems and GroupViewHolder use this field from then on.
		simpleLayout = MainConfig.instance.getTariffLayoutMode() == MainConfig.TariffLayoutMode.SIMPLE;

		// The root is installed before buildItems, which only sets the root's children.
		setRoot(root, false);

		buildItems();
	}

	/**
	 * Creates the tree and updates the recycler view
	 */
	public void buildItems() {
		// Top-level children, collected in display order.
		LinkedList<TreeNode> items = new LinkedList<>();
		boolean first = true;
		// i is the group's position in items and becomes the index of its GroupItem and
		// SpacerItem, so both keep their identity when other groups are filtered out.
		for (int i = 0, count = this.items.size(); i < count; i++) {
			TicketGroup group = this.items.get(i);
			LinkedList<TreeNode> fares = new LinkedList<>();
			for (int j = 0, fareCount = group.tickets.size(); j < fareCount; j++) {
				TariffTicket fare = group.tickets.get(j);
				if (filter != null) {
					// a ticket is hidden if it has values for a filter key but not the selected one
					boolean matches = true;
					// Example: with the selection class=2, a ticket with class [1,2] stays, a
					// ticket with [1] is hidden, and a ticket with no class entry or an empty list
					// stays.
					for (Map.Entry<String, String> entry : filter.selections.entrySet()) {
						List<String> values = fare.parameters.get(entry.getKey());
						if (values != null && !values.isEmpty() && !values.contains(entry.getValue())) {
							matches = false;
							break;
						}
					}
					if (!matches) {
						continue;
					}
				}
				// j is the ticket's position in the unfiltered list, so a ticket keeps the same
				// index whatever else is filtered out.
				fares.add(new FareItem(group.tickets.get(j), j));
			}
			// A group with no remaining tickets is dropped entirely, together with its messages
			// and spacer.
			if (fares.isEmpty()) {
				continue;
			}

			String groupName = null;
			// In simple layout the description is shown in the caption (see GroupViewHolder), so
			// no text header is added.
			if (!simpleLayout) {
				groupName = group.description;
			}

			if (groupName != null) {
				fares.add(0, new TextHeaderItem(groupName));
			}

			// The header list is inserted at position 0 after the text header, so it ends up
			// first; the footer list is appended after the tickets.
			addBoxSection(fares, group, "TariffDetailsFareSetHeader", 0, true);
			addBoxSection(fares, group, "TariffDetailsFareSetFooter", 1, true);


			if (!fares.isEmpty()) { //otherwise all tickets are filtered

				GroupItem groupItem = new GroupItem(group, i);
				groupItem.setChildren(fares);

				// Expand the first group if configured, every group if not expandable, and groups without a name.
				boolean expandGroup = (first && expandFirst) || !expandable;
				// Example: AUTO_EXPAND_FIRST expands only the first group kept after filtering,
				// EXPANDABLE expands only groups with an empty name, and other modes expand every
				// group.
				groupItem.setExpanded(expandGroup || TextUtils.isEmpty(group.name));
				items.add(groupItem);

				// A spacer follows every group, including the last one.
				items.add(new SpacerItem(i));
				first = false;
			}
		}

		// At this point items holds only groups and spacers, so it is empty exactly when there
		// were no groups or every ticket was filtered out.
		hasContent = !items.isEmpty();
		if (!hasContent) {
			items.add(new TreeNode(TYPE_NO_RESULTS, noResultsMessage));
		} else {
			// The box header is inserted at the front, and the box footer and the footer are
			// appended at the end in that order.
			addBoxSection(items, boxMessages, "TariffDetailsBoxHeader", 0, false);
			addBoxSection(items, boxMessages, "TariffDetailsBoxFooter", 1, false);
			addBoxSection(items, boxMessages, "TariffDetailsFooter", 2, false);

			if (filter != null) {
				// Inserted last at position 0, so it stays ahead of the box header.
				items.add(0, new TreeNode(TYPE_FILTER, null));
			}
		}
		root.setChildren(items);
	}


	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		// With no item animator, RecyclerView does not animate changes when the tree is rebuilt or
		// groups expand.
		recyclerView.setItemAnimator(null);
	}

	@Override
	public boolean areItemsTheSame(TreeNode oldItem, TreeNode newItem) {
		if (oldItem == newItem) {
			return true;
		}
		int type = oldItem.viewType;
		if (type != newItem.viewType) {
			return false;
		} else if (type == TYPE_FILTER || type == TYPE_NO_RESULTS) {
			// filter and no-results items are always the same
			return true;
		}
		// Other nodes match when their parents match, checked recursively, and both carry the same
		// index. TextHeaderItem and plain nodes are not IndexedItem, so they never match a rebuilt
		// node.
		return (oldItem.parent == null || areItemsTheSame(oldItem.parent, newItem.parent)) &&
				oldItem instanceof IndexedItem && newItem instanceof IndexedItem &&
				((IndexedItem) oldItem).index == ((IndexedItem) newItem).index;
	}

	@Override
	public boolean areContentsTheSame(TreeNode oldItem, TreeNode newItem) {
		// Only the no-results node compares its content, so a changed message causes it to be
		// rebound.
		if (oldItem.viewType == TYPE_NO_RESULTS) {
			return oldItem.equals(newItem);
		}
		// A group counts as changed only when its expanded state differs; any other node is
		// treated as unchanged once its identity matches.
		return !(oldItem instanceof GroupItem) || oldItem.expanded == newItem.expanded;
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View v;
		switch (viewType) {
			case TYPE_MESSAGE_GROUP:
			case TYPE_MESSAGE_BOX:
				// Group message lists have a simple-layout variant, while global message boxes
				// always use the same layout.
				int layoutId = viewType == TYPE_MESSAGE_BOX ?
					R.layout.haf_tariff_messages :
					MainConfig.instance.getTariffLayoutMode() == MainConfig.TariffLayoutMode.SIMPLE ?
						R.layout.haf_tariff_group_messages_simple :
						R.layout.haf_tariff_group_messages;
				v = inflater.inflate(layoutId, parent, false);
				return new MessageListViewHolder(v);
			case TYPE_GROUP:
				TariffCaptionView captionView = new TariffCaptionView(context);
				return new GroupViewHolder(captionView);
			case TYPE_FARE:
				return new TariffViewHolder(TariffEntryView.create(context));
			case TYPE_INFO:
				v = inflater.inflate(R.layout.haf_view_tariff_remark_text_view, parent, false);
				return new RemarkViewHolder(v);
			case TYPE_SPACER:
				int layout = MainConfig.instance.getTariffLayoutMode() == MainConfig.TariffLayoutMode.SIMPLE ?
					R.layout.haf_view_tariff_padding_simple :
					R.layout.haf_view_tariff_padding;
				v = inflater.inflate(layout, parent, false);
				return new TreeViewHolder(v);
			case TYPE_FILTER:
				v = inflater.inflate(R.layout.haf_view_tariff_list_header, parent, false);
				return new TreeViewHolder(v);
			case TYPE_NO_RESULTS:
				v = inflater.inflate(R.layout.haf_view_tariff_list_no_results, parent, false);
				return new ErrorViewHolder(v);
			case TYPE_INVALID:
			default:
		}
		// The root type and any unknown type get an empty placeholder view.
		return new TreeViewHolder(new View(context));
	}

	//--------------------------------------------------------------------------------

	public class ErrorViewHolder extends TreeViewHolder {
		public TextView text;

		public ErrorViewHolder(View itemView) {
			super(itemView);
			text = itemView.findViewById(de.talnolor.common.R.id.text_tariff_error_text);
		}

		@Override
		public void invoke(TreeNode item) {
			// The node's content is the noResultsMessage passed in by buildItems.
			if (item.content != null) {
				text.setText(item.content.toString());
			} else {
				text.setText(de.talnolor.common.R.string.haf_tariff_no_filter_results);
			}
		}
	}

	public class GroupViewHolder extends TreeViewHolder {
		public TariffCaptionView captionView;
		public ImageView expandIndicator;

		public GroupViewHolder(View itemView) {
			super(itemView);
			captionView = (TariffCaptionView) itemView;
			expandIndicator = itemView.findViewById(de.talnolor.common.R.id.image_tariffgroup_expand_indicator);
		}

		/**
		 * Update expand indicator icon and content description according to expanded state.
		 *
		 * @param indicator    expand indicator {@link ImageView}
		 * @param isExpandable flag indicating if item is expanded
		 */
		public final void updateExpandIndicator(final ImageView indicator, boolean isExpandable) {
			// Callers pass the expanded state: true shows the collapse icon with the hide
			// description, and false shows the expand icon with the show description.
			if (indicator == null) {
				return;
			}

			indicator.setVisibility(View.VISIBLE);

			String expandDescriptionString = isExpandable ?
				indicator.getContext().getString(de.talnolor.common.R.string.haf_descr_information_hide) :
				indicator.getContext().getString(de.talnolor.common.R.string.haf_descr_information_show);
			indicator.setContentDescription(expandDescriptionString);

			@DrawableRes int expandIndicatorDrawable = isExpandable ?
				R.drawable.haf_ic_collapse :
				R.drawable.haf_ic_expand;
			indicator.setImageResource(expandIndicatorDrawable);
		}

		@Override
		public void invoke(TreeNode item) {
			if (!(item instanceof GroupItem)) {
				return;
			}
			TariffBuilder.TicketGroup group = (TicketGroup) ((GroupItem) item).content;
			captionView.setCaptionText(group.name);
			captionView.setIcon(group.iconName);
			// Simple layout has no text header items, so the caption shows the description and
			// both dividers.
			if (simpleLayout) {
				captionView.setTextDescription(group.description);
				ViewUtilsKt.setVisibleSimple(captionView.topDivider, true);
				ViewUtilsKt.setVisibleSimple(captionView.bottomDivider, true);
			}
			// In non-expandable modes the caption gets no click listener and the indicator is not
			// updated.
			if (expandable) {
				updateExpandIndicator(expandIndicator, item.expanded);
				captionView.setOnClickListener(this::onExpandClick);
			}

			captionView.setMessages(group);
		}

		public void onExpandClick(View v) {
			// getNode can return null when the holder is not bound to a node, and the click is
			// then ignored.
			TreeNode item = getNode();
			if (item == null) {
				return;
			}
			// Toggles the node's own state, then tracks the new state and updates the icon to
			// match.
			boolean expand = !item.expanded;
			item.setExpanded(expand);
			String state = expand ? "expanded" : "collapsed";
			Webbug.trackEvent("tariffgroup-expand-pressed", new Webbug.KeyValue("state", state));
			updateExpandIndicator(expandIndicator, expand);
		}
	}

	/**
	 * View holder implementation embedding a {@link CustomListView} with a {@link ListAdapterBase}.
	 */
	public class MessageListViewHolder extends TreeViewHolder {

		public CustomListView messageList;

		public MessageListViewHolder(View v) {
			super(v);
			messageList = v.findViewById(de.talnolor.common.R.id.message_list);
		}

		@Override
		public void invoke(TreeNode item) {
			if (!(item instanceof MessageListItem)) {
				return;
			}
			messageList.setAdapter((ListAdapterBase) ((MessageListItem) item).content);

			// A new click listener is created on every bind.
			MessageClickListener mcl = new MessageClickListener(context);
			messageList.setOnItemClickListener(mcl);
		}
	}

	public class TariffViewHolder extends TreeViewHolder {

		public TariffEntryView entryView;

		public TariffViewHolder(View itemView) {
			super(itemView);
			entryView = (TariffEntryView) itemView;
		}

		@Override
		public void invoke(TreeNode item) {
			if (!(item instanceof FareItem)) {
				return;
			}
			// The same listener handles both ticket clicks and additional-info clicks.
			TariffTicket tariffDefinition = (TariffTicket) ((FareItem) item).content;
			entryView.setTariffDefinition(tariffDefinition, true);
			entryView.setTariffClickListener(clickListener);
			entryView.setAdditionalInfoClickListener(clickListener);
		}
	}

	public class RemarkViewHolder extends TreeViewHolder {

		public TextView caption;

		public RemarkViewHolder(View v) {
			super(v);
			caption = v.findViewById(de.talnolor.common.R.id.text_tariff_caption);
		}

		@Override
		public void invoke(TreeNode item) {
			if (!(item instanceof TextHeaderItem)) {
				return;
			}
			ViewUtilsKt.setTextAppearance(caption, R.style.HaCon_Text_Tariff_Remark);
			caption.setText((String) ((TextHeaderItem) item).content);
		}
	}

	/**
	 * The index is the ticket's position in its group's unfiltered ticket list.
	 */
	public class FareItem extends IndexedItem {
		public FareItem(TariffTicket data, int index) {
			super(TYPE_FARE, data, index);
		}
	}

	/**
	 * Base for nodes that are matched across rebuilds by type, parent and index.
	 */
	public class IndexedItem extends TreeNode {
		public final int index;

		public IndexedItem(int type, Object data, int index) {
			super(type, data);
			this.index = index;
		}
	}

	public class GroupItem extends IndexedItem {
		public GroupItem(TicketGroup data, int index) {
			super(TYPE_GROUP, data, index);
		}
	}

	public class MessageListItem extends IndexedItem {
		public MessageListItem(ListAdapterBase data, int index, boolean showHeader) {
			// showHeader selects the group message layout; without it the node uses the global
			// message box layout.
			super(showHeader ? TYPE_MESSAGE_GROUP : TYPE_MESSAGE_BOX, data, index);
		}
	}

	public class TextHeaderItem extends TreeNode {
		public TextHeaderItem(String headerText) {
			super(TYPE_INFO, headerText);
		}
	}

	public class SpacerItem extends IndexedItem {
		public SpacerItem(int index) {
			super(TYPE_SPACER, null, index);
		}
	}

	/**
	 * Builds a message list for one mapping category from the holder and adds it to section, at
	 * the front when index is 0 and at the end otherwise. Nothing is added when supplements are
	 * off, the holder is null or the list would be empty. The index also becomes the node's
	 * identity, which keeps the header and footer lists apart.
	 */
	public final void addBoxSection(
		List<TreeNode> section,
		MessageHolder holder,
		String category,
		int index,
		boolean showHeader
	) {
		SectionAdapter adapter = null;
		if (showSupplements && holder != null) {
			MessageMapping mapping = MessageMapping.getInstance(context);
			adapter = new StationBoardFooterData<>(context, mapping.containers.get(category), holder);
			if (adapter.getCount() <= 0) {
				//remove empty entries
				adapter = null;
			}
		}
		if (adapter != null) {
			section.add(index == 0 ? 0 : section.size(), new MessageListItem(adapter, index, showHeader));
		}
	}
}
