/*
 * Shows one tariff, with its name, description, validity, price, buy button, an optional info
 * button and three message lists, and builds an accessibility description from the same texts.
 * create chooses this class or the simple subclass from the global tariff layout mode. Both
 * constructors call initViews, which inflates getLayoutResId() and looks up the child views.
 * setTariffDefinition then fills them, and the click-listener setters read the stored definition,
 * so they belong after it. A null definition clears the texts, listeners and adapters.
 */
package de.talnolor.tariff;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.config.messages.MessageMapping;
import app.push.subscription.ContentItem;
import app.tariff.TariffBuilder;
import app.connection.details.StationBoardFooterData;
import app.core.ui.message.MessageClickListener;
import app.common.ViewUtilsKt;

import de.talnolor.app.MainConfig;
import de.talnolor.common.R;
import de.talnolor.ui.view.CustomListView;

/**
 * This is the view used to display tariffs inside of the tariff set. It is used by the normal tariff layout mode.
 */
public class TariffEntryView extends FrameLayout {

    /**
     * The tracking tag passed to OnTariffClickListener when the buy button or the ticket area is
     * tapped.
     */
    public static final String TRACKING_TARIFF_SELECTED = "tariff-selected";
    /**
     * The tracking tag passed when the additional info button is tapped.
     */
    public static final String TRACKING_TARIFFINFO_SELECTED = "tariffinfo-selected";

    public TextView nameView;
    public TextView descriptionView;
    public TextView detailsView;
    public TextView priceView;
    public Button buyButton;
    public View contentView;
    public View ticketBackground;
    public Button additionalInfoButton;

    public CustomListView upperMessageList;
    public CustomListView lowerMessageList;
    public CustomListView iconizedMessageList;
    /**
     * Set by setTariffDefinition and read later by the click handlers and isBuyable.
     */
    public TariffBuilder.TariffTicket tariffDefinition;

    public TariffEntryView(Context context) {
        super(context);
        initViews();
    }

