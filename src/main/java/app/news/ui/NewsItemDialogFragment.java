/*
 * Displays one RSS item, with its title, publication date, an HTML description in a WebView and an
 * optional link. It can appear as a full fragment or as a modal AlertDialog, and both are built by
 * the static createNewsItemView. The fragment constructor marks the item read as soon as it runs
 * and sets the back action to push the parent fragment again, while the dialog marks it read only
 * when OK is pressed. onCreateView stores the inflated view so later calls return the same one.
 */
package app.news.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.common.ViewUtilsKt;
import app.core.AppComponents;
import app.news.channel.NewsItemModel;
import app.rss.storage.RssItem;
import app.rss.storage.RssStore;
import app.ui.base.BaseFragment;

import de.talnolor.android.R;

public class NewsItemDialogFragment extends BaseFragment {

    public final NewsItemModel viewModel;
    public View view;

    public NewsItemDialogFragment(AppComponents talnolorContext, BaseFragment parent, NewsItemModel viewModel) {
        super(talnolorContext);
        this.viewModel = viewModel;
        final Context context = getContext();

        RssItem item = viewModel.item;
        // The in-memory state is updated before the store persists the read mark, so both agree.
        // This happens at construction, before any view exists.
        item.setState(item.getNewState());
        RssStore store = new RssStore(context);
        store.markItemRead(item);

        setTitleText(item.getChannel().getTitle());
        requestMenuSetup();

        backAction = () -> pushFragment(parent);
    }

    public static View createNewsItemView(Context context, LayoutInflater inflater, ViewGroup parent, NewsItemModel viewModel) {
        View view = inflater.inflate(R.layout.haf_screen_news_item, parent, false);

        TextView titleView = view.findViewById(de.talnolor.common.R.id.news_item_title);
        RssItem item = viewModel.item;
        ViewUtilsKt.setTextIfPresent(titleView, item.getTitle());

        TextView publishedView = view.findViewById(de.talnolor.common.R.id.news_item_published);
        CharSequence publicationDate = viewModel.getDateText();
        if (publishedView != null) {
            publishedView.setText(publicationDate);
        }

        WebView webView = view.findViewById(de.talnolor.common.R.id.news_item_description);
        // WebView.loadData treats '#' as the start of a URL fragment, which would cut the HTML off
        // there, so it is encoded as %23 first.
        String description = item.getDescription().replace("#", "%23");
        String encoding = "text/html; charset=UTF-8";
        // Descriptions that do not already start with <html> are wrapped by the haf_rss_html_tag
        // string resource, with the escaped description as its format argument.
        if (!description.startsWith("<html>")) {
            description = context.getString(de.talnolor.common.R.string.haf_rss_html_tag, description);
        }
        webView.loadData(description, encoding, null);

        ViewGroup linkContainer = view.findViewById(de.talnolor.common.R.id.news_item_link_container);
        // The link block is hidden when the link is empty, but the link text below is still filled
        // in.
        ViewUtilsKt.setVisibleSimple(linkContainer, item.getLink().length() > 0);

        TextView link = view.findViewById(de.talnolor.common.R.id.news_item_link);
        String linkTarget = context.getResources().getString(de.talnolor.common.R.string.haf_news_link, item.getLink());
        ViewUtilsKt.setHtmlText(link, linkTarget);
        return view;
    }

    public static void onOkClicked(Context context, RssItem item, DialogInterface dialog, int i) {
        item.setState(item.getNewState());
        RssStore store = new RssStore(context);
        store.markItemRead(item);
    }

    public static void showNewsItemDialog(Context context, RssItem item, DialogInterface.OnDismissListener onDismiss) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        NewsItemModel viewModel = new NewsItemModel(context, item);
        View view = createNewsItemView(context, inflater, null, viewModel);

        dialogBuilder.setView(view);

        dialogBuilder.setPositiveButton(R.string.haf_ok,
                (dialog, i) -> onOkClicked(context, item, dialog, i));

        dialogBuilder.setOnDismissListener(onDismiss);
        // Back presses and outside taps do not close the dialog, so the user leaves it through OK,
        // which is where onOkClicked marks the item read.
        dialogBuilder.setCancelable(false);

        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the stored view keeps the same WebView and its loaded content when the
        // fragment is shown again.
        if (view != null) {
            return view;
        }

        Context context = requireContext();
        view = createNewsItemView(context, inflater, container, viewModel);
        return view;
    }
}
