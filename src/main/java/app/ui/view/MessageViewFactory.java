/*
 * Builds Android views for route messages. createView picks a layout by the tag's display format,
 * then applyX helpers each fill one part of the inflated view: text color, head, lead, text, icon
 * or more indicator. Each helper returns the factory so the calls chain. applyDescription returns
 * nothing and runs before the chain to set the accessibility text. Every view createView returns
 * carries its message and tag as view tags.
 */
package app.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.common.BitmapUtils;
import app.common.ViewUtilsKt;
import app.config.messages.MessageTag;
import app.push.subscription.RouteMessage;
import app.display.AttributedMessage;
import app.core.text.MessageTextUtils;

import app.hci.util.HciUtils;

import de.talnolor.android.R;
import de.talnolor.data.TalnolorDataTypes;

public class MessageViewFactory {
    /**
     * Used to inflate layouts and resolve strings, colors and drawables.
     */
    public Context context;
    /**
     * When false, applyMoreIndicator does nothing, and createLeadView passes this flag as the more
     * flag of its description.
     */
    public boolean showMore;

    public MessageViewFactory(Context context, boolean showMore) {
        this.context = context;
        this.showMore = showMore;
    }

    public View createView(RouteMessage msg, MessageTag tag) {
        // A null message yields null, not an empty layout.
        if (msg == null) {
            return null;
        }
        View view;
        // the cases are the ordinals of the tag's display format
        switch (tag.format.ordinal()) {
            // The iconized layout gets only a description and an icon; no text views are filled.
            case 0:
                view = LayoutInflater.from(context).inflate(R.layout.haf_view_iconized_message, null);
                String content=MessageTextUtils.getDisplayName(msg);

                applyDescription(view,msg.getStyle(),content,false);
                applyIcon(view, msg);
                break;
            case 1:
                // A combined message gets a plural summary as both spoken description and lead
                // line, with the count picking the plural form and being filled in; head and text
                // lines are hidden.
                if (msg instanceof AttributedMessage) {
                    AttributedMessage aMsg = (AttributedMessage) msg;
                    view = inflateRtLayout();
                    view.setContentDescription(
                            context.getResources().getQuantityString(
                                    de.talnolor.common.R.plurals.haf_descr_messaging_combined, aMsg.getCount(),
                                    aMsg.getCount()));
                    String leadText = context.getResources()
                            .getQuantityString(de.talnolor.common.R.plurals.haf_plural_message_combine,
                                    aMsg.getCount(), aMsg.getCount());
                    applyTextColor(view, aMsg.color).applyHead(view, null)
                            .applyLead(view, leadText).applyText(view, null).applyIcon(view, aMsg)
                            .applyMoreIndicator(view, true);
                } else {
                    // Plain messages with this format fall back to the lead layout.
                    view = createLeadView(msg);
                }
                break;
            case 2:
                view = inflateRtLayout();
                // The id serves both as description content and as the head line, while the text
                // line is hidden.
                applyDescription(view,msg.getStyle(),msg.getId(),false);
                applyTextColor(view, msg.getLineCount()).applyText(view, null).applyIcon(view, msg)
                        .applyHead(view, msg.getId()).applyLead(view, null);
                break;
            case 4:
                view = createHeadedView(msg);
                break;
            case 5:
                view = createAttributeView(msg);
                break;
            case 6:
                if (msg instanceof AttributedMessage) {
                    AttributedMessage aMsg = (AttributedMessage) msg;
                    view = LayoutInflater.from(context)
                            .inflate(R.layout.haf_view_tagged_attribute, null);
                    // One fixed combined string is both the spoken description and the visible
                    // text.
                    String combined = context.getResources()
                            .getString(de.talnolor.common.R.string.haf_attribute_combine);
                    view.setContentDescription(combined);
                    applyTextColor(view, aMsg.color).applyText(view, combined).applyIcon(view, aMsg)
                            .applyMoreIndicator(view, true);
                } else {
                    view = createAttributeView(msg);
                }
                break;
            case 7:
                view = LayoutInflater.from(context).inflate(R.layout.haf_view_message_inverse, null);
                String displayName=MessageTextUtils.getDisplayName(msg);
                applyDescription(view,msg.getStyle(),MessageTextUtils.formatNameAndType(msg),false);
                applyTextColor(view, msg.getLineCount()).applyHead(view, msg.getId())
                        .applyLead(view, null).applyText(view, displayName).applyIcon(view, msg);
                // Only messages with a location become clickable.
                if(msg.getLocation()!=null){
                    view.setClickable(true);
                }
                break;
            // Ordinal 3 has no case, so like any other unlisted ordinal it gets the lead view.
            default:
                view = createLeadView(msg);
                break;
        }
        // Code holding only the view can read the message and tag back by these ids.
        view.setTag(de.talnolor.common.R.id.tag_tagged_message, msg);
        view.setTag(de.talnolor.common.R.id.tag_tagged_tag, tag);
        return view;
    }

