/*
 * Search task that sends a single LocationSearchRequest as a MultiLocationSearchRequest holding
 * exactly one element, built with the owning search's context.
 */
package app.location.search;

import app.data.request.location.LocationSearchLoader;
import app.data.request.location.LocationSearchRequest;
import app.data.request.location.MultiLocationSearchRequest;

public class KernelSearchTask extends KernelSearchBase.KernelSearchTaskBase {

    public final KernelLocationSearch owner;

    public KernelSearchTask(KernelLocationSearch owner, LocationItem.ItemSource source, int maxResults, boolean flag) {
        // KernelSearchTaskBase is an inner class of KernelSearchBase, so its constructor needs an
        // enclosing instance; the owner provides it.
        owner.super(source, maxResults, flag);
        this.owner = owner;
    }

    @Override
    public LocationSearchLoader createRequest(LocationSearchRequest request) {
        return new MultiLocationSearchRequest(this.owner.context, new LocationSearchRequest[]{request});
    }
}
