/*
 * Runs a tariff search against the HCI service and broadcasts the outcome to registered
 * TariffCallbacks. Each TariffTask takes one TariffRequestParams and checks connectivity when
 * started. It then builds and sends a single TARIFF_SEARCH request in the background and turns the
 * first service result into tariff data. ForwardingTariffCallback, owned by each task, passes
 * tariff data to every registered listener under the handler's lock. Success, error and
 * cancellation are reported through that same forwarder.
 */
package app.tariff2;

import android.content.Context;
import android.content.res.Resources;

import app.util.AppUtils;
import app.push.subscription.PushAboOptions;
import app.talnolor.journey.TariffResultData;
import app.events.request.ContextBoundTask;
import app.events.request.ListenerRegistry;
import app.events.request.RequestError;
import app.events.request.RequestManager;
import app.talnolor.convert.LazyValue;
import app.hci.request.SubscrCacheHolder;
import app.net.http.PushUtils;
import app.request.task.HciClient;

import de.talnolor.common.R;
import de.talnolor.hci.model.HCIRequest;
import de.talnolor.hci.model.HCIResult;
import de.talnolor.hci.model.HCIServiceMethod;
import de.talnolor.hci.model.HCIServiceRequestFrame;
import de.talnolor.hci.model.HCIServiceRequest_TariffSearch;
import de.talnolor.hci.model.HCIServiceResult;
import de.talnolor.hci.model.HCIServiceResultFrame;
import de.talnolor.hci.model.HCIServiceResult_TariffSearch;
import de.talnolor.hci.model.HCITariffResult;

import java.util.LinkedList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;


import app.hci.util.HciUtils;

public final class TariffRequestHandler extends ListenerRegistry<TariffCallback> {
   public final Context context;

   public TariffRequestHandler(Context context) {
      super();
      Intrinsics.checkParameterIsNotNull(context, "context");
      this.context = context;
      this.notifier = new RequestManager();
   }

   @Override
   public RequestError buildError() {
      // Only connectivity is checked: a connected device gives ErrorCode.NONE, an offline one
      // DEVICE_OFFLINE.
      return new RequestError(app.common.AppUtils.isNetworkConnected(this.context) ? RequestError.ErrorCode.NONE : RequestError.ErrorCode.DEVICE_OFFLINE, null);
   }

   public final class TariffTask extends ContextBoundTask {
      /**
       * The params are fixed per task, so a new search needs a new TariffTask, each with its own
       * forwarder.
       */
      public final TariffRequestParams params;
      public final TariffRequestHandler.ForwardingTariffCallback broadcaster;

      public TariffTask(TariffRequestParams paramsTalnolor) {
         super(TariffRequestHandler.this.context);
         Intrinsics.checkParameterIsNotNull(paramsTalnolor, "paramsTalnolor");
         this.params = paramsTalnolor;
         this.broadcaster = new TariffRequestHandler.ForwardingTariffCallback();
      }

      @Override
      public void onStarted() {
         // If buildError reports an error, the task is cancelled and listeners get a freshly built
         // error from the same connectivity check.
         if (TariffRequestHandler.this.buildError().hasError()) {
            this.cancel();
            this.broadcaster.onError(TariffRequestHandler.this.buildError());
         }

      }

