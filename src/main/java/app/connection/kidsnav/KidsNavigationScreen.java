package app.connection.kidsnav;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import app.client.search.generator.ViewModelGenerator;
import app.client.search.kidsnav.model.ConnectionViewModel;
import app.core.AppComponents;
import app.datetime.JourneyDetailsScreen;
import app.push.subscription.Connection;
import app.push.subscription.Part;
import app.ui.base.BaseFragment;

import de.talnolor.common.R;
import app.core.TalnolorBaseActivity;

/**
 * The kids' navigation through one connection: a page per section, swiped or stepped through with
 * the arrows of the pages. viewPager is the pager of these pages.
 */
public class KidsNavigationScreen extends BaseFragment {

    public final AppComponents host;
    public final Connection connection;
    public ViewPager pager;
    public KidsNavigationAdapter adapter;

    public KidsNavigationScreen(AppComponents host, Connection connection) {
        super(host);
        this.host = host;
        this.connection = connection;
        setTitleText(host.getContext().getString(R.string.haf_title_conn_details));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The pages are made once; a later view of the screen shows the same pager again.
        if (pager == null) {
            pager = new ViewPager(inflater.getContext());
            pager.setId(View.generateViewId());
            adapter = new KidsNavigationAdapter(this, new ViewModelGenerator<>(connection,
                    (c, sectionIndex) -> new ConnectionViewModel(requireContext(), c, sectionIndex)));
            adapter.setListener(new PagerListener());
            pager.setAdapter(adapter);
        } else if (pager.getParent() != null) {
            ((ViewGroup) pager.getParent()).removeView(pager);
        }
        return pager;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // BaseFragment looks for a pager around the screen; this screen's pager is its own.
        viewPager = pager;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.disposeItems();
        }
    }

    /** Opens what a page offers: the alternative departures of its section. */
    public class PagerListener implements KidsNavigationAdapter.KidsNavigationListener {
        public final KidsNavigationScreen outer = KidsNavigationScreen.this;

        /** Lets the user pick one of the alternatives and shows its journey. */
        public void onItemClick(ConnectionViewModel viewModel) {
            final List<Part> alternatives = viewModel.alternatives;
            if (alternatives.isEmpty()) {
                return;
            }
            CharSequence[] labels = new CharSequence[alternatives.size()];
            for (int i = 0; i < labels.length; i++) {
                Part part = alternatives.get(i);
                String name = part.getName();
                labels[i] = viewModel.alternativeTime(part) + (name != null ? " " + name : "");
            }
            new AlertDialog.Builder(requireContext())
                    .setTitle(viewModel.signetText)
                    .setItems(labels, (dialog, which) -> {
                        JourneyDetailsScreen screen = new JourneyDetailsScreen(host, outer, alternatives.get(which), null);
                        host.getNavigator().navigateTo(screen, outer, TalnolorBaseActivity.MODE_FORWARD);
                    })
                    .show();
        }
    }
}
