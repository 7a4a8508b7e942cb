/*
 * Applies a server-info response to the shared ConfigRepository singleton: properties, region
 * labels, connection group settings, event groups and map layer configurations. Only a result with
 * exactly one frame whose payload is server info is handled; anything else returns without
 * touching state, and a frame error is thrown as a RequestException before any repository write.
 * Properties are merged over existing entries and labels are rebuilt from scratch. Connection
 * groups and event groups are replaced only when the response carries them, while map configs are
 * always overwritten, possibly with null. Event groups and map configs are also saved on new
 * background threads that keep the passed Context.
 */
package app.talnolor.convert;

import android.content.Context;

import app.config.ConfigRepository;
import app.events.request.RequestError;
import app.events.request.RequestException;

import app.hci.util.HciUtils;

import de.talnolor.data.TalnolorDataTypes.ConnectionSortType;
import de.talnolor.data.MapConfig;
import de.talnolor.data.MapConfigs;
import de.talnolor.data.MapLayer;
import de.talnolor.data.request.connection.groups.ConnectionGroupConfiguration;
import de.talnolor.data.request.connection.groups.ConnectionGroupConfigurations;
import de.talnolor.data.request.connection.groups.ConnectionSortMode;
import de.talnolor.data.request.connection.groups.RequestConfiguration;
import de.talnolor.data.request.connection.groups.SelectionGroupConfiguration;
import de.talnolor.data.request.events.EventGroup;
import de.talnolor.data.request.events.EventGroupConfiguration;
import de.talnolor.hci.model.HCICommon;
import de.talnolor.hci.model.HCIConnectionGroupRequest;
import de.talnolor.hci.model.HCIConnectionScoreGroup;
import de.talnolor.hci.model.HCIConnectionScoreGroupSelection;
import de.talnolor.hci.model.HCIConnectionScoreGroupSettings;
import de.talnolor.hci.model.HCIConnectionScoring;
import de.talnolor.hci.model.HCIEventGroup;
import de.talnolor.hci.model.HCIIcon;
import de.talnolor.hci.model.HCIMapConfig;
import de.talnolor.hci.model.HCIMapLayerExt;
import de.talnolor.hci.model.HCIPropertyPair;
import de.talnolor.hci.model.HCIRegion;
import de.talnolor.hci.model.HCIResult;
import de.talnolor.hci.model.HCIServiceResult;
import de.talnolor.hci.model.HCIServiceResultFrame;
import de.talnolor.hci.model.HCIServiceResult_ServerInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ServerInfoHandler {

    /**
     * Steps run in a fixed order: error check, properties, labels, connection groups, event
     * groups, map configs. An exception thrown by a later step leaves the earlier writes in place.
     */
    public void a(HCIResult hciResult, Context context) {
        if (hciResult == null || hciResult.getSvcResL().size() != 1) {
            return;
        }

        HCIServiceResult svcRes = hciResult.getSvcResL().get(0).getRes();
        if (svcRes instanceof HCIServiceResult_ServerInfo) {
            // HciUtils turns the frame's error into a RequestError; a non-null result stops the
            // method before any repository change.
            RequestError error = HciUtils.toErrorCode(hciResult, hciResult.getSvcResL().get(0).getErr());
            if (error != null) {
                // sneakyThrow lets RequestException leave this method, which has no throws clause.
                // The throw keyword tells the compiler this branch ends here.
                throw sneakyThrow(new RequestException(error));
            }

            HCIServiceResult_ServerInfo serverInfoRes = (HCIServiceResult_ServerInfo) svcRes;
            // Properties are only added or overwritten, never removed, so keys missing from this
            // response keep their earlier values. Pairs with a null key or value are skipped.
            for (HCIPropertyPair propertyPair : serverInfoRes.getPropL()) {
                ConfigRepository repository = ConfigRepository.getInstance();
                String key = propertyPair.getK();
                String value = propertyPair.getV();
                if (key != null && value != null) {
                    repository.properties.put(key, value);
                }
            }

            // Labels, unlike properties, are cleared first, so regions the server no longer sends
            // disappear. Regions without an extId or name are skipped, which can leave the map
            // empty.
            ConfigRepository.getInstance().labels.clear();

            for (HCIRegion hciRegion : serverInfoRes.getRegL()) {
                ConfigRepository repository = ConfigRepository.getInstance();
                Integer extId = hciRegion.getExtId();
                String name = hciRegion.getName();
                if (extId != null && name != null) {
                    repository.labels.put(extId, name);
                }
            }

            HCIConnectionScoreGroupSettings conGrpSettings = serverInfoRes.getConGrpSettings();
            // A missing or empty group list leaves the previous connectionGroups untouched.
            if (conGrpSettings != null && !conGrpSettings.getConGrpL().isEmpty()) {
                ConnectionGroupConfigurations connectionGroupConfigurations = null;
                List<HCIIcon> icons = null;

                ConfigRepository instance = ConfigRepository.getInstance();
                if (serverInfoRes.getCommon() != null) {
                    // icons stays null when there is no common section, and that list is what gets
                    // passed to HciUtils.getItemOrNull for group and selection icons.
                    icons = serverInfoRes.getCommon().getIcoL();
                }
                connectionGroupConfigurations = new ConnectionGroupConfigurations();
                // Request configurations are keyed by id and shared across groups, so each id is
                // stored once; groups refer to them only through their id lists.
                Map<String, RequestConfiguration> requestConfigurations = new HashMap<>();
                List<ConnectionGroupConfiguration> connectionGroupConfigurationList = new ArrayList<>(conGrpSettings.getConGrpL().size());
                for (HCIConnectionScoreGroup hciConnectionScoreGroup : conGrpSettings.getConGrpL()) {
                    ConnectionGroupConfiguration connectionGroupConfiguration = new ConnectionGroupConfiguration();
                    connectionGroupConfiguration.setId(hciConnectionScoreGroup.getGrpid());
                    connectionGroupConfiguration.setName(hciConnectionScoreGroup.getName());

                    HCIIcon icon = HciUtils.getItemOrNull(icons, hciConnectionScoreGroup.getIcoX());
                    if (icon != null) {
                        connectionGroupConfiguration.setIcon(icon.getRes());
                    }

                    connectionGroupConfiguration.setScrollable(hciConnectionScoreGroup.getScrollable());
                    if (hciConnectionScoreGroup.getBitmask() != null) {
                        connectionGroupConfiguration.setSelectionMask(hciConnectionScoreGroup.getBitmask());
                    }

                    List<String> requestIds = new ArrayList<>(hciConnectionScoreGroup.getRequests().size());
                    for (HCIConnectionGroupRequest request : hciConnectionScoreGroup.getRequests()) {
                        // Example: group A with requests r1, r2 and group B with r2, r3 yield
                        // three request configurations, with r2 taking its autosend from A, where
                        // it was first seen. A then lists r1, r2 and B lists r2, r3.
                        if (!requestConfigurations.containsKey(request.getId())) {
                            RequestConfiguration requestConfiguration = new RequestConfiguration();
                            requestConfiguration.setId(request.getId());
                            requestConfiguration.setAutosend(request.getAutosend());
                            requestConfigurations.put(request.getId(), requestConfiguration);
                        }
                        requestIds.add(request.getId());
                    }
                    connectionGroupConfiguration.setRequestIds(requestIds);
                    // The initial sort mode is built from the scoring type alone, with no name or
                    // icon.
                    connectionGroupConfiguration.setInitialSortMode(new ConnectionSortMode(HciUtils.fromScoringType(hciConnectionScoreGroup.getInitScoringType())));

                    HCICommon hciCommon = serverInfoRes.getCommon();
                    List<ConnectionSortMode> connectionSortModes = new ArrayList<>();
                    for (HCIConnectionScoring connectionScoring : hciConnectionScoreGroup.getConScoringL()) {
                        ConnectionSortType type = HciUtils.fromScoringType(connectionScoring.getType());
                        String name = connectionScoring.getName();
                        Integer iconId = connectionScoring.getIcoX();
                        String icon2 = null;
                        // Sort mode icons use an explicit bounds check. With three icons, an index
                        // of 3 or -1 leaves icon2 null instead of throwing.
                        if (iconId != null && hciCommon != null && iconId >= 0 && iconId < hciCommon.getIcoL().size()) {
                            icon2 = hciCommon.getIcoL().get(iconId).getRes();
                        }
                        connectionSortModes.add(new ConnectionSortMode(type, name, icon2));
                    }
                    connectionGroupConfiguration.setAvailableSortModes(connectionSortModes);
                    connectionGroupConfigurationList.add(connectionGroupConfiguration);
                }
                connectionGroupConfigurations.setGroups(connectionGroupConfigurationList);
                // The request list comes from HashMap values, so its order does not follow the
                // order in which requests appear in the response.
                connectionGroupConfigurations.setRequests(new ArrayList<>(requestConfigurations.values()));

                List<SelectionGroupConfiguration> selectionConfigurations = new ArrayList<>(conGrpSettings.getSelectL().size());
                for (HCIConnectionScoreGroupSelection connectionScoreGroupSelection : conGrpSettings.getSelectL()) {
                    SelectionGroupConfiguration selectionGroupConfiguration = new SelectionGroupConfiguration();
                    // The bit index is set only when the server sends one; otherwise the selection
                    // keeps whatever value it was constructed with.
                    if (connectionScoreGroupSelection.getBitIdx() != null) {
                        selectionGroupConfiguration.setBitIndex(connectionScoreGroupSelection.getBitIdx());
                    }
                    selectionGroupConfiguration.setName(connectionScoreGroupSelection.getName());

                    HCIIcon icon = HciUtils.getItemOrNull(icons, connectionScoreGroupSelection.getIcoX());
                    if (icon != null) {
                        selectionGroupConfiguration.setIcon(icon.getRes());
                    }

                    selectionConfigurations.add(selectionGroupConfiguration);
                }
                connectionGroupConfigurations.setSelections(selectionConfigurations);
                // The finished object is assigned in one step, only after all groups and
                // selections are built.
                instance.connectionGroups = connectionGroupConfigurations;
            }

            List<HCIEventGroup> eventGroupsHCI = serverInfoRes.getEventGroupL();
            // A null or empty event group list leaves the repository's event groups unchanged and
            // starts no save thread.
            if (eventGroupsHCI != null && !eventGroupsHCI.isEmpty()) {
                EventGroupConfiguration eventGroupConfiguration = null;

                ConfigRepository instance = ConfigRepository.getInstance();
                eventGroupConfiguration = new EventGroupConfiguration();
                List<EventGroup> eventGroups = new ArrayList<>(eventGroupsHCI.size());
                for (HCIEventGroup hciEventGroup : eventGroupsHCI) {
                    EventGroup eventGroup = new EventGroup();
                    eventGroup.id = hciEventGroup.getId();
                    eventGroup.name = hciEventGroup.getName();
                    // The icon index must fall inside the common icon list; otherwise iconName is
                    // left unset.
                    if (serverInfoRes.getCommon() != null && hciEventGroup.getIcoX() != null
                            && hciEventGroup.getIcoX() >= 0 && hciEventGroup.getIcoX() < serverInfoRes.getCommon().getIcoL().size()) {
                        eventGroup.iconName = serverInfoRes.getCommon().getIcoL().get(hciEventGroup.getIcoX()).getRes();
                    }
                    eventGroups.add(eventGroup);
                }
                eventGroupConfiguration.eventGroups = eventGroups;
                // After posting, the configuration is saved through
                // ConfigRepository.saveEventGroups on a new thread, so saving may finish after
                // this method returns.
                instance.eventGroups.postValue(eventGroupConfiguration);
                // Copied into a final local because a lambda can only capture effectively final
                // variables, and eventGroupConfiguration is assigned twice.
                final EventGroupConfiguration configuration = eventGroupConfiguration;
                new Thread(() -> {
                    ConfigRepository.saveEventGroups(context, configuration);
                }).start();
            }

            ConfigRepository repository = ConfigRepository.getInstance();
            List<HCIMapConfig> mapLayerConfL = serverInfoRes.getMapLayerConfL();
            HCICommon common = serverInfoRes.getCommon();
            MapConfigs mapConfig = null;
            // Without a common section no layers are converted, because every layer conversion
            // takes common as input; mapConfig then stays null.
            if (common != null && mapLayerConfL != null && !mapLayerConfL.isEmpty()) {
                LinkedList<MapConfig> mapConfigList = new LinkedList<>();
                for (HCIMapConfig hciConfig : mapLayerConfL) {
                    List<HCIMapLayerExt> baseMapL = hciConfig.getBaseMapL();
                    List<MapLayer> baseLayers;
                    // A null layer list becomes an empty list, and layers for which the converter
                    // returns null are dropped.
                    if (baseMapL != null) {
                        baseLayers = new ArrayList<>();
                        for (HCIMapLayerExt layerExt : baseMapL) {
                            MapLayer layer = MapLayerConverter.convertMapLayer(layerExt, common);
                            if (layer != null) {
                                baseLayers.add(layer);
                            }
                        }
                    } else {
                        baseLayers = Collections.emptyList();
                    }

                    List<HCIMapLayerExt> overlayL = hciConfig.getOverlayL();
                    List<MapLayer> overlayLayers;
                    if (overlayL != null) {
                        overlayLayers = new ArrayList<>();
                        for (HCIMapLayerExt layerExt : overlayL) {
                            MapLayer layer = MapLayerConverter.convertMapLayer(layerExt, common);
                            if (layer != null) {
                                overlayLayers.add(layer);
                            }
                        }
                    } else {
                        overlayLayers = Collections.emptyList();
                    }

                    List<String> tagL = hciConfig.getTagL();
                    // Configurations without tags are discarded even if they have layers. If all
                    // of them are discarded, mapConfig stays null.
                    if (tagL != null && !tagL.isEmpty()) {
                        mapConfigList.add(new MapConfig(baseLayers, overlayLayers, tagL));
                    }
                }
                if (!mapConfigList.isEmpty()) {
                    mapConfig = new MapConfigs(mapConfigList);
                }
            }

            // Lock named after the map config file
            synchronized ("map_config.json") {
                // String literals are interned, so every block synchronizing on this same literal
                // shares one monitor. mapConfigs is assigned even when mapConfig is null, which
                // clears earlier configs. Only a non-null value is saved, and the save thread does
                // not hold this monitor.
                repository.mapConfigs = mapConfig;
                if (mapConfig != null) {
                    final MapConfigs savedConfig = mapConfig;
                    new Thread(() -> ConfigRepository.saveMapConfigs(context, savedConfig)).start();
                }
            }
        }
    }

    // Throws a checked exception without declaring it in the method signature
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // At call sites without a throws clause, T is inferred as RuntimeException, so the cast
        // does nothing at run time and the original exception object propagates unchanged.
        throw (T) throwable;
    }
}
