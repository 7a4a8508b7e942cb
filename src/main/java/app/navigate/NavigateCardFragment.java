/*
 * Builds a navigation card as a fragment. onCreateView inflates a shared base layout that holds a
 * sliding panel, then inflates the subclass layout named by getLayoutRes and passes that content
 * to setupViews before attaching it. setupViews inflates the head stub and binds the model's
 * headerText and headerColor LiveData to the head using the view lifecycle owner, so updates stop
 * when the view is destroyed. Subclasses extend setupViews by calling super first, which leaves
 * headView, headText and messageList ready for them.
 */
package app.navigate;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.connection.details.MessageItemFactory;
import app.connection.details.SectionAdapter;
import app.connection.details.StationBoardFooterData;
import app.common.ViewUtilsKt;
import app.config.messages.MessageContainer;
import app.config.messages.MessageMapping;
import app.util.AppUtils;

import de.talnolor.common.R;
import de.talnolor.slidinguppanel.SlidingUpPanelLayout;
import de.talnolor.ui.view.CustomListView;

public abstract class NavigateCardFragment extends Fragment {
    public final NavigateCardModel model;

    public View headView;
    public TextView headText;
    public SlidingUpPanelLayout slidingPanel;
    public CustomListView messageList;

    public NavigateCardFragment(NavigateCardModel model) {
        this.model = model;
    }

    public void setupViews(View view) {
        ViewStub viewStub = view.findViewById(R.id.navigate_card_head);
        // inflate replaces the stub in the hierarchy, so setupViews can run only once per content
        // view; headText is looked up afterwards so that an id from the stub's layout can be
        // found.
        headView = viewStub.inflate();
        headText = view.findViewById(R.id.text_navigate_card_head);

        model.headerColor.observe(getViewLifecycleOwner(), color -> {
            if (headView != null) {
                Drawable bgDrawable = headView.getBackground();
                // Without a background drawable, the raw color is set, falling back to a resource
                // color when the model emits null; with a drawable, the color tints it instead.
                if (bgDrawable == null) {
                    headView.setBackgroundColor(color != null ? color : ContextCompat.getColor(requireContext(), R.color.haf_navigation_head_complete));
                } else {
                    // The OR with 0xFF000000 forces the alpha byte to opaque; a null color removes
                    // the tint and leaves the drawable's own colors.
                    bgDrawable.setColorFilter(color != null ? new PorterDuffColorFilter(color | 0xFF000000, PorterDuff.Mode.SRC_IN) : null);
                }
            }
        });
        AppUtils.bindText(headText, getViewLifecycleOwner(), model.headerText);

        messageList = (CustomListView) view.findViewById(R.id.navigate_rt_journey_info_message_list);
        if (messageList != null) {
            MessageMapping mappingTripInfo = MessageMapping.getInstance(getContext());
            MessageContainer containerTripInfo = mappingTripInfo.containers.get("NavigateJourneyInfo");

            SectionAdapter adapterTripInfo = new StationBoardFooterData<>(getContext(), containerTripInfo, new MessageItemFactory(getContext(), containerTripInfo), model.section, false);
            messageList.setAdapter(adapterTripInfo);

            // The list stays visible only when the adapter has at least one row.
            ViewUtilsKt.setVisibleSimple(messageList, adapterTripInfo.getCount() > 0);
        }
    }

    public abstract @LayoutRes int getLayoutRes();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(de.talnolor.android.R.layout.haf_navigate_swipe_card_base, container, false);
        slidingPanel = view.findViewById(R.id.navigate_card_sliding_panel);

        ViewGroup contentFrame = view.findViewById(R.id.navigate_card_content);
        // The content is inflated with contentFrame as parent for its layout parameters but not
        // attached, so setupViews sees a detached view that addView attaches afterwards.
        View contentView = inflater.inflate(getLayoutRes(), contentFrame, false);
        setupViews(contentView);
        contentFrame.addView(contentView);

        slidingPanel.setPanelHeight(getResources().getDimensionPixelSize(R.dimen.haf_navigate_card_collapsed_height_default));
        return view;
    }
}
