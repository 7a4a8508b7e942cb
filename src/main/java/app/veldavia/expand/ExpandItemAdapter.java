/*
 * Supplies the header and content views for an expandable connection group. The header is inflated
 * on first request and reused after that. The content is put together on each request from a
 * messages list, the optional button rows and the views the controller stores in expandedViews.
 * The loading view is created once in the constructor and shown or hidden on the main thread.
 */
package app.veldavia.expand;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.common.AppUtils;

import de.talnolor.android.R;
import de.talnolor.ui.veldavia.ConnectionExpandableView;
import de.talnolor.ui.view.CustomListView;
import de.talnolor.ui.view.ExpandView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExpandItemAdapter implements ExpandView.ExpandAdapter {


	/**
	 * Receives the clicks on the scroll buttons.
	 */
	public interface ExpandCallbacks {

	}

	public Context context;
	public ConnectionExpandableView connectionView;
	public View loadingView, aboveButtons, belowButtons;
	public Button firstButton, lastButton;
	public final CustomListView messagesList;
	/**
	 * Set by the controller and by ListRefresh, and when set there, index 0 holds the loading
	 * view.
	 */
	public List<View> expandedViews;

	@SuppressLint("InflateParams")
	public ExpandItemAdapter(Context context) {
		this.context = context;
		LayoutInflater mInflater = LayoutInflater.from(context);

		loadingView = mInflater.inflate(R.layout.haf_view_expandable_loading_connection, null);
		messagesList = (CustomListView) mInflater.inflate(R.layout.haf_view_expandable_messages_list, null);
	}

	@Override
	public ViewGroup getExpandHeader(ViewGroup viewGroup) {
		if (connectionView == null) {
			connectionView = (ConnectionExpandableView) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.haf_view_expandable_item_connection, viewGroup, false);
		}

		return connectionView;
	}

	@Override
	public List<View> getExpandViews(ViewGroup serviceView) {
		//Messages on top, optional scroll buttons above and below the results
		if (expandedViews == null) {
			expandedViews = new ArrayList<>();
			expandedViews.add(0, loadingView);
		}
		List<View> views = new ArrayList<>(expandedViews);

		views.add(0, messagesList);

		if (aboveButtons != null) {
			views.add(1, aboveButtons);
		}

		if (belowButtons != null) {
			views.add(belowButtons);
		}

		return views;
	}

	@Override
	public List<View> getCollapsedViews(ViewGroup serviceView) {
		return Collections.emptyList();
	}

	public void setLoadingVisible(boolean visible) {
		AppUtils.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		});
	}
}
