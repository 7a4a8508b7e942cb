/*
 * Shows a web page for managing push subscriptions and connects it to a push session. The session
 * is created on attach, and a config flag chooses between two implementations. It is given a
 * callback that holds this fragment only through a weak reference. Links in the app's inter-app
 * scheme with subscribe or unsubscribe paths are caught and run as background tasks, and both the
 * first show and a refresh start a registration task. The session reports back through the
 * callback. The callback runs JavaScript in the page, shows messages, or reloads the page with
 * query parameters that list the subscribed lines.
 */
package app.push;

import android.content.Context;
import android.net.Uri;

import app.common.AppUtils;
import app.common.ViewUtilsKt;
import app.push.subscription.StringService;
import app.push2.PushRegistrationTask;
import app.push2.PushSessionBase;
import app.core.session.push.PushSessionHci;
import app.core.session.push.PushSessionProd;
import app.push2.SubscribeTask;
import app.push2.UnsubscribeTask;
import app.ui.base.BaseFragment;
import app.ui.base.JavascriptLoader;
import app.ui.base.ShowMessageTask;
import app.ui.base.WebFragment;

import de.talnolor.android.R;
import de.talnolor.app.MainConfig;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Web page through which push subscriptions are managed.
 */
public class PushSubscriptionFragment extends WebFragment {

    /**
     * Created in onAttach only when still null, so a reattached fragment keeps its session.
     */
    public PushSessionBase subscriptionService;

    /**
     * Makes sure the first show starts registration only once; later registrations come from
     * refresh.
     */
    public boolean firstLoad = true;
    public String pendingId = null;
    /**
     * Built when the field is set up, so it exists before onAttach passes it to the session.
     * Because the reference is weak, the fragment can be collected even if the session still holds
     * the callback.
     */
    public PushSessionBase.Callback callback = new WeakPushCallback(this);

    /**
     * Constructor
     *
     * @param url URL
     */
    public PushSubscriptionFragment(BaseFragment fragment, String url, String title) {
        super(fragment, url, title, true);
    }

    @Override
    public void onFirstShow() {
        super.onFirstShow();

        if (!firstLoad) {
            return;
        }
        firstLoad = false;
        // Registration runs on its own thread, not the main thread.
        new Thread(new PushRegistrationTask(subscriptionService, pendingId)).start();
    }

    @Override
    public void reloadOnError() {
        getNavigator().navigateTo(parentScreen, null, 9);
    }

    @Override
    public void refresh() {
        new Thread(new PushRegistrationTask(subscriptionService, pendingId)).start();
    }

    @Override
    public boolean handleIntentUrl(String url) {
        String intentFilterScheme = getContext().getString(R.string.haf_interapp_intent_filter_scheme);
        if (url.startsWith(intentFilterScheme + "://subscribe?id=")) {
            String id;
            String route = null;
            id = Uri.decode(url.substring((intentFilterScheme + "://subscribe?id=").length()));
            int routeStart = id.indexOf('$');
            // Without a '$' the whole decoded value is the id and the route stays null.
            if (routeStart > -1) {
                route = id.substring(routeStart + 1);
                id = id.substring(0, routeStart);
            }
            new Thread(new SubscribeTask(subscriptionService, id, route)).start();
            return true;
        } else if (url.startsWith(intentFilterScheme + "://unsubscribe?id=")) {
            String id;
            // As for subscribe, the id is decoded before it is split at the first '$'. The route
            // part is discarded.
            id = Uri.decode(url.substring((intentFilterScheme + "://unsubscribe?id=").length()));
            int routeStart = id.indexOf('$');
            if (routeStart > -1) {
                id = id.substring(0, routeStart);
            }
            new Thread(new UnsubscribeTask(subscriptionService, id)).start();
            return true;
        }
        // Any other link is left to the base class.
        return super.handleIntentUrl(url);
    }

    /**
     * Forwards push session events to the fragment, which is only referenced weakly.
     */
    public static class WeakPushCallback implements PushSessionBase.Callback {

        private final WeakReference<PushSubscriptionFragment> fragmentRef;

        public WeakPushCallback(PushSubscriptionFragment fragment) {
            fragmentRef = new WeakReference<PushSubscriptionFragment>(fragment);
        }

        @Override
        public void setPushActive(String id) {
            PushSubscriptionFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // The id is URL-encoded before being placed in the JavaScript string literal, so
            // quotes or backslashes in it cannot end the literal early.
            String js = new StringBuilder()
                    .append("RTWidget.setPushActive(\"")
                    .append(Uri.encode(id))
                    .append("\");")
                    .toString();
            // Blocks the calling thread until the script has been handed over on the main thread.
            AppUtils.runOnMainThreadAndWait(new JavascriptLoader(fragment, js));
        }

        @Override
        public void setPushInactive(String id) {
            PushSubscriptionFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            String js = new StringBuilder()
                    .append("RTWidget.setPushInactive(\"")
                    .append(Uri.encode(id))
                    .append("\");")
                    .toString();
            AppUtils.runOnMainThreadAndWait(new JavascriptLoader(fragment, js));
        }

        @Override
        public void showMessage(String message) {
            PushSubscriptionFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            AppUtils.runOnMainThread(new ShowMessageTask(fragment));
            // Built on the main thread, and only while the fragment has its view.
            AppUtils.runOnMainThread(() -> {
                if (fragment.getView() != null) {
                    ViewUtilsKt.createSnackbar(fragment.getView(), message, 0).show();
                }
            });
        }

        @Override
        public void subscribeLines(StringService subscribedServices, String routeToShow) {
            PushSubscriptionFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            List<String> serviceNames = subscribedServices.getNames();

            // Example: names A with alias x and B without one build "A$x@B@". The trailing '@' is
            // then cut, giving "subscribedLines=" + encoded "A$x@B" + "&". A routeToShow R5 adds
            // "showLine=R5&", and the last '&' is removed at the end.
            String subscribedLinesParam = "";
            // add subscribed lines as query param
            if (serviceNames.size() > 0) {
                for (String serviceName : serviceNames) {
                    subscribedLinesParam += serviceName;
                    String serviceAlias = subscribedServices.getAlias(serviceName);
                    if (serviceAlias != null) {
                        subscribedLinesParam += "$" + serviceAlias;
                    }
                    subscribedLinesParam += "@";
                }
                subscribedLinesParam = subscribedLinesParam.substring(0, subscribedLinesParam.length() - 1);
                subscribedLinesParam = "subscribedLines="
                        + Uri.encode(subscribedLinesParam) + "&";
            }
            // add lineToShow as query param
            if (routeToShow != null) {
                subscribedLinesParam += "showLine=" + Uri.encode(routeToShow) + "&";
            }
            String parameters = null;
            // With no lines and no route the string stays empty, and null is passed instead of
            // parameters.
            if (subscribedLinesParam.length() != 0) {
                parameters = subscribedLinesParam.substring(0,
                        subscribedLinesParam.length() - 1);
            }
            fragment.loadWithParameters(parameters, true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (subscriptionService == null) {
            // The config flag decides which session implementation receives the callback.
            this.subscriptionService = MainConfig.instance.isPushHciEnabled() ?
                    new PushSessionHci(context, callback) :
                    new PushSessionProd(context, callback);
        }
    }
}
