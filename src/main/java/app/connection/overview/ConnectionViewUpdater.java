/*
 * Refreshes the connection results screen from the fragment's current state: options description,
 * pull-to-refresh, header, legal note, SOT legend, paging buttons, offline hint, matrix arrows and
 * the upper message list. It reads fields such as connections, request, searching and groupingMode
 * from the shared fragment and writes views, plus calls into the fragment's own button and
 * interval updaters. The visible flag gates the parts that depend on the request or the legend;
 * LoadingStateUpdater posts it with false, so those parts are left as they were. Each view is
 * null-checked, so absent layout parts are skipped.
 */
package app.connection.overview;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.AppUtils;
import app.common.ProfileTitleProvider;
import app.common.ViewUtilsKt;
import app.core.AppConfig;
import app.push.subscription.ConnectionList;
import app.text.StringBuilders;

import de.talnolor.app.MainConfig;
import de.talnolor.common.R;
import de.talnolor.data.TalnolorDataTypes.ChangeRating;
import de.talnolor.data.TalnolorDataTypes;
import de.talnolor.ui.view.OptionDescriptionView;

public class ConnectionViewUpdater implements Runnable {

    public final ConnectionResultsFragment fragment;

    /**
     * When false, the options description, overview header and SOT legend are not touched.
     */
    public final boolean visible;

    public ConnectionViewUpdater(ConnectionResultsFragment fragment, boolean visible) {
        this.fragment = fragment;
        this.visible = visible;
    }

