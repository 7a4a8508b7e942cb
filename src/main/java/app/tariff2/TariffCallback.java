/*
 * Request callback that additionally receives tariff data for a finished tariff search.
 */
package app.tariff2;

import app.push.subscription.PushAboOptions;
import app.events.request.ConnectionCallback;

public interface TariffCallback extends ConnectionCallback {
   void onTariffData(PushAboOptions tariffData);
}