      @Override
      public Object doInBackground() {
         TariffResultData tariffData;
         HCITariffResult trfRes;
         label35: {
            Context context = TariffRequestHandler.this.context;
            Resources resources = context.getResources();
            // The service request setup takes the HCI version, the configured language string, and
            // the auth, feature and client configuration.
            SubscrCacheHolder handler = new SubscrCacheHolder(app.common.AppUtils.getHciVersion(), resources.getString(R.string.haf_config_language_key3), PushUtils.getHciAuthConfig(), PushUtils.buildFeatureConfig(), PushUtils.buildClientConfig(context));
            HciClient client = new HciClient(TariffRequestHandler.this.context);
            TariffRequestParams params = this.params;
            LinkedList<HCIServiceRequestFrame> list = new LinkedList<>();
            HCIServiceRequestFrame frame = new HCIServiceRequestFrame();
            frame.setMeth(HCIServiceMethod.TARIFF_SEARCH);
            HCIServiceRequest_TariffSearch search = new HCIServiceRequest_TariffSearch();
            // One request frame carries origin, destination, travel date and the tariff context;
            // with no date the travel field is null.
            search.setDep(HciUtils.toHciLocation(params.origin));
            search.setArr(HciUtils.toHciLocation(params.destination));
            search.setTravel(params.date != null ? HciUtils.getHciDate(params.date) : null);
            if (params.date != null) {
               // the formatted time is not sent with the request
               HciUtils.getHciTime(params.date, true);
            }
            search.setTrfCtx(params.tariffContext);
            frame.setReq(search);
            list.add(frame);
            HCIRequest rq = handler.createRequest();
            rq.setSvcReqL(list);
            Intrinsics.checkExpressionValueIsNotNull(rq, "createRequest(list)");
            Intrinsics.checkExpressionValueIsNotNull(handler, "handler");
            LazyValue cache = (LazyValue) handler.cache.getValue();
            HCIResult rsp = client.execute(this.loader, rq, null);
            if (cache == null) {
               throw null;
            }

            // A missing level of the response, whether the response, the result list, the first
            // frame or its result, leads to trfRes being null. Only the first result frame is
            // read, even if several come back.
            if (rsp != null) {
               List svcResL = rsp.getSvcResL();
               if (svcResL != null) {
                  HCIServiceResultFrame trfRsp = (HCIServiceResultFrame)kotlin.collections.CollectionsKt.firstOrNull(svcResL);
                  if (trfRsp != null) {
                     HCIServiceResult res = trfRsp.getRes();
                     if (res != null) {
                        trfRes = ((HCIServiceResult_TariffSearch)res).getTrfRes();
                        // Leaving the labelled block here skips the null assignment below.
                        break label35;
                     }
                  }
               }
            }

            trfRes = null;
         }

         // A found tariff result is wrapped together with its reconstruction context; a null
         // result makes the task return null.
         if (trfRes != null) {
            Intrinsics.checkExpressionValueIsNotNull(trfRes, "trfResult");
            String trfCtxRecon = trfRes.getTrfCtxRecon();
            tariffData = new TariffResultData(trfRes, null, trfCtxRecon, null);
         } else {
            tariffData = null;
         }

         return tariffData;
      }

      @Override
      public void onSuccess(Object data) {
         PushAboOptions result = (PushAboOptions)data;
         // A null result is reported as RESPONSE_EMPTY, and onFinished follows in both cases.
         if (result != null) {
            this.broadcaster.onTariffData(result);
         } else {
            this.broadcaster.onError(new RequestError(RequestError.ErrorCode.RESPONSE_EMPTY, null));
         }

         this.broadcaster.onFinished();
      }

      @Override
      public void onError(Exception e) {
         // Unlike onSuccess, this path ends with onError only and does not call onFinished.
         Intrinsics.checkParameterIsNotNull(e, "e");
         TariffRequestHandler.ForwardingTariffCallback callback = this.broadcaster;
         // The exception is mapped to a RequestError together with the localized error message
         // from resources.
         String message = TariffRequestHandler.this.context.getString(R.string.haf_error_linfo_msg);
         Intrinsics.checkExpressionValueIsNotNull(message, "context.getString(R.string.haf_error_linfo_msg)");
         callback.onError(AppUtils.toRequestError(e, message));
      }

      @Override
      public void onCancelled() {
         // Cancellation is only forwarded; no error or onFinished follows it.
         this.broadcaster.onCancelled();
      }
   }

   public final class ForwardingTariffCallback extends ListenerRegistry<TariffCallback>.ForwardingListener implements TariffCallback {
      public ForwardingTariffCallback() {
         super();
      }

      @Override
      public void onTariffData(PushAboOptions tariffData) {
         Intrinsics.checkParameterIsNotNull(tariffData, "tariffData");
         // Tariff data is forwarded under the handler's lock to every listener registered at that
         // moment, with no activity check.
         synchronized(TariffRequestHandler.this) {
            for (TariffCallback callback : TariffRequestHandler.this.listeners) {
               callback.onTariffData(tariffData);
            }
         }
      }
   }
}