    public void run() {
        // Visibility for offlineText, switched to View.VISIBLE below.
        int offlineVisibility = View.GONE;
        // Set to 1 once the legend scan reads any connection, which decides whether the legend is
        // shown.
        int anyRating = 0;
        if (this.fragment.optionsDescription != null && this.fragment.request != null && this.visible) {
            // Description text and its visibility both come from the same title provider built
            // over the current request.
            ProfileTitleProvider titleProvider = new ProfileTitleProvider(this.fragment.getContext(), this.fragment.request);
            this.fragment.optionsDescription.setDescriptionText(OptionDescriptionView.getDescription(titleProvider, this.fragment.getContext().getResources()));
            this.fragment.optionsDescription.setVisibility(OptionDescriptionView.getDescriptionVisibility(titleProvider));
        }
        // Pull-to-refresh is only changed when swipeRefresh exists and is not refreshing.
        if (!(this.fragment.swipeRefresh == null || this.fragment.swipeRefresh.isRefreshing())) {
            // Refresh is enabled only when the fragment is online, the configured refresh mode is
            // pull or hybrid, and no search is running.
            this.fragment.swipeRefresh.setEnabled(this.fragment.isOnline() && AppConfig.instance.isRefreshModePullOrHybrid() && !this.fragment.searching);
        }
        if (!(this.fragment.overviewHeader == null || this.fragment.request == null || !this.visible)) {
            this.fragment.overviewHeader.setData(this.fragment.talnolorContext, this.fragment.request);
        }
        // Without a connection list the note is hidden; with one it is made visible, even when the
        // built text is empty.
        if (this.fragment.noteText != null) {
            if (this.fragment.connections != null) {
                Context context = this.fragment.getContext();
                ConnectionList connectionList = this.fragment.connections;
                Resources resources = context.getResources();
                String sb = "";
                // The no-realtime line is added only for an unfiltered list and when the
                // DISPLAY_NO_RT_HINT setting is true; it defaults to false.
                if (!connectionList.isFiltered() && MainConfig.instance2.getBoolean("DISPLAY_NO_RT_HINT", false)) {
                    StringBuilder create = StringBuilders.create("");
                    Object[] objArr = new Object[1];
                    objArr[0] = resources.getString(R.string.haf_note_no_realtime);
                    sb = StringBuilders.appendFormat(resources, R.string.haf_note_content_format, objArr, create);
                }
                // Each later note line is added only when its string resource is non-empty, each
                // wrapped by the same content format and appended after the previous ones.
                if (resources.getString(R.string.haf_note_without_liability).length() > 0) {
                    StringBuilder create2 = StringBuilders.create(sb);
                    Object[] objArr2 = new Object[1];
                    objArr2[0] = resources.getString(R.string.haf_note_without_liability);
                    sb = StringBuilders.appendFormat(resources, R.string.haf_note_content_format, objArr2, create2);
                }
                if (resources.getString(R.string.haf_note_no_guarantee).length() > 0) {
                    StringBuilder create3 = StringBuilders.create(sb);
                    Object[] objArr3 = new Object[1];
                    objArr3[0] = resources.getString(R.string.haf_note_no_guarantee);
                    sb = StringBuilders.appendFormat(resources, R.string.haf_note_content_format, objArr3, create3);
                }
                if (resources.getString(R.string.haf_note_copyright).length() > 0) {
                    StringBuilder create4 = StringBuilders.create(sb);
                    Object[] objArr4 = new Object[1];
                    objArr4[0] = resources.getString(R.string.haf_note_copyright, AppUtils.getBuildYear());
                    sb = StringBuilders.appendFormat(resources, R.string.haf_note_content_format, objArr4, create4);
                }
                if (sb.length() > 0) {
                    sb = resources.getString(R.string.haf_note_head_format, resources.getString(R.string.haf_note_head)) + sb;
                }
                // The assembled text is parsed as HTML before it is shown.
                this.fragment.noteText.setText(Html.fromHtml(sb));
                this.fragment.noteText.setVisibility(View.VISIBLE);
            } else {
                this.fragment.noteText.setVisibility(View.GONE);
            }
        }
        if (this.fragment.sotLegendList != null && this.visible) {
            if (this.fragment.connections != null) {
                // One flag per ChangeRating value, indexed by ordinal, marking which ratings occur
                // in the list.
                boolean[] ratingSeen = new boolean[TalnolorDataTypes.ChangeRating.values().length];
                // Ratings are only collected when the list's sorting info has SOT enabled or
                // carries a SOT context; otherwise no flag is set and the legend is hidden.
                if (this.fragment.connections.getSortingInfo() != null && (this.fragment.connections.getSortingInfo().sotEnabled || this.fragment.connections.getSortingInfo().sotContext != null)) {
                    for (int i3 = 0; i3 < this.fragment.connections.getCount(); i3++) {
                        TalnolorDataTypes.ChangeRating changeRating = this.fragment.connections.getConnection(i3).getChangeRating();
                        ratingSeen[changeRating.ordinal()] = true;
                        if (ratingSeen[changeRating.ordinal()]) {
                            anyRating = 1;
                        }
                    }
                }
                // Old legend rows are removed from index 1 on, keeping the first child, before
                // rows for the seen ratings are added again. For example, with four children the
                // loop removes index 1 three times and leaves one.
                if (anyRating != 0) {
                    this.fragment.sotLegendList.setVisibility(View.VISIBLE);
                    if (this.fragment.sotLegendList.getChildCount() > 1) {
                        int childCount = this.fragment.sotLegendList.getChildCount();
                        while (true) {
                            int i4 = childCount - 1;
                            if (childCount <= 1) {
                                break;
                            }
                            this.fragment.sotLegendList.removeViewAt(1);
                            childCount = i4;
                        }
                    }
                    // Rows are added in ordinal order 0 to 4, one per seen rating, each inflated
                    // from the same item layout with its own text and icon.
                    if (ratingSeen[0]) {
                        View legendItem = LayoutInflater.from(this.fragment.getContext()).inflate(de.talnolor.android.R.layout.haf_view_sot_legend_item, this.fragment.sotLegendList, false);
                        ((TextView) legendItem.findViewById(R.id.sot_legend_item_text)).setText(R.string.haf_sot_legend_guaranteed);
                        ((ImageView) legendItem.findViewById(R.id.icon_sot)).setImageResource(de.talnolor.android.R.drawable.haf_sot_change_guaranteed);
                        this.fragment.sotLegendList.addView(legendItem);
                    }
                    if (ratingSeen[1]) {
                        View legendItem = LayoutInflater.from(this.fragment.getContext()).inflate(de.talnolor.android.R.layout.haf_view_sot_legend_item, this.fragment.sotLegendList, false);
                        ((TextView) legendItem.findViewById(R.id.sot_legend_item_text)).setText(R.string.haf_sot_legend_reachable);
                        ((ImageView) legendItem.findViewById(R.id.icon_sot)).setImageResource(de.talnolor.android.R.drawable.haf_sot_change_reachable);
                        this.fragment.sotLegendList.addView(legendItem);
                    }
                    if (ratingSeen[2]) {
                        View legendItem = LayoutInflater.from(this.fragment.getContext()).inflate(de.talnolor.android.R.layout.haf_view_sot_legend_item, this.fragment.sotLegendList, false);
                        ((TextView) legendItem.findViewById(R.id.sot_legend_item_text)).setText(R.string.haf_sot_legend_noinfo);
                        ((ImageView) legendItem.findViewById(R.id.icon_sot)).setImageResource(de.talnolor.android.R.drawable.haf_sot_change_noinfo);
                        this.fragment.sotLegendList.addView(legendItem);
                    }
                    if (ratingSeen[3]) {
                        View legendItem = LayoutInflater.from(this.fragment.getContext()).inflate(de.talnolor.android.R.layout.haf_view_sot_legend_item, this.fragment.sotLegendList, false);
                        ((TextView) legendItem.findViewById(R.id.sot_legend_item_text)).setText(R.string.haf_sot_legend_unlikely);
                        ((ImageView) legendItem.findViewById(R.id.icon_sot)).setImageResource(de.talnolor.android.R.drawable.haf_sot_change_unlikely);
                        this.fragment.sotLegendList.addView(legendItem);
                    }
                    if (ratingSeen[4]) {
                        View legendItem = LayoutInflater.from(this.fragment.getContext()).inflate(de.talnolor.android.R.layout.haf_view_sot_legend_item, this.fragment.sotLegendList, false);
                        ((TextView) legendItem.findViewById(R.id.sot_legend_item_text)).setText(R.string.haf_sot_legend_impossible);
                        ((ImageView) legendItem.findViewById(R.id.icon_sot)).setImageResource(de.talnolor.android.R.drawable.haf_sot_change_impossible);
                        this.fragment.sotLegendList.addView(legendItem);
                    }
                } else {
                    // Hidden when rating collection was skipped or the list is empty.
                    this.fragment.sotLegendList.setVisibility(View.GONE);
                }
            } else {
                this.fragment.sotLegendList.setVisibility(View.GONE);
            }
        }
        // In expandable-group mode the earlier and later buttons are hidden and the now button is
        // not changed here.
        if (this.fragment.groupingMode != MainConfig.ConnectionGroupMode.EXPANDABLE_GROUPS) {
            // z is true only when no search is running and a connection list exists.
            boolean z = !this.fragment.searching && this.fragment.connections != null;
            ViewUtilsKt.setVisibleSimple(this.fragment.earlierButton, z && this.fragment.connections.isSorted());
            ViewUtilsKt.setVisibleSimple(this.fragment.laterButton, z && this.fragment.connections.isEmpty());
            ConnectionList connectionList2 = this.fragment.listAdapter.connections;
            // When the adapter holds a list, the earlier and later buttons are set again from that
            // list, replacing the values above without the searching check.
            if (connectionList2 != null) {
                ViewUtilsKt.setVisibleSimple(this.fragment.earlierButton, connectionList2.isSorted());
                ViewUtilsKt.setVisibleSimple(this.fragment.laterButton, connectionList2.isEmpty());
            }
            ViewUtilsKt.setVisibleSimple(this.fragment.nowButton, z);
        } else {
            ViewUtilsKt.setVisibleSimple(this.fragment.earlierButton, false);
            ViewUtilsKt.setVisibleSimple(this.fragment.laterButton, false);
        }
        this.fragment.updateFirstLastButtons();
        this.fragment.updateIntervalView();
        ConnectionResultsFragment.updateOfflineButtons(this.fragment);
        if (this.fragment.offlineText != null) {
            // The offline hint appears only for the hybrid search method with a filtered list, and
            // its text is built from that list's route.
            boolean showOfflineHint = AppConfig.instance.getSearchMethod() == MainConfig.SearchMethod.HYBRID && this.fragment.connections != null && this.fragment.connections.isFiltered();
            TextView textView = this.fragment.offlineText;
            if (showOfflineHint) {
                offlineVisibility = View.VISIBLE;
            }
            textView.setVisibility(offlineVisibility);
            if (showOfflineHint) {
                this.fragment.offlineText.setText(app.util.AppUtils.buildOfflineHint(this.fragment.getContext(), this.fragment.connections.getRoute()));
            }
        }
        // This must stay after the button updates, since it copies their final state. A disabled
        // button counts as hidden.
        if (!(this.fragment.matrixView == null || this.fragment.earlierButton == null || this.fragment.laterButton == null)) {
            this.fragment.matrixView.setVisibilityEarlier(this.fragment.earlierButton.getVisibility() == View.VISIBLE && this.fragment.earlierButton.isEnabled());
            this.fragment.matrixView.setVisibilityLater(this.fragment.laterButton.getVisibility() == View.VISIBLE && this.fragment.laterButton.isEnabled());
        }
        // The upper message list is shown only when its adapter exists and holds at least one
        // item.
        ViewUtilsKt.setVisibleSimple(this.fragment.upperMessageList, this.fragment.upperMessageAdapter != null && this.fragment.upperMessageAdapter.getCount() > 0);
    }
}
