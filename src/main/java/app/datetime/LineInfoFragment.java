/*
 * Screen that shows a transit line's header and its messages, loaded from the server. The
 * constructor sets the back action and title and gives the list an adapter with no product, so the
 * list starts empty. onCreateView binds the header and list, then starts a plain thread running
 * LineInfoLoader. The loader builds a line details request, switches the screen to loading through
 * LineInfoVisibilityUpdater, runs the blocking request, and posts a new adapter holding the parsed
 * product to the main thread. listView and loadingView are shared with those main-thread runnables
 * and stay null until the view exists.
 */
package app.datetime;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ui.base.BaseFragment;
import app.core.AppComponents;
import app.events.request.RequestException;
import app.config.messages.MessageMapping;
import app.push.subscription.MessageHolder;
import app.display.LineProductModel;
import app.talnolor.journey.LineProductLookup;
import app.hci.request.ExtraRequestBuilder;
import app.hci.convert.ExtraConverter;
import app.net.http.HttpRequester;
import app.net.http.PushUtils;
import app.request.task.HciClient;
import app.connection.details.StationBoardFooterData;
import app.core.ui.message.MessageClickListener;
import app.common.AppUtils;

import de.talnolor.common.R;
import de.talnolor.hci.model.HCIRequest;
import de.talnolor.hci.model.HCIServiceMethod;
import de.talnolor.hci.model.HCIServiceRequest_LineDetails;
import de.talnolor.location.info.LineStatusLineView;
import de.talnolor.tracking.Webbug;
import de.talnolor.ui.view.CustomListView;
import de.talnolor.ui.view.EmptyAdapterView;

public class LineInfoFragment extends BaseFragment {
    public LineProductModel product;
    public CustomListView listView;
    public StationBoardFooterData<MessageHolder> adapter;
    public EmptyAdapterView loadingView;

    public LineInfoFragment(AppComponents appComponents, final BaseFragment backFragment, LineProductModel lineProductModel) {
        super(appComponents);
        // Back navigation pushes the fragment passed in here rather than popping a stack.
        this.backAction = () -> LineInfoFragment.this.pushFragment(backFragment);

        setTitleText(getContext().getString(R.string.haf_lineinfo_title_prefix));
        this.product = lineProductModel;
        // The null product keeps this first adapter empty until the loader replaces it.
        this.adapter = new StationBoardFooterData<>(getContext(), MessageMapping.getInstance(getContext()).containers.get("LineInfo"), null);
        requestMenuSetup();
    }

    @Override
    public void setupResumedState() {
        super.setupResumedState();
        Webbug.trackScreen(getActivity(), "lineinfo");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        ViewGroup view = (ViewGroup) inflater.inflate(de.talnolor.android.R.layout.haf_screen_line_info, viewGroup, false);
        LineStatusLineView lineView = (LineStatusLineView) view.findViewById(R.id.line_status_head);
        // The header view is optional in the layout; when present it shows the product with the
        // next icon hidden.
        if (lineView != null) {
            lineView.setProduct(this.product);
            lineView.setNextIconVisibility(View.GONE);
        }
        this.listView = (CustomListView) view.findViewById(R.id.line_status_message_list);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new MessageClickListener(getContext()));
        this.loadingView = (EmptyAdapterView) view.findViewById(R.id.line_status_loading_view);
        // A new thread starts on every view creation, so each recreated view sends the request
        // again.
        new Thread(new LineInfoLoader(null)).start();
        return view;
    }

    /**
     * Requests the line details in the background and shows their messages.
     */
    public class LineInfoLoader implements Runnable {

        public LineInfoLoader(LineInfoVisibilityUpdater lineInfoVisibilityUpdater) {
        }

        @Override
        public void run() {
            Context context = LineInfoFragment.this.getContext();
            Resources resources = context.getResources();
            // The converter used below to parse the reply comes from this builder's helper field.
            ExtraRequestBuilder builder = new ExtraRequestBuilder(AppUtils.getHciVersion(), resources.getString(R.string.haf_config_language_key3), PushUtils.getHciAuthConfig(), PushUtils.buildFeatureConfig(), PushUtils.buildClientConfig(context));
            ExtraConverter converter = builder.helper;
            LineProductModel lineProduct = LineInfoFragment.this.product;
            String lineId = lineProduct.lineId;
            String pid = lineProduct.pid;
            // At least one of line id and pid must be set; with both empty the exception is thrown
            // on the loader thread and is not caught here, before any view changes.
            if (TextUtils.isEmpty(lineId) && TextUtils.isEmpty(pid)) {
                throw new IllegalArgumentException();
            }
            HCIServiceRequest_LineDetails details = new HCIServiceRequest_LineDetails();
            details.setReslvHimMsgs(Boolean.TRUE);
            details.setPid(pid);
            details.setLineId(lineId);
            HCIRequest request = builder.wrapService(details, HCIServiceMethod.LINE_DETAILS);
            // Without a converter nothing is sent and the loading view is never shown.
            if (converter != null) {
                // Views may only be touched on the main thread, so the switch to loading mode is
                // posted there; true means loading.
                AppUtils.runOnMainThread(new LineInfoVisibilityUpdater(LineInfoFragment.this, true));
                try {
                    HciClient client = new HciClient(LineInfoFragment.this.getContext());
                    Context requestContext = LineInfoFragment.this.getContext();
                    // Blocking network call, which is why the loader runs off the main thread.
                    LineProductLookup lookup = converter.parse(client.execute(new HttpRequester(requestContext), request, null));
                    // A null reply or a reply without a product leaves the empty initial adapter
                    // in place.
                    if (!(lookup == null || lookup.getProduct() == null)) {
                        AppUtils.runOnMainThread(() -> {
                            // A fresh adapter holding the product replaces the empty one, and the
                            // click listener is set again alongside it.
                            LineInfoFragment.this.listView.setAdapter(new StationBoardFooterData<>(LineInfoFragment.this.getContext(), MessageMapping.getInstance(LineInfoFragment.this.getContext()).containers.get("LineInfo"), lookup.getProduct()));
                            LineInfoFragment.this.listView.setOnItemClickListener(new MessageClickListener(LineInfoFragment.this.getContext()));
                        });
                    }
                } catch (RequestException ignored1) {

                }
                // Reached after success and after a RequestException alike, so the list comes back
                // and the progress view is hidden either way.
                AppUtils.runOnMainThread(new LineInfoVisibilityUpdater(LineInfoFragment.this, false));
            }
        }
    }
}