    public TariffEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Creates the correct entry view based on the tariff layout mode.
     */
    public static TariffEntryView create(Context context) {
        // The simple mode uses the subclass and its own look; only the normal mode gets the frame
        // background color.
        final TariffEntryView view;
        if (MainConfig.INSTANCE.getTariffLayoutMode() == MainConfig.TariffLayoutMode.SIMPLE) {
            view = new SimpleTariffEntryView(context);
        } else {
            view = new TariffEntryView(context);
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.haf_tariff_frame_background));
        }
        return view;
    }

    public int getLayoutResId() {
        return de.talnolor.android.R.layout.haf_view_tariff_entry;
    }

    /**
     * Runs inside the constructor, so an override in a subclass runs before that subclass's field
     * initializers and must not rely on them.
     */
    public void initViews() {
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        final LayoutInflater inflater = LayoutInflater.from(getContext());

        // Inflating without attaching uses this view only for the layout params, then adds the
        // result once. findViewById below searches that content, and ids absent from a layout
        // yield null.
        contentView = inflater.inflate(getLayoutResId(), this, false);
        addView(contentView);

        nameView = findViewById(R.id.text_tariff_name);
        descriptionView = findViewById(R.id.text_tariff_description);
        detailsView = findViewById(R.id.text_tariff_details);
        priceView = findViewById(R.id.text_tariff_price);
        buyButton = findViewById(R.id.button_tariff_buy);
        ticketBackground = findViewById(de.talnolor.android.R.id.image_ticket_background);
        additionalInfoButton = findViewById(R.id.button_tariff_additional_info);
        upperMessageList = findViewById(R.id.rt_upper_message_list);
        lowerMessageList = findViewById(R.id.rt_lower_message_list);
        iconizedMessageList = findViewById(R.id.rt_iconized_message_list);
    }

    public void onTariffClicked(OnTariffClickListener onTariffClickListener, View view) {
        // Does nothing until a definition is set; the ticket handler below behaves the same way.
        if (tariffDefinition != null) {
            onTariffClickListener.onSelected(tariffDefinition.tariffContent, TRACKING_TARIFF_SELECTED);
        }
    }

    public void onTicketClicked(OnTariffClickListener onTariffClickListener, View view) {
        if (tariffDefinition != null) {
            onTariffClickListener.onSelected(tariffDefinition.tariffContent, TRACKING_TARIFF_SELECTED);
        }
    }

    /**
     * Assumes a non-null definition, which setTariffDefinition ensures before calling it. The
     * price shows and is added to the description with a trailing '.' only when it is non-empty.
     */
    public void appendDescription(StringBuilder stringBuilder) {
        if (priceView != null) {
            boolean isVisible = !TextUtils.isEmpty(tariffDefinition.price);
            ViewUtilsKt.setTextAndVisibility(priceView, tariffDefinition.price, isVisible);
            if (isVisible) {
                stringBuilder.append(tariffDefinition.price);
                stringBuilder.append('.');
            }
        }
    }

    public final boolean isBuyable() {
        // Requires both a non-empty buy label and a requestable tariff; it reads the definition
        // without a null check.
        return !TextUtils.isEmpty(tariffDefinition.buyLabel) && tariffDefinition.isRequestable();
    }

    public void setAdditionalInfoClickListener(OnTariffClickListener listener) {
        if (additionalInfoButton != null) {
            // The definition is read at click time, so the handler follows later
            // setTariffDefinition calls, and taps do nothing while there is no external content.
            additionalInfoButton.setOnClickListener(view -> {
                if (tariffDefinition != null && tariffDefinition.getExternalContent() != null) {
                    listener.onSelected(tariffDefinition.getExternalContent(), TRACKING_TARIFFINFO_SELECTED);
                }
            });
        }
    }

    public void setTariffClickListener(OnTariffClickListener onTariffClickListener) {
        if (buyButton != null) {
            // The buy button's listener is attached whether or not the tariff is buyable.
            buyButton.setOnClickListener(v -> onTariffClicked(onTariffClickListener, v));
        }

        // Calls isBuyable, which reads the definition, so this must follow setTariffDefinition
        // with a non-null value. A ticket area for a tariff that cannot be bought is made
        // non-clickable.
        if (isBuyable() && ticketBackground != null) {
            ticketBackground.setOnClickListener(v -> onTicketClicked(onTariffClickListener, v));
        } else if (ticketBackground != null) {
            ticketBackground.setOnClickListener(null);
            ticketBackground.setClickable(false);
        }
    }

    public void setTariffDefinition(TariffBuilder.TariffTicket tariffDefinition, boolean showAdditionalInfo) {
        this.tariffDefinition = tariffDefinition;
        if (tariffDefinition != null) {
            // Collects the visible texts, each followed by '.', in the order name, description,
            // validity, price, buy label. For example "Single", no description, "90 min", "2.90"
            // and "Buy" give "Single.90 min.2.90.Buy.".
            StringBuilder stringBuilder = new StringBuilder();

            if (this.nameView != null) {
                // The name is shown whenever it is non-null, even if empty; the other texts need
                // to be non-empty.
                final boolean isVisible = this.tariffDefinition.name != null;
                ViewUtilsKt.setTextAndVisibility(this.nameView, this.tariffDefinition.name, isVisible);
                if (isVisible) {
                    stringBuilder.append(this.tariffDefinition.name);
                    stringBuilder.append('.');
                }
            }

            if (descriptionView != null) {
                final boolean isVisible = !TextUtils.isEmpty(this.tariffDefinition.description);
                ViewUtilsKt.setTextAndVisibility(descriptionView, this.tariffDefinition.description, isVisible);
                if (isVisible) {
                    stringBuilder.append(this.tariffDefinition.description);
                    stringBuilder.append('.');
                }
            }

            if (detailsView != null) {
                final boolean isVisible = !TextUtils.isEmpty(this.tariffDefinition.validity);
                ViewUtilsKt.setTextAndVisibility(detailsView, this.tariffDefinition.validity, isVisible);
                if (isVisible) {
                    stringBuilder.append(this.tariffDefinition.validity);
                    stringBuilder.append('.');
                }
            }

            appendDescription(stringBuilder);

            if (buyButton != null) {
                ViewUtilsKt.setTextAndVisibility(buyButton, this.tariffDefinition.buyLabel, isBuyable());
                if (isBuyable()) {
                    stringBuilder.append(this.tariffDefinition.buyLabel);
                    stringBuilder.append('.');
                }
            }

            // The info button appears only when the caller asks for it, the layout has it, and the
            // tariff carries external content.
            final boolean showButton = showAdditionalInfo && additionalInfoButton != null &&
                tariffDefinition.externalContent != null;

            if (showButton) {
                additionalInfoButton.setText(tariffDefinition.externalContent.title);
            }

            ViewUtilsKt.setVisibleSimple(additionalInfoButton, showButton);

            final MessageMapping messageMapping = MessageMapping.getInstance(getContext());

            // Each list gets an adapter over the same tariff for its own container; only the upper
            // and lower lists react to item taps.
            upperMessageList.setAdapter(new StationBoardFooterData<>(getContext(),
                messageMapping.containers.get("TariffDetailsFareHeader"), tariffDefinition));
            upperMessageList.setOnItemClickListener(new MessageClickListener(getContext()));

            lowerMessageList.setAdapter(new StationBoardFooterData<>(getContext(),
                messageMapping.containers.get("TariffDetailsFareFooter"), tariffDefinition));
            lowerMessageList.setOnItemClickListener(new MessageClickListener(getContext()));

            iconizedMessageList.setAdapter(new StationBoardFooterData<>(getContext(),
                messageMapping.containers.get("TariffDetailsFareInfo"), tariffDefinition));

            // The description goes on the ticket area when the layout has one, otherwise on the
            // inflated content.
            if (ticketBackground != null) {
                ticketBackground.setContentDescription(stringBuilder.toString());
            } else {
                contentView.setContentDescription(stringBuilder.toString());
            }

        } else {
            // Without a definition every text, listener and adapter is cleared and both buttons
            // are hidden.
            this.nameView.setText(null);
            this.descriptionView.setText(null);
            this.detailsView.setText(null);
            this.priceView.setText(null);
            this.buyButton.setText(null);
            this.buyButton.setOnClickListener(null);
            ViewUtilsKt.setVisibleSimple(this.buyButton, false);

            if (ticketBackground != null) {
                ticketBackground.setOnClickListener(null);
            }

            additionalInfoButton.setText(null);
            additionalInfoButton.setOnClickListener(null);
            ViewUtilsKt.setVisibleSimple(additionalInfoButton, false);

            upperMessageList.setAdapter(null);
            lowerMessageList.setAdapter(null);
            iconizedMessageList.setAdapter(null);
        }
    }

    public interface OnTariffClickListener {
        /**
         * Receives the content to open and the tracking tag that says which control was tapped.
         */
        void onSelected(ContentItem tariffContent, String trackingTag);
    }

}
