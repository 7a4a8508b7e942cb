// Stand-in for the wearable link of Play services, which can't work here (no Play services): one
// paired watch ("Talnolor Watch") that keeps the data items and messages the app sends it.
package com.google.android.gms.wearable;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The entry to the wearable link: its clients talk to the stand-in watch instead of Play
 * services. The watch is reachable and has the capabilities in {@link Watch#capabilities}; what the
 * app puts or sends is kept in {@link Watch#dataItems} and {@link Watch#messages}.
 */
public class Wearable {
    public static final Api<WearableOptions> API = new Api<>("Wearable.API",
            new Api.AbstractClientBuilder<Api.Client, WearableOptions>() {
                @Override
                public Api.Client buildClient(Context context, Looper looper, ClientSettings settings, WearableOptions options,
                        GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener) {
                    // Unlike the library's builder, which makes a client that connects to Play
                    // services, this returns idleClient's proxy, which never connects.
                    return idleClient();
                }

                @Override
                public Api.Client buildClient(Context context, Looper looper, ClientSettings settings, WearableOptions options,
                        ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
                    return idleClient();
                }
            }, new Api.ClientKey<>());

    private Wearable() {
    }

    /** A Play services client that never connects: the stand-in clients answer without one. */
    static Api.Client idleClient() {
        // Every call on the proxy answers false, 0, null or a fixed text, so the client reports
        // itself as not connected.
        return (Api.Client) Proxy.newProxyInstance(Wearable.class.getClassLoader(), new Class<?>[]{Api.Client.class},
                (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) {
                        return false;
                    } else if (type == int.class) {
                        return 0;
                    } else if (method.getName().equals("toString")) {
                        return "stand-in wearable client";
                    }
                    return null;
                });
    }

    public static DataClient getDataClient(Activity activity) {
        return getDataClient((Context) activity);
    }

    public static MessageClient getMessageClient(Activity activity) {
        return getMessageClient((Context) activity);
    }

    public static CapabilityClient getCapabilityClient(Activity activity) {
        return getCapabilityClient((Context) activity);
    }

    public static NodeClient getNodeClient(Activity activity) {
        return getNodeClient((Context) activity);
    }

    public static DataClient getDataClient(Context context) {
        return new StandInDataClient(context);
    }

    public static MessageClient getMessageClient(Context context) {
        return new StandInMessageClient(context);
    }

    public static CapabilityClient getCapabilityClient(Context context) {
        return new StandInCapabilityClient(context);
    }

    public static NodeClient getNodeClient(Context context) {
        return new StandInNodeClient(context);
    }

    /** The options of the wearable API; the stand-in has none. */
    public static final class WearableOptions implements Api.ApiOptions.Optional {
        static final WearableOptions zza = new WearableOptions();
    }

    /** The paired watch and what it received. */
    public static final class Watch implements Node {
        public static final Watch instance = new Watch();
        /** Whether the watch is connected. */
        public static boolean connected = true;
        public static final Set<String> capabilities = new HashSet<>(Collections.singleton("wear_device"));
        /** The data items by path, with their data. */
        public static final Map<String, byte[]> dataItems = new LinkedHashMap<>();
        /** The messages received, as path and data. */
        public static final List<Map.Entry<String, byte[]>> messages = new ArrayList<>();

        @Override
        public String getId() {
            return "watch-1";
        }

        @Override
        public String getDisplayName() {
            return "Talnolor Watch";
        }

        @Override
        public boolean isNearby() {
            return true;
        }

        static List<Node> nodes() {
            return connected ? Collections.singletonList(instance) : Collections.emptyList();
        }
    }

    static final class Item implements DataItem {
        private final Uri uri;
        private byte[] data;

        Item(Uri uri, byte[] data) {
            this.uri = uri;
            this.data = data;
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public byte[] getData() {
            return data;
        }

        @Override
        public DataItem setData(byte[] data) {
            this.data = data;
            return this;
        }

        @Override
        public Map<String, DataItemAsset> getAssets() {
            return Collections.emptyMap();
        }

        @Override
        public DataItem freeze() {
            // The library's freeze gives an immutable copy. Here the same item comes back, so a
            // later setData changes it too.
            return this;
        }

        @Override
        public boolean isDataValid() {
            return true;
        }
    }

    static final class Capability implements CapabilityInfo {
        private final String name;

        Capability(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Set<Node> getNodes() {
            return Watch.capabilities.contains(name) ? new HashSet<>(Watch.nodes()) : Collections.emptySet();
        }
    }

    private static <T> Task<T> unsupported() {
        return Tasks.forException(new UnsupportedOperationException("not offered by the stand-in watch"));
    }

    static final class StandInDataClient extends DataClient {
        StandInDataClient(Context context) {
            super(context, GoogleApi.Settings.DEFAULT_SETTINGS);
        }

        @Override
        public Task<DataItem> putDataItem(PutDataRequest request) {
            synchronized (Watch.class) {
                Watch.dataItems.put(request.getUri().getPath(), request.getData());
            }
            return Tasks.forResult(new Item(request.getUri(), request.getData()));
        }

        @Override
        public Task<DataItem> getDataItem(Uri uri) {
            byte[] data;
            synchronized (Watch.class) {
                data = Watch.dataItems.get(uri.getPath());
            }
            return Tasks.forResult(data != null ? new Item(uri, data) : null);
        }

        @Override
        public Task<DataItemBuffer> getDataItems() {
            // The library answers with a buffer of the matching items. Here every getDataItems
            // call fails with UnsupportedOperationException.
            return unsupported();
        }

        @Override
        public Task<DataItemBuffer> getDataItems(Uri uri) {
            return unsupported();
        }

        @Override
        public Task<DataItemBuffer> getDataItems(Uri uri, int filter) {
            return unsupported();
        }

        @Override
        public Task<Integer> deleteDataItems(Uri uri) {
            synchronized (Watch.class) {
                return Tasks.forResult(Watch.dataItems.remove(uri.getPath()) != null ? 1 : 0);
            }
        }

        @Override
        public Task<Integer> deleteDataItems(Uri uri, int filter) {
            // The filter is ignored: only the item at exactly the path is deleted, whereas the
            // library, given FILTER_PREFIX, deletes every item under the path.
            return deleteDataItems(uri);
        }

        @Override
        public Task<GetFdForAssetResponse> getFdForAsset(Asset asset) {
            return unsupported();
        }

        @Override
        public Task<GetFdForAssetResponse> getFdForAsset(DataItemAsset asset) {
            return unsupported();
        }

        @Override
        public Task<Void> addListener(OnDataChangedListener listener) {
            // The listener is neither kept nor called, unlike the library, which reports data
            // changes to it.
            return Tasks.forResult(null);
        }

        @Override
        public Task<Void> addListener(OnDataChangedListener listener, Uri uri, int filter) {
            return Tasks.forResult(null);
        }

        @Override
        public Task<Boolean> removeListener(OnDataChangedListener listener) {
            return Tasks.forResult(true);
        }
    }

    static final class StandInMessageClient extends MessageClient {
        StandInMessageClient(Context context) {
            super(context, GoogleApi.Settings.DEFAULT_SETTINGS);
        }

        @Override
        public Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
            synchronized (Watch.class) {
                if (!Watch.connected || !Watch.instance.getId().equals(nodeId)) {
                    return unsupported();
                }
                Watch.messages.add(new HashMap.SimpleEntry<>(path, data));
                // The library's result is a request id. This stub gives the count of messages kept
                // so far instead, for example 3 after the third send.
                return Tasks.forResult(Watch.messages.size());
            }
        }

        @Override
        public Task<Integer> sendMessage(String nodeId, String path, byte[] data, MessageOptions options) {
            return sendMessage(nodeId, path, data);
        }

        @Override
        public Task<Void> addListener(OnMessageReceivedListener listener) {
            return Tasks.forResult(null);
        }

        @Override
        public Task<Void> addListener(OnMessageReceivedListener listener, Uri uri, int filter) {
            return Tasks.forResult(null);
        }

        @Override
        public Task<Boolean> removeListener(OnMessageReceivedListener listener) {
            return Tasks.forResult(true);
        }
    }

    static final class StandInCapabilityClient extends CapabilityClient {
        StandInCapabilityClient(Context context) {
            super(context, GoogleApi.Settings.DEFAULT_SETTINGS);
        }

        @Override
        public Task<CapabilityInfo> getCapability(String capability, int filter) {
            return Tasks.forResult(new Capability(capability));
        }

        @Override
        public Task<Map<String, CapabilityInfo>> getAllCapabilities(int filter) {
            Map<String, CapabilityInfo> all = new HashMap<>();
            for (String name : Watch.capabilities) {
                all.put(name, new Capability(name));
            }
            return Tasks.forResult(all);
        }

        @Override
        public Task<Void> addLocalCapability(String capability) {
            return Tasks.forResult(null);
        }

        @Override
        public Task<Void> removeLocalCapability(String capability) {
            return Tasks.forResult(null);
        }

        @Override
        public Task<Void> addListener(OnCapabilityChangedListener listener, String capability) {
            return Tasks.forResult(null);
        }

        @Override
        public Task<Boolean> removeListener(OnCapabilityChangedListener listener, String capability) {
            return Tasks.forResult(true);
        }

        @Override
        public Task<Void> addListener(OnCapabilityChangedListener listener, Uri uri, int filter) {
            return Tasks.forResult(null);
        }

        @Override
        public Task<Boolean> removeListener(OnCapabilityChangedListener listener) {
            return Tasks.forResult(true);
        }
    }

    static final class StandInNodeClient extends NodeClient {
        StandInNodeClient(Context context) {
            super(context, GoogleApi.Settings.DEFAULT_SETTINGS);
        }

        @Override
        public Task<Node> getLocalNode() {
            // The library gives the phone's own node. In this stub the task always fails.
            return unsupported();
        }

        @Override
        public Task<List<Node>> getConnectedNodes() {
            return Tasks.forResult(Watch.nodes());
        }

        @Override
        public Task<String> getCompanionPackageForNode(String nodeId) {
            return unsupported();
        }
    }
}