    /**
     * Attribute layout with the display name as its text; head and lead helpers are not called for
     * it.
     */
    public View createAttributeView(RouteMessage msg) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.haf_view_tagged_attribute, null);
        String content=MessageTextUtils.getDisplayName(msg);
        applyDescription(view,msg.getStyle(),content,false);
        applyTextColor(view, msg.getLineCount()).applyText(view, content)
                .applyIcon(view, msg);
        return view;
    }

    /**
     * The head shows the id and the text the display name, with the lead hidden; the description
     * uses the formatted name and type instead of the display name.
     */
    public View createHeadedView(RouteMessage msg) {
        View view = inflateRtLayout();

        String content=MessageTextUtils.getDisplayName(msg);
        applyDescription(view,msg.getStyle(),MessageTextUtils.formatNameAndType(msg),false);
        applyTextColor(view, msg.getLineCount()).applyHead(view, msg.getId())
                .applyLead(view, null).applyText(view, content).applyIcon(view,
                msg);
        return view;
    }

    @SuppressLint("InflateParams")
    public View inflateRtLayout() {
        return LayoutInflater.from(context).inflate(R.layout.haf_view_rt_message, null);
    }

    public View createLeadView(RouteMessage msg) {
        View view = inflateRtLayout();

        TextView viewLine1 = view.findViewById(de.talnolor.common.R.id.text_rt_message_lead);
        // The lead holds the alternate name and is forced to one line with a trailing ellipsis.
        viewLine1.setSingleLine();
        viewLine1.setEllipsize(TextUtils.TruncateAt.END);

        String alternateName = MessageTextUtils.getAlternateName(msg);

        // The description joins the id and the alternate name with a space, and a missing id
        // becomes an empty string, so a null id with name X gives " X".
        applyDescription(view, msg.getStyle(),
                String.format("%s %s", msg.getId() != null ? msg.getId() : "",
                        MessageTextUtils.getAlternateName(msg)), showMore);
        applyTextColor(view, msg.getLineCount()).applyHead(view, msg.getId()).applyLead(view,
                alternateName).applyText(view, null).applyIcon(view, msg)
                .applyMoreIndicator(view, true);
        return view;
    }

    public MessageViewFactory applyTextColor(View view, int color) {

        // 0 means no color and is replaced by the default message text color.
        if (color == 0) {
            color = ContextCompat.getColor(context, de.talnolor.common.R.color.haf_message_text);
        }
        TextView viewHead = view.findViewById(de.talnolor.common.R.id.text_rt_message_head);
        TextView viewLead = view.findViewById(de.talnolor.common.R.id.text_rt_message_lead);
        TextView viewText = view.findViewById(de.talnolor.common.R.id.text_rt_message_text);
        // Each text view is optional here, so this works on layouts without a head or lead.
        if (viewHead != null) {
            viewHead.setTextColor(color);
        }
        if (viewLead != null) {
            viewLead.setTextColor(color);
        }
        if (viewText != null) {
            viewText.setTextColor(color);
        }
        return this;
    }

    public MessageViewFactory applyIcon(View view, RouteMessage msg) {
        // Unlike applyTextColor, this helper and applyHead, applyText and applyLead do not check
        // for a missing view, so the layout must contain it.
        ImageView viewIcon = view.findViewById(de.talnolor.common.R.id.image_rt_message_icon);
        // The icon name "empty" hides the icon; any other name resolves a drawable through
        // BitmapUtils.
        if ("empty".equals(msg.getIconName())) {
            viewIcon.setVisibility(View.GONE);
        } else {
            viewIcon.setImageDrawable(BitmapUtils.getDrawableById(context,
                    BitmapUtils.getMessageIconId(context, msg)));
            viewIcon.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public MessageViewFactory applyHead(View view, String head) {
        TextView viewHead = view.findViewById(de.talnolor.common.R.id.text_rt_message_head);
        // Non-null text is rendered as HTML and shown; null hides the line with GONE so it takes
        // no space.
        if (head != null) {
            ViewUtilsKt.setHtmlText(viewHead, head);
            viewHead.setVisibility(View.VISIBLE);
        } else {
            viewHead.setVisibility(View.GONE);
        }
        return this;
    }

    public MessageViewFactory applyText(View view, String text) {
        TextView viewText = view.findViewById(de.talnolor.common.R.id.text_rt_message_text);
        // Same HTML-or-GONE rule as applyHead, for the text line.
        if (text != null) {
            ViewUtilsKt.setHtmlText(viewText, text);
            viewText.setVisibility(View.VISIBLE);
        } else {
            viewText.setVisibility(View.GONE);
        }
        return this;
    }

    public final void applyDescription(View view, TalnolorDataTypes.MessageStyleType style,
                                  String content, boolean more) {
        // Null content leaves any existing description as it is.
        if(content==null){
            return;
        }
        view.setContentDescription(HciUtils.getMessageDescription(context,style,content,more));
    }

    public MessageViewFactory applyMoreIndicator(View view, boolean show) {
        // With showMore off, both the indicator and the clickable background stay untouched
        // whatever show is.
        if (showMore) {
            if (show) {
                // Only a shown indicator also gets the clickable background.
                ViewUtilsKt.setClickableViewBackground(view);
            }
            View viewMore = view.findViewById(de.talnolor.common.R.id.image_rt_message_more);
            // The indicator view is optional in the layout.
            if (viewMore != null) {
                viewMore.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
        return this;
    }

    public MessageViewFactory applyLead(View view, String lead) {
        TextView viewLead = view.findViewById(de.talnolor.common.R.id.text_rt_message_lead);
        // Same HTML-or-GONE rule, for the lead line.
        if (lead != null) {
            ViewUtilsKt.setHtmlText(viewLead, lead);
            viewLead.setVisibility(View.VISIBLE);
        } else {
            viewLead.setVisibility(View.GONE);
        }
        return this;
    }

}
