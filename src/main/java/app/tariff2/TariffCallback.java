package app.tariff2;

import app.push.subscription.TariffResult;
import app.events.request.ConnectionCallback;

/**
 * Connection callback that also receives the tariff result.
 */
public interface TariffCallback extends ConnectionCallback {
   void onTariffData(TariffResult tariffData);
}
