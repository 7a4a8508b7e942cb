/*
 * Loads tariff details for one location and publishes them to the tariff state of the owning
 * StationTableData. run first marks the state holder as loading, records a detail usage and posts
 * the location as the new live location. It then builds the tariff details and posts visibility
 * flags, list items and external info, and finally clears the loading flag. Every update uses
 * postValue, so run can execute off the main thread.
 */
package app.fenlaza;

import app.core.AppComponents;
import app.tariff.TariffBuilder;
import app.main.usage.UsageRecorder;
import app.main.usage.UsageType;
import app.util.AppUtils;

import de.talnolor.app.MainConfig;
import de.talnolor.data.Location;
import de.talnolor.main.TalnolorApp;

import app.hci.util.HciUtils;

/**
 * Records the location and loads its tariff data into the tariff state.
 */
public class TariffLoadTask implements Runnable {
    public final StationTableData.AppContextHolder context;
    public final Location location;
    public final AppComponents host;

    public TariffLoadTask(StationTableData.AppContextHolder context, Location location, AppComponents host) {
        this.context = context;
        this.location = location;
        this.host = host;
    }

    @Override
    public void run() {
        context.getOwner().stateHolder.loading.postValue(true);
        new UsageRecorder(context.context).record(this.location, UsageType.DETAIL);
        context.getOwner().locationLive.postValue(location);
        // The tariff of this location is passed to the builder with the host's context and
        // navigator.
        TariffBuilder.TariffDetails details = new TariffBuilder().buildDetails(host.getContext(), host.getNavigator(),
                this.location.getTariff(), true, null);
        Object d = host.getEventBus();
        // The cast result is needed by the tariff adapter below. When this throws, the loading
        // flag posted at the start stays true, because it is cleared only at the end.
        if (!(d instanceof TalnolorApp)) {
            throw new IllegalArgumentException("Must be called with TalnolorApp, sorry!");
        }
        TalnolorApp app = (TalnolorApp) d;
        // Defaults to UNGROUPED. OFF hides tariffs, header and info, whatever the details contain.
        MainConfig.TariffListMode mode = MainConfig.instance.getEnumValue("LOCATIONINFO_TARIFF_LIST_MODE", MainConfig.TariffListMode.UNGROUPED);
        // Shown only when at least one group exists and the mode is not OFF. For example, two
        // groups with UNGROUPED show the tariffs and the header, and no groups hides both.
        context.getOwner().tariffState.showTariffs.postValue(!details.groups.isEmpty() && mode != MainConfig.TariffListMode.OFF);
        context.getOwner().tariffState.showTariffHeader.postValue(!details.groups.isEmpty() && mode != MainConfig.TariffListMode.OFF);
        // The adapter items are posted even when the flags above hide the list.
        context.getOwner().tariffState.tariffItems.postValue(AppUtils.createTariffAdapter(app, details, false, null, mode));
        // Requires external content with a non-blank title and a mode other than OFF. A title made
        // only of spaces hides the info.
        context.getOwner().tariffState.showTariffInfo.postValue((details.externalContent != null && (details.externalContent.title != null && !kotlin.text.StringsKt.isBlank(details.externalContent.title)) && mode != MainConfig.TariffListMode.OFF));
        // The content is posted as it is, including null.
        context.getOwner().tariffState.tariffInfo.postValue(details.externalContent);
        context.getOwner().stateHolder.loading.postValue(false);
    }
}
