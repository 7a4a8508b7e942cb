/*
 * Resolver for a station-table request: it requires a start location before resolution begins and
 * refuses to finish when the start matches one of the direction stations.
 */
package app.core.data.request.stationinput;

import android.app.Activity;

import app.events.request.LocationResolver;
import app.events.request.ResolveStatus;
import app.core.Navigator;
import app.permission.PermissionHost;
import app.ui.base.BaseFragment;

import de.talnolor.data.Location;

public class StationResolver extends LocationResolver {
   public StationResolver(Activity activity, Navigator navigator, PermissionHost permissionHost, app.stationinput.ConnectionRequest request, LocationResolver.ResolveCallback callback, BaseFragment fragment, String src) {
      super(activity, navigator, permissionHost, request, callback, fragment, src);
   }

   @Override
   public void start() {
      // Without a start the request fails with INPUT_INCOMPLETE_STATION and resolution never
      // starts.
      if (this.request.start == null) {
         this.callback.onFailed(this.request, ResolveStatus.INPUT_INCOMPLETE_STATION, null);
      } else {
         super.start();
      }

   }

   @Override
   public void finish() {
      // Names are compared by original name, and the loop stops at the first direction equal to
      // the start. For example, start A with directions [B, A] fails with
      // INPUT_EQUIVALENT_STATIONTABLE, while a null directions array skips the check.
      String originalName = this.request.start.getOriginalName();
      boolean sameStartAsStation = false;
      Location[] stations = ((app.stationinput.ConnectionRequest) this.request).directions;
      if (stations != null) {
         for (Location station : stations) {
            if (originalName.equals(station.getOriginalName())) {
               sameStartAsStation = true;
               break;
            }
         }
      }

      if (sameStartAsStation) {
         this.callback.onFailed(this.request, ResolveStatus.INPUT_EQUIVALENT_STATIONTABLE, null);
      } else {
         super.finish();
      }

   }
}
