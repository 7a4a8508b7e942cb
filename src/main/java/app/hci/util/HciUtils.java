/*
 * Static helpers that connect the app to HCI requests and responses, plus small text, time, JSON,
 * map and bitmap utilities. The loader factories read the search method from MainConfig.instance2
 * and return an online loader, an offline loader or a combined loader. The request helpers build
 * an HCIRequest with an HciRequestBuilder or a similar builder, run it through HciClient and
 * convert the HCIResult back into app types. Failures go to a ConnectionCallback instead of being
 * thrown, and a TalnolorException on a cancelled HttpRequester is dropped silently. The converters
 * turn HCI model values (platforms, errors, service days, dates, times, messages, graphs,
 * coordinates) into app types, mostly by enum ordinal, so reordering those enums changes the
 * results. The class reads the MainConfig, AppConfig, HomeSettings and UrlOverrides singletons and
 * writes PushUtils.connectionOptions only in initHci.
 */
package app.hci.util;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.DepartureGroup;
import app.GroupingMode;
import app.core.AppConfig;
import app.core.TalnolorException;
import app.core.HomeSettings;
import app.core.Navigator;
import app.base.NetworkException;
import app.debug.InfoGroupFormatter;
import app.debug.InfoGroupItem;
import app.debug.InfoItem;
import app.permission.PermissionHost;
import app.base.url.UrlOverrides;
import app.push.subscription.Connection;
import app.talnolor.journey.ConnectionResult;
import app.push.subscription.Leg;
import app.push.subscription.ExtendedSection;
import app.data.FilterHash;
import app.push.subscription.TalnolorDateTime;
import app.push.subscription.ItemList;
import app.push.subscription.IndexedList;
import app.push.subscription.Journey;
import app.push.subscription.StopInfo;
import app.push.subscription.SectionGroup;
import app.push.subscription.Group;
import app.push.subscription.SortablePoint;
import app.push.subscription.Attribute;
import app.push.subscription.LineProduct;
import app.push.subscription.RouteMessage;
import app.push.subscription.RouteKey;
import app.push.subscription.VehicleInfo;
import app.push.subscription.AttributedPart;
import app.talnolor.journey.StationBoard;
import app.push.subscription.Stopover;
import app.push.subscription.TransportSection;
import app.talnolor.trip.ResponseReader;
import app.client.ClientSettings;
import app.client.VersionInfo;
import app.talnolor.journey.HciTextRef;
import app.talnolor.journey.ProductGraphResult;
import app.data.location.RequestEntry;
import app.push.subscription.display.DateRange;
import app.data.impl.GenericMessage;
import app.data.impl.HciSotInfo;
import app.data.offline.OfflineLocationSearch;
import app.events.request.ConnectionRequestBase;
import app.events.request.RequestError;
import app.events.request.ConnectionCallback;
import app.data.request.connection.CombinedLoader;
import app.connection.ConnectionLoader;
import app.connection.ConnectionRequest;
import app.connection.OnlineLoader;
import app.connection.ScheduleConnectionRequestService;
import app.connection.StubConnectionRequestService;
import app.data.request.location.LocationSearchLoader;
import app.data.request.location.LocationSearchRequest;
import app.data.request.location.OfflineLocationSearchLoader;
import app.data.request.location.OnlineLocationSearchLoader;
import app.data.request.remote.RemoteDataRequest;
import app.data.request.stationtable.CombinedStationTableLoader;
import app.data.request.stationtable.HciStationTableLoader;
import app.data.request.stationtable.ScheduleStationTableLoader;
import app.data.request.stationtable.StationTableLoader;
import app.data.request.stationtable.StubStationTableLoader;
import app.rss.storage.RssChannel;
import app.rss.storage.RssStore;
import app.export.CalendarExportDocument;
import app.export.ExportDocument;
import app.export.ImageExportDocument;
import app.export.LocalExportRenderer;
import app.export.TextExportDocument;
import app.talnolor.convert.LocationConverter;
import app.hci.request.HciRequestBuilder;
import app.hci.request.ReconstructionRequestBuilder;
import app.hci.request.RemoteDataRequestBuilder;
import app.hci.request.filter.JourneyFilterBuilder;
import app.home.HomeModule;
import app.map.overlay.MapComponentCallbacks;
import app.map.overlay.MapMarker;
import app.map.overlay.MarkerAnchorType;
import app.map.overlay.StrokeStyle;
import app.map.animation.MarkerAnimationListener;
import app.map.overlay.MapConfiguration;
import app.map.overlay2.MarkerLayer;
import app.map.overlay2.StationOverlay;
import app.navigation.CancelStopListener;
import app.navigation.ConfirmStopListener;
import app.navigation.NavigationCallback;
import app.navigation.StopNavigationCallback;
import app.net.http.Cancellable;
import app.net.LocationInfoType;
import app.net.http.HttpRequester;
import app.net.http.PushUtils;
import app.net.http.UrlBuilder;
import app.request.task.ExportTask;
import app.request.task.HciClient;
import app.fenlaza.StationTableOverviewFragment;
import app.ui.base.BaseFragment;
import app.fenlaza.MessageLevel;
import app.fenlaza.StationTableData;
import app.fenlaza.listeners.StationTableFragment;
import app.location.lines.LocationLinesViewModel;
import core.shared.ui.TabDefinition;
import app.location.options.StationTableRequestFragment;
import app.storage.SharedPrefsStorage;
import app.storage.Storage;
import app.tiles.cache.TileCacheDuration;
import app.ui.TabItem;
import app.connection.overview.CombinedConnectionDepartureScreen;
import app.connection.details.TreeAdapter;
import app.util.AppUtils;
import app.common.BitmapUtils;
import app.common.LocationTimeComparator;
import app.entry.EntryAggregation;
import app.common.GeoUtils;
import app.util.KernelContext;
import app.common.LocationMarkerIcon;
import app.common.ProductGroupHelper;
import app.common.ProfileTitleProvider;

import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.PatternItem;
import com.google.firebase.components.Component;
import com.google.firebase.platforminfo.LibraryVersionComponent;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import app.connection.json.ConnectionJson;
import app.push.subscription.Icon;
import app.push.subscription.LineInfo;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.Primitives;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.google.gson.stream.MalformedJsonException;
import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.LazyField;
import com.google.protobuf.MessageLite;
import com.google.protobuf.UnknownFieldSetLite;

import de.talnolor.app.MainConfig;
import de.talnolor.common.R;
import de.talnolor.data.GeoPoint;
import de.talnolor.data.GeoRect;
import de.talnolor.data.TalnolorDataTypes.ConnectionChecksumType;
import de.talnolor.data.TalnolorDataTypes;
import de.talnolor.data.TalnolorDataTypes.ConnectionSortType;
import de.talnolor.data.TalnolorDataTypes.MessageStyleType;
import de.talnolor.data.TalnolorDataTypes.PlatformType;
import de.talnolor.data.TalnolorDataTypes.RealtimeMode;
import de.talnolor.data.TalnolorDataTypes.SotMode;
import de.talnolor.data.Location;
import de.talnolor.data.Platform;
import de.talnolor.hci.handler.options.HciOptionHandler;
import de.talnolor.hci.model.HCIClientInfo;
import de.talnolor.hci.model.HCIClientInfoCode;
import de.talnolor.hci.model.HCIColor;
import de.talnolor.hci.model.HCICommon;
import de.talnolor.hci.model.HCIConnectionScoringType;
import de.talnolor.hci.model.HCICoord;
import de.talnolor.hci.model.HCICoreError;
import de.talnolor.hci.model.HCIGeoRect;
import de.talnolor.hci.model.HCIGraph;
import de.talnolor.hci.model.HCIGraphNode;
import de.talnolor.hci.model.HCIHimMessage;
import de.talnolor.hci.model.HCIIcon;
import de.talnolor.hci.model.HCIJourneyFilter;
import de.talnolor.hci.model.HCIJourneyFilterMode;
import de.talnolor.hci.model.HCIJourneyFilterType;
import de.talnolor.hci.model.HCILocation;
import de.talnolor.hci.model.HCILocationType;
import de.talnolor.hci.model.HCIMessage;
import de.talnolor.hci.model.HCIMessageStyleType;
import de.talnolor.hci.model.HCIMessageTagType;
import de.talnolor.hci.model.HCIMessageType;
import de.talnolor.hci.model.HCIPlatform;
import de.talnolor.hci.model.HCIPlatformType;
import de.talnolor.hci.model.HCIRTMode;
import de.talnolor.hci.model.HCIRemark;
import de.talnolor.hci.model.HCIRequest;
import de.talnolor.hci.model.HCIResult;
import de.talnolor.hci.model.HCISOTContext;
import de.talnolor.hci.model.HCISOTMode;
import de.talnolor.hci.model.HCIServiceDays;
import de.talnolor.hci.model.HCIServiceError;
import de.talnolor.hci.model.HCIServiceMethod;
import de.talnolor.hci.model.HCIServiceRequest_LocDetails;
import de.talnolor.hci.model.HCIServiceRequest_LocGraph;
import de.talnolor.hci.model.HCIServiceResultFrame;
import de.talnolor.hci.model.HCIServiceResult_LocDetails;
import de.talnolor.hci.model.HCIServiceResult_LocGraph;
import de.talnolor.hci.model.HCISubGraph;
import de.talnolor.hci.model.HCISubGraphNode;
import de.talnolor.hci.model.HCITrafficMessage;
import de.talnolor.hci.model.HCIView;
import de.talnolor.hci.model.HCIViewNode;
import de.talnolor.maps.pojo.BoundingBox;
import de.talnolor.maps.pojo.HaitiLayer;
import de.talnolor.navigation.NavigationManagerProvider$ServiceBindingLifecycleObserver;
import de.talnolor.navigation.view.NavigationBannerView;
import de.talnolor.notification.registration.PushRegistrationHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.AbstractMap;
import java.util.AbstractSequentialList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import kotlin.NoWhenBranchMatchedException;

import org.json.JSONException;

/**
 * Every member is static and the class keeps no fields of its own. State comes from the
 * configuration singletons, SharedPreferences, files in the app's private storage, and the objects
 * callers pass in.
 */
public class HciUtils {
    /**
     * Creates only the loaders the configured search method can use. The online loader exists
     * unless the method is OFFLINE. The offline loader exists unless the method is ONLINE, and it
     * is StubConnectionRequestService when offline search is enabled,
     * ScheduleConnectionRequestService otherwise. For the combined ordinal both feed one
     * CombinedLoader, so neither of them is null there.
     */
    public static ConnectionLoader createConnectionDataSource(Context context, ConnectionRequest connectionRequest) {
        OnlineLoader onlineLoader;
        if (MainConfig.instance2.getSearchMethod() != MainConfig.SearchMethod.OFFLINE) {
            onlineLoader = new OnlineLoader(context, connectionRequest);
        } else {
            onlineLoader = null;
        }
        ConnectionLoader offlineLoader;
        if (MainConfig.instance2.getSearchMethod() != MainConfig.SearchMethod.ONLINE) {
            if (MainConfig.instance2.isOfflineSearchEnabled()) {
                offlineLoader = new StubConnectionRequestService(context, connectionRequest);
            } else {
                offlineLoader = new ScheduleConnectionRequestService(context, connectionRequest);
            }
        } else {
            offlineLoader = null;
        }
        // Ordinal 0 returns the online loader, 1 the offline one, and 2 both combined; anything
        // else returns null. This follows the declaration order of MainConfig.SearchMethod.
        int ordinal = MainConfig.instance2.getSearchMethod().ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    return null;
                }
                return new CombinedLoader(onlineLoader, offlineLoader);
            }
            return offlineLoader;
        }
        return onlineLoader;
    }

    /**
     * Joins five parts with single spaces: the departure or arrival label, the time, a
     * cancellation note and the platform text. Empty parts keep their separators, so an
     * uncancelled stop without a platform ends as "label time" followed by two spaces. A null
     * section gives the empty string.
     */
    public static String buildStopDescription(Context context, ExtendedSection section, CharSequence time, boolean departure) {
        StringBuilder sb = new StringBuilder();
        if (section != null) {
            Platform platform;
            // The two sides read the platform through different getters: getPlatformInfo on the
            // departure stop and getPlatform on the arrival stop.
            if (departure) {
                platform = section.getDepartureStop().getPlatformInfo();
            } else {
                platform = section.getArrivalStop().getPlatform();
            }
            sb.append(context.getString(departure ? R.string.haf_departure : R.string.haf_arrival));
            sb.append(" ");
            sb.append(time);
            sb.append(" ");
            // Only the side that is described is checked: isCancelled on the arrival stop for
            // arrivals, isDepartureCancelled on the departure stop for departures.
            sb.append(!departure && section.getArrivalStop().isCancelled()
                    || departure && section.getDepartureStop().isDepartureCancelled()
                    ? context.getString(R.string.haf_descr_conn_connection_canceled) : "");
            sb.append(" ");
            sb.append(platform != null ? AppUtils.getPlatformText(context, platform, R.string.haf_share_platform_long) : "");
        }
        return sb.toString();
    }

    /**
     * Chooses between two screens. When combined connection/departure screens are enabled and the
     * current stack is not "departure", the request goes to a CombinedConnectionDepartureScreen.
     * Otherwise it goes to a StationTableRequestFragment. Either screen is reused when it is
     * already the navigator's current screen, and the request always reaches it as a new
     * ConnectionRequest built from the caller's one.
     */
    public static void showDepartureScreen(Activity activity, Navigator navigator, PermissionHost permissionHost,
            app.stationinput.ConnectionRequest request, boolean startSearch, boolean forceRefresh, boolean keepTime) {
        if (AppConfig.instance.isCombinedConnDepartureEnabled() && !navigator.getCurrentStack().equals("departure")) {
            CombinedConnectionDepartureScreen combinedScreen = navigator.getCurrentScreen() instanceof CombinedConnectionDepartureScreen
                    ? (CombinedConnectionDepartureScreen) navigator.getCurrentScreen() : new CombinedConnectionDepartureScreen(null);
            // The combined screen is pushed under the tag "combined_conn_dep" before applyRequest
            // runs. startSearch, forceRefresh and keepTime then pass straight through, and the
            // method returns without touching the station table path.
            navigator.push(combinedScreen, null, "combined_conn_dep", 12);
            combinedScreen.applyRequest(new app.stationinput.ConnectionRequest(request), permissionHost, startSearch, forceRefresh, keepTime);
            return;
        }
        StationTableRequestFragment stationTableRequestFragment;
        if (navigator.getCurrentScreen() instanceof StationTableRequestFragment) {
            stationTableRequestFragment = (StationTableRequestFragment) navigator.getCurrentScreen();
        } else {
            stationTableRequestFragment = new StationTableRequestFragment();
        }
        ConnectionRequestBase stationTableRequest = new app.stationinput.ConnectionRequest(request);
        // With keepTime, the request time of the fragment's current request overrides the new
        // request's time, so a reused fragment keeps the time that was already set.
        if (keepTime) {
            stationTableRequest.setTime(stationTableRequestFragment.getRequest().requestTime, false);
        }
        stationTableRequestFragment.requestHolder.setValue((app.stationinput.ConnectionRequest) stationTableRequest);
        // With startSearch the fragment is pushed under "departure" and then startRequest runs
        // with forceRefresh. Without it the fragment is only pushed, and the stored request waits
        // for a later search.
        if (startSearch) {
            if (app.common.AppUtils.isNetworkConnected(activity.getApplicationContext())) {
                navigator.push(stationTableRequestFragment, null, "departure", 12);
            } else {
                navigator.push(stationTableRequestFragment, null, "departure", 12);
            }
            stationTableRequestFragment.startRequest(activity, navigator, permissionHost, forceRefresh, "departure");
        } else {
            navigator.push(stationTableRequestFragment, null, "departure", 12);
        }
    }

    /**
     * Only HomeSettings' offline mode decides here, not MainConfig's search method. The same
     * request array goes to whichever loader is chosen.
     */
    public static LocationSearchLoader createLocationSearchLoader(Context context, LocationSearchRequest... requests) {
        return HomeSettings.getInstance().isOfflineMode() ? new OfflineLocationSearchLoader(context, requests)
                : new OnlineLocationSearchLoader(context, requests);
    }

    /**
     * Builds the text for the navigation banner of one section. For a journey (ExtendedSection)
     * the stop count left is getNumberOfStops minus passedStops, minus one more while nothing has
     * been passed: 6 stops with 0 passed gives 5, and with 2 passed gives 4. That count picks the
     * plural form and is formatted together with the arrival stop's name. Any other section is
     * cast to TransportSection and handled by the ordinal of its GIS type.
     */
    public static String getNavigationBannerText(Context context, Connection connection, int sectionIndex, int passedStops) {
        Leg section = connection.getSection(sectionIndex);
        Resources resources = context.getResources();
        String name = section.getArrivalStop().getLocation().getName();
        String text;
        if (section instanceof ExtendedSection) {
            int stops = ((ExtendedSection) section).getNumberOfStops() - passedStops;
            if (passedStops == 0) {
                stops--;
            }
            text = resources.getQuantityString(R.plurals.haf_naivgation_banner_notification_journey, stops,
                    Integer.valueOf(stops), name);
        } else {
            // GIS type ordinals 1, 2 and 9 share one branch. Ordinals 3 to 7 give the drive text.
            // Every other ordinal gives the walk text with the arrival stop's name.
            switch (((TransportSection) section).getGisType().ordinal()) {
                case 1:
                case 2:
                case 9: {
                    String nextProduct = null;
                    // The next product is read only when a following section exists and is a
                    // journey. nextProduct stays null otherwise, and the walk text is used.
                    if (sectionIndex < connection.getSectionCount() - 1) {
                        int nextIndex = sectionIndex + 1;
                        if (connection.getSection(nextIndex) instanceof ExtendedSection) {
                            nextProduct = ((ExtendedSection) connection.getSection(nextIndex)).getIcon().getText();
                        }
                    }
                    // The transfer text needs a section that is neither the first nor the last and
                    // a non-empty product text. For example, a middle section followed by a
                    // journey whose icon text is set gets the transfer text naming that product.
                    text = sectionIndex != 0 && sectionIndex != connection.getSectionCount() - 1 && !TextUtils.isEmpty(nextProduct)
                            ? resources.getString(R.string.haf_navigation_banner_notification_transfer, nextProduct)
                            : resources.getString(R.string.haf_navigation_banner_notification_walk, name);
                    break;
                }
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    text = resources.getString(R.string.haf_navigation_banner_notification_drive, name);
                    break;
                default:
                    text = resources.getString(R.string.haf_navigation_banner_notification_walk, name);
                    break;
            }
        }
        return text;
    }

    /**
     * Starts an activity whose class is looked up by name at runtime under a fixed intent action.
     * If the class cannot be loaded, the ClassNotFoundException becomes an unchecked
     * RuntimeException, so callers get no checked exception.
     */
    public static void startArActivity(Context context) {
        Intent intent = new Intent("de.talnolor.j2me.ARActivity.START");
        try {
            intent.setClass(context, Class.forName("c.a.o.b"));
            context.startActivity(intent);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("ClassNotFound: de.talnolor.ar.ARActivity");
        }
    }

    /**
     * Follows the same scheme as createConnectionDataSource. The online part comes from
     * createHciStationTableLoader, which returns null when HCI is disabled, so the online or
     * combined result can carry a null online loader.
     */
    public static StationTableLoader createStationTableLoader(Context context, app.stationinput.ConnectionRequest request) {
        StationTableLoader onlineLoader;
        if (MainConfig.instance2.getSearchMethod() != MainConfig.SearchMethod.OFFLINE) {
            onlineLoader = createHciStationTableLoader(context, request);
        } else {
            onlineLoader = null;
        }
        StationTableLoader offlineLoader;
        if (MainConfig.instance2.getSearchMethod() != MainConfig.SearchMethod.ONLINE) {
            if (MainConfig.instance2.isOfflineSearchEnabled()) {
                offlineLoader = new StubStationTableLoader(context, request);
            } else {
                offlineLoader = new ScheduleStationTableLoader(context, request);
            }
        } else {
            offlineLoader = null;
        }
        // Ordinal 0 is online, 1 offline, 2 combined, and anything else null, following the
        // declaration order of MainConfig.SearchMethod.
        int ordinal = MainConfig.instance2.getSearchMethod().ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    return null;
                }
                return new CombinedStationTableLoader(onlineLoader, offlineLoader);
            }
            return offlineLoader;
        }
        return onlineLoader;
    }

    /**
     * Builds a DateRange from begin to end with a readable description and an optional day
     * bitmask. The description is SDaysR, then SDaysI, joined by ", " only when both are present.
     * Without service days both parts are empty and the bitmask stays null.
     */
    public static final RouteKey createDaysInfo(HCIServiceDays hCIServiceDays, String beginFP, String endFP) {
        TalnolorDateTime begin = parseHciDate(beginFP);
        TalnolorDateTime end = parseHciDate(endFP);
        StringBuilder sb = new StringBuilder();
        String bitmask = null;
        if ((hCIServiceDays != null ? hCIServiceDays.getSDaysR() : null) != null) {
            sb.append(hCIServiceDays.getSDaysR());
        }
        if ((hCIServiceDays != null ? hCIServiceDays.getSDaysI() : null) != null) {
            if (hCIServiceDays.getSDaysR() != null) {
                sb.append(", ");
            }
            sb.append(hCIServiceDays.getSDaysI());
        }
        if (hCIServiceDays != null && hCIServiceDays.getSDaysB() != null) {
            // Each hex digit of SDaysB becomes four '0'/'1' characters, most significant bit first
            // and padded on the left. For example "A3" gives "1010" from A (10) and "0011" from 3
            // (binary "11" padded), so the result is "10100011".
            String sDaysB = hCIServiceDays.getSDaysB();
            char[] cArr = new char[sDaysB.length() * 4];
            int length = sDaysB.length();
            // every hex digit expands to four day flags
            for (int i2 = 0; i2 < length; i2++) {
                String binaryString = Integer.toBinaryString(Integer.parseInt(String.valueOf(sDaysB.charAt(i2)), 16));
                StringBuilder sb2 = new StringBuilder(binaryString);
                while (sb2.length() < 4) {
                    sb2.insert(0, "0");
                }
                for (int i3 = 3; i3 >= 0; i3--) {
                    cArr[i2 * 4 + i3] = sb2.charAt(i3);
                }
            }
            // The expanded string is cut to one character per day from begin to end inclusive.
            // Begin on day 100 and end on day 104 keep the first 5 characters, for example
            // "10100". SDaysB must therefore have at least (days + 3) / 4 digits, or substring
            // throws.
            bitmask = new String(cArr).substring(0, end.daysSince1980() - begin.daysSince1980() + 1);
        }
        String description = sb.toString();
        return new DateRange(begin, end, bitmask, description);
    }

    /**
     * An empty channel name selects the add path. The feed is registered with the push
     * registration id and the resolved channel link, and the returned value is stored as
     * rssChannel.url. A channel with a name is deleted by that name and its url cleared. Returns
     * null on success, the network error message if the request fails, or the storage error text
     * if only saving the channel fails.
     */
    public static CharSequence subscribeRssChannel(RssChannel rssChannel, Context context, boolean isSubscribed) {
        boolean subscribe = rssChannel.getName().length() == 0;
        HttpRequester networkRequest2 = new HttpRequester(context);
        // Both timeouts are 5000 ms, so a slow push server fails within a few seconds and its
        // error is returned as text.
        networkRequest2.connectTimeout = 5000;
        networkRequest2.readTimeout = 5000;
        String result = null;
        try {
            if (subscribe) {
                rssChannel.url = PushUtils.addRSSFeed(context, networkRequest2,
                        PushRegistrationHandler.getInstance().getRegistrationId(context),
                        UrlBuilder.resolveUrl(context, rssChannel.link), isSubscribed);
            } else {
                if (PushRegistrationHandler.getInstance() == null) {
                    throw null;
                }
                PushUtils.deleteFeed(context, networkRequest2, PushUtils.getDmUserId(context), rssChannel.getName());
                rssChannel.url = "";
            }
        } catch (Exception e) {
            // A failed request returns at once, so the channel is not stored and keeps its
            // previous url.
            return AppUtils.getErrorMessage(context, e);
        }
        try {
            // The channel is saved after both adding and deleting, so the stored url matches the
            // server state: the new url after adding, and the empty string after deleting.
            new RssStore(context).insertChannel(rssChannel);
        } catch (Exception e) {
            result = context.getString(R.string.haf_error_rss_store_error, rssChannel.title);
        }
        return result;
    }

    /**
     * Decompresses a whole gzip byte array in memory. Input that is not valid gzip data causes an
     * IOException, which is rethrown as an unchecked IllegalStateException. The stream is closed
     * in every case.
     */
    public static byte[] gunzip(byte[] data) {
        GZIPInputStream stream = null;
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            stream = new GZIPInputStream(new ByteArrayInputStream(data));
            byte[] buffer = new byte[256];
            while (true) {
                int read = stream.read(buffer);
                // A negative count from read marks the end of the decompressed data. Each chunk of
                // at most 256 bytes is appended in order.
                if (read < 0) {
                    return output.toByteArray();
                }
                output.write(buffer, 0, read);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Throwable ignored) {
                    // closing failures are irrelevant here
                }
            }
        }
    }

    /**
     * Converts a HCIPlatform into the app's Platform, keeping its text unchanged. Null input gives
     * null, and a null type gives UNKNOWN.
     */
    public static Platform toPlatform(HCIPlatform platform) {
        if (platform == null) {
            return null;
        }
        String txt = platform.getTxt();
        HCIPlatformType type = platform.getType();
        TalnolorDataTypes.PlatformType platformType;
        if (type == null) {
            platformType = TalnolorDataTypes.PlatformType.UNKNOWN;
        } else {
            // Maps the HCIPlatformType by ordinal, so the case numbers depend on that enum's
            // declaration order. Ordinal 9 and every ordinal above 10 fall through to UNKNOWN.
            switch (type.ordinal()) {
                case 0:
                    platformType = TalnolorDataTypes.PlatformType.CHECK_IN;
                    break;
                case 1:
                    platformType = TalnolorDataTypes.PlatformType.CHECK_OUT;
                    break;
                case 2:
                    platformType = TalnolorDataTypes.PlatformType.FLOOR;
                    break;
                case 3:
                    platformType = TalnolorDataTypes.PlatformType.GATE;
                    break;
                case 4:
                    platformType = TalnolorDataTypes.PlatformType.INFO;
                    break;
                case 5:
                    platformType = TalnolorDataTypes.PlatformType.PIER;
                    break;
                case 6:
                    platformType = TalnolorDataTypes.PlatformType.PLATFORM;
                    break;
                case 7:
                    platformType = TalnolorDataTypes.PlatformType.PARKING_LOT;
                    break;
                case 8:
                    platformType = TalnolorDataTypes.PlatformType.STOP_PLATFORM;
                    break;
                case 10:
                    platformType = TalnolorDataTypes.PlatformType.IGNORE;
                    break;
                default:
                    platformType = TalnolorDataTypes.PlatformType.UNKNOWN;
                    break;
            }
        }
        return new Platform(txt, platformType);
    }

    /**
     * The generic return type lets a call stand where any value is expected, for example in a
     * return statement, but the method always throws IllegalStateException.
     */
    public static <T> T notAvailable() {
        throw new IllegalStateException("TALNOLOR kernel not available");
    }

    /**
     * Renders bytes as a quoted-string body with C-style escapes. BEL through CR get letter
     * escapes, and quote, apostrophe and backslash are prefixed with a backslash. Printable ASCII
     * from 32 to 126 is copied. Every other byte becomes a backslash and three octal digits.
     */
    public static String escapeBytes(ByteString bytes) {
        StringBuilder builder = new StringBuilder(bytes.size());
        for (int i = 0; i < bytes.size(); i++) {
            byte value = bytes.byteAt(i);
            switch (value) {
                case 7:
                    builder.append("\\a");
                    break;
                case 8:
                    builder.append("\\b");
                    break;
                case 9:
                    builder.append("\\t");
                    break;
                case 10:
                    builder.append("\\n");
                    break;
                case 11:
                    builder.append("\\v");
                    break;
                case 12:
                    builder.append("\\f");
                    break;
                case 13:
                    builder.append("\\r");
                    break;
                case 34:
                    builder.append("\\\"");
                    break;
                case 39:
                    builder.append("\\'");
                    break;
                case 92:
                    builder.append("\\\\");
                    break;
                default:
                    if (value >= 32 && value <= 126) {
                        builder.append((char) value);
                        break;
                    }
                    // octal escape
                    builder.append('\\');
                    // The byte is sign-extended to an int before shifting, but each digit keeps
                    // only 2 or 3 low bits, so negative bytes still give digits 0 to 7. For
                    // example 0xE2 (-30) gives digits 3, 4 and 2, so "\342", and byte 0 gives
                    // "\000".
                    builder.append((char) ((value >>> 6 & 3) + 48));
                    builder.append((char) ((value >>> 3 & 7) + 48));
                    builder.append((char) ((value & 7) + 48));
                    break;
            }
        }
        return builder.toString();
    }

    /**
     * Turns an HCI result into a RequestError, or null when nothing needs reporting. A null result
     * is RESPONSE_EMPTY. Any error text comes from the first service frame's errTxtOut, parsed as
     * HTML.
     */
    public static final RequestError toErrorCode(HCIResult result, HCIServiceError serviceError) {
        RequestError error = null;
        if (result == null) {
            error = new RequestError(RequestError.ErrorCode.RESPONSE_EMPTY, null);
        } else {
            List<HCIServiceResultFrame> svcResL = result.getSvcResL();
            Spanned errorText = null;
            if (svcResL != null) {
                HCIServiceResultFrame frame = svcResL.isEmpty() ? null : svcResL.get(0);
                if (frame != null) {
                    String errTxtOut = frame.getErrTxtOut();
                    if (errTxtOut != null) {
                        // FROM_HTML_MODE_LEGACY on API 24 and above matches what the one-argument
                        // fromHtml does on older releases.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            errorText = Html.fromHtml(errTxtOut, Html.FROM_HTML_MODE_LEGACY);
                        } else {
                            errorText = Html.fromHtml(errTxtOut);
                        }
                    }
                }
            }
            HCICoreError coreError = result.getErr();
            RequestError.ErrorCode code = RequestError.ErrorCode.UNKNOWN;
            // An OK core error hands over to the service-level error. Any other core error, or
            // none, is decided here.
            if (coreError == null || coreError != HCICoreError.OK) {
                HCICoreError err = result.getErr();
                if (err != null) {
                    // Core error ordinals map one to one. Ordinal 2 keeps UNKNOWN, so it still
                    // yields an error. Ordinal 8, ordinals above 13 and a missing core error set
                    // code to null, and the method then returns null.
                    switch (err.ordinal()) {
                        case 0:
                            code = RequestError.ErrorCode.AUTHENTIFICTAION;
                            break;
                        case 1:
                            code = RequestError.ErrorCode.UPDATE_REQUIRED;
                            break;
                        case 2:
                            break;
                        case 3:
                            code = RequestError.ErrorCode.GRAPH;
                            break;
                        case 4:
                            code = RequestError.ErrorCode.HAMM;
                            break;
                        case 5:
                            code = RequestError.ErrorCode.HAMM_LOAD;
                            break;
                        case 6:
                            code = RequestError.ErrorCode.CGI_MEMORY;
                            break;
                        case 7:
                        case 13:
                            code = RequestError.ErrorCode.CGI_FAIL;
                            break;
                        case 9:
                            code = RequestError.ErrorCode.REQUEST_INVALID;
                            break;
                        case 10:
                            code = RequestError.ErrorCode.SUB_GRAPH;
                            break;
                        case 11:
                            code = RequestError.ErrorCode.CGI_VERSION;
                            break;
                        case 12:
                            code = RequestError.ErrorCode.VIEW;
                            break;
                        default:
                            code = null;
                            break;
                    }
                } else {
                    code = null;
                }
                if (code != null) {
                    // The error message here is the core error's enum name, together with the HTML
                    // error text when there is one.
                    error = new RequestError(code, result.getErr().name(), errorText);
                }
            } else {
                // Reached only when the core error is OK. A null service error gives code null and
                // therefore a null result.
                if (serviceError != null) {
                    // Maps service error ordinals. Several ordinals share REQUEST_INVALID or
                    // CGI_FAIL, and ordinal 68 means no error at all. Ordinals not listed and not
                    // starting with "H_" keep UNKNOWN, so they still produce an error.
                    switch (serviceError.ordinal()) {
                        case 0:
                        case 7:
                        case 9:
                        case 11:
                        case 55:
                        case 70:
                        case 73:
                            code = RequestError.ErrorCode.REQUEST_INVALID;
                            break;
                        case 51:
                            code = RequestError.ErrorCode.INVALID_CAPTCHA_TOKEN;
                            break;
                        case 65:
                            code = RequestError.ErrorCode.CGI_COMMUNICATION;
                            break;
                        case 12:
                        case 67:
                        case 72:
                        case 89:
                        case 91:
                            code = RequestError.ErrorCode.CGI_FAIL;
                            break;
                        case 62:
                            code = RequestError.ErrorCode.CGI_MEMORY;
                            break;
                        case 63:
                            code = RequestError.ErrorCode.REQUEST_UNSUPPORTED;
                            break;
                        case 68:
                            code = null;
                            break;
                        case 56:
                            code = RequestError.ErrorCode.LOCATIONS_TOO_CLOSE;
                            break;
                        case 57:
                            code = RequestError.ErrorCode.SOT_EARLY;
                            break;
                        case 58:
                            code = RequestError.ErrorCode.SOT_LATE;
                            break;
                        case 71:
                            code = RequestError.ErrorCode.PLANRT_TOO_OLD;
                            break;
                        case 85:
                            code = RequestError.ErrorCode.SOT_AFTER_ARRIVAL;
                            break;
                        case 86:
                            code = RequestError.ErrorCode.SOT_BEFORE_START;
                            break;
                        case 87:
                            code = RequestError.ErrorCode.SOT_TRAIN_CANCELLED;
                            break;
                        default: {
                            // server error codes named like H_... map directly
                            String name = serviceError.name();
                            if (name.startsWith("H_")) {
                                try {
                                    // valueOf throws IllegalArgumentException for a name that
                                    // ErrorCode lacks. That case becomes CGI_FAIL, so every "H_"
                                    // service error produces an error.
                                    code = RequestError.ErrorCode.valueOf(name);
                                } catch (Exception e) {
                                    code = RequestError.ErrorCode.CGI_FAIL;
                                }
                            }
                            break;
                        }
                    }
                } else {
                    code = null;
                }
                if (code != null) {
                    // The message is the service error's string form, which is never "null" here
                    // because the error is non-null on this path.
                    error = new RequestError(code, String.valueOf(serviceError), errorText);
                }
            }
        }
        return error;
    }

    /**
     * Gives the Maps polyline pattern for a stroke style. Ordinal 1 is a dot followed by a 10 px
     * gap, and ordinal 2 a 20 px dash followed by a 20 px gap. Any other ordinal gives null, which
     * the Maps API draws as a solid line.
     */
    public static final List<PatternItem> toStrokePattern(StrokeStyle strokeStyle) {
        int ordinal = strokeStyle.ordinal();
        return ordinal != 1
                ? ordinal != 2 ? null
                : Arrays.asList(new PatternItem[]{new Dash(20.0F), new Gap(20.0F)})
                : Arrays.asList(new PatternItem[]{new Dot(), new Gap(10.0F)});
    }

    /**
     * Server-side export runs through ExportTask only when EXPORT_USE_SERVER_TEXT is on (default
     * true), the HCI version is at least 1.27 and the connection has a reconstruction key.
     * Otherwise the document is rendered locally and shared straight away. A local failure shows a
     * toast instead of throwing.
     */
    public static void exportDocument(Context context, ExportDocument document) {
        Connection connection = document.connection;
        if (MainConfig.instance2.getBoolean("EXPORT_USE_SERVER_TEXT", true) && app.common.AppUtils.getHciVersionNumber() >= 1.27
                && connection.getReconstructionKey() != null) {
            new ExportTask(context).execute(new ExportDocument[]{document});
        } else {
            LocalExportRenderer renderer = new LocalExportRenderer(context);
            Context rendererContext = renderer.contextRef.get();
            // When contextRef yields null, nothing is rendered or shown.
            if (rendererContext != null) {
                try {
                    renderer.render(rendererContext, document);
                    document.share(rendererContext);
                } catch (Exception e) {
                    app.common.ViewUtilsKt.showToastOnUiThread(rendererContext, rendererContext.getString(de.talnolor.android.R.string.haf_export_failed), 0);
                }
            }
        }
    }

    /**
     * Describes only history entries whose data is a ConnectionRequest; other entries give null.
     * The text is formatted from the start name, target name, profile title and a yes/no word for
     * the favorite flag.
     */
    public static <T extends ConnectionRequestBase> String buildHistoryTitle(Context context, RequestEntry<T> historyItem) {
        if (!(historyItem.getData() instanceof ConnectionRequest)) {
            return null;
        }
        ConnectionRequest connectionRequest = (ConnectionRequest) historyItem.getData();
        String title = new ProfileTitleProvider(context, connectionRequest).getTitle();
        return context.getString(R.string.haf_descr_connectionrequest_history_item, connectionRequest.start.getName(),
                connectionRequest.target.getName(), title,
                context.getString(historyItem.isFavorite() ? de.talnolor.android.R.string.haf_yes : de.talnolor.android.R.string.haf_no));
    }

    /**
     * Returns false without any request when location is null, offline mode is on, or HCI is off.
     * cancellable must be an HttpRequester, because a TalnolorException is checked against its
     * cancel state.
     */
    public static boolean loadLocationInfo(Context context, Location location, LocationInfoType type, Cancellable cancellable,
            ConnectionCallback listener) {
        if (location != null && !HomeSettings.getInstance().isOfflineMode() && MainConfig.instance2.isHciEnabled()) {
            try {
                HciRequestBuilder requestBuilder = PushUtils.createResourceClient(context);
                // The request is built first for the wanted info type, then applyLocationResult
                // runs it and fills the location. Its boolean becomes the result.
                return applyLocationResult(context, buildLocationRequest(location, requestBuilder, type), location, type,
                        cancellable, listener, requestBuilder);
            } catch (Throwable th) {
                if (th instanceof TalnolorException && ((HttpRequester) cancellable).isCancelled()) {
                    return false;
                }
                // Any other failure is converted by AppUtils.toRequestError and sent to the
                // listener when there is one. The method still returns false.
                if (listener != null) {
                    PushUtils.notifyListener(listener, AppUtils.toRequestError(th));
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Replaces each "__KEY__" placeholder, where KEY is letters and digits in segments joined by
     * single underscores, with getConfigValue(KEY). For example "a/__GISHOST__/b" takes the
     * GISHOST value, or BASE_GISHOST's when GISHOST has none. Keys without a value are left in
     * place.
     */
    public static final String resolveUrlPlaceholders(String url) {
        Pattern pattern = Pattern.compile("__((?:[A-Za-z0-9]+_)*[A-Za-z0-9]+)__");
        if (url.length() < 0) {
            throw new IndexOutOfBoundsException("Start index out of bounds: 0, input length: " + url.length());
        }
        Matcher matcher = pattern.matcher(url);
        String result = url;
        // Matching runs over the original url while replacements go into result. A value that
        // itself contains a placeholder is therefore not resolved again, and replace swaps every
        // occurrence of a repeated placeholder at once.
        while (matcher.find()) {
            String key = matcher.group(1);
            String value;
            if (key != null) {
                value = getConfigValue(key);
            } else {
                value = null;
            }
            if (value != null) {
                result = result.replace(matcher.group(), value);
            }
        }
        return result;
    }

    /**
     * Maps the scoring type by ordinal. An ordinal outside 0 to 7 throws
     * NoWhenBranchMatchedException, and a null argument throws NullPointerException.
     */
    public static final TalnolorDataTypes.ConnectionSortType fromScoringType(HCIConnectionScoringType scoringType) {
        switch (scoringType.ordinal()) {
            case 0:
                return TalnolorDataTypes.ConnectionSortType.TIME_ARRIVAL;
            case 1:
                return TalnolorDataTypes.ConnectionSortType.COMFORT;
            case 2:
                return TalnolorDataTypes.ConnectionSortType.PRICE;
            case 3:
                return TalnolorDataTypes.ConnectionSortType.CO_2;
            case 4:
                return TalnolorDataTypes.ConnectionSortType.TIME_DEPARTURE;
            case 5:
                return TalnolorDataTypes.ConnectionSortType.TIME_AUTO;
            case 6:
                return TalnolorDataTypes.ConnectionSortType.DURATION;
            case 7:
                return TalnolorDataTypes.ConnectionSortType.USEABLE_TIME;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * A cancelled request gives null before any work. With HCI enabled, a network connection and
     * offline mode off, the online search runs without a listener. When offline search is disabled
     * too, the result is an empty vector.
     */
    public static Vector<Location> findLocations(Context context, Cancellable cancellable, LocationSearchRequest... requests) {
        HttpRequester networkRequest = (HttpRequester) cancellable;
        if (networkRequest.isCancelled()) {
            return null;
        }
        if (MainConfig.instance2.isHciEnabled() && app.common.AppUtils.isNetworkConnected(context) && !HomeSettings.getInstance().isOfflineMode()) {
            return searchLocations(context, networkRequest, null, requests);
        }
        if (MainConfig.instance2.isOfflineSearchEnabled()) {
            Vector<Location> locations = new Vector<>();
            // With no requests the empty vector is returned. Only the first request is looked at.
            if (requests.length > 0) {
                LocationSearchRequest request = requests[0];
                Location location = request.location;
                int ordinal = request.type.ordinal();
                // The type ordinal picks a search mask: ordinal 1 gives 2, ordinal 2 gives 7, and
                // any other gives 1.
                int typeMask = ordinal != 1 ? ordinal != 2 ? 1 : 7 : 2;
                // A bounding-box request without a location uses the box's centre, averaging the
                // E6 corner values. Longitudes 13000000 and 13400000 give 13200000.
                if (location == null && request.boundingBox) {
                    int longitude = (request.secondCorner.getLongitudeE6() + request.firstCorner.getLongitudeE6()) / 2;
                    int latitude = (request.secondCorner.getLatitudeE6() + request.firstCorner.getLatitudeE6()) / 2;
                    location = new Location("centerofboundingbox", longitude, latitude);
                }
                if (request.mode == 0 && !request.boundingBox) {
                    OfflineLocationSearch.findByType(location, typeMask, true, -1, new KernelContext(context));
                    throw null;
                }
                OfflineLocationSearch.find(location, new KernelContext(context));
                throw null;
            }
            return locations;
        }
        return new Vector<>();
    }

    /**
     * Writes the value as a plain decimal string, for example -5 as "-5", in any of the three
     * placeholder syntaxes.
     */
    public static final String replaceIntPlaceholder(String url, String placeholder, int value) {
        return replacePlaceholder(url, placeholder, String.valueOf(value));
    }

    /**
     * Builds SOT information from the location mode of the HCI context. Either argument being null
     * gives null. Stop names come from common.getLocL at the context's indices, so a null or
     * out-of-range index gives a null name rather than an error.
     */
    public static final VehicleInfo toSotInfo(HCICommon common, HCISOTContext context) {
        HciSotInfo sotInfo = null;
        if (context != null && common != null) {
            HCISOTMode locMode = context.getLocMode();
            TalnolorDataTypes.SotMode mode = TalnolorDataTypes.SotMode.UNKNOWN;
            String trainName = null;
            String previousStopName = null;
            String currentStopName = null;
            String nextStopName = null;
            String changeTargetName = null;
            // Location mode ordinals 0, 2, 4 and 16 each fill their own names. Any other ordinal,
            // or no mode at all, gives UNKNOWN with every name null.
            if (locMode != null) {
                int ordinal = locMode.ordinal();
                if (ordinal == 0) {
                    mode = TalnolorDataTypes.SotMode.AT_CHANGE_STOP;
                    HCILocation location = getOrNull(common.getLocL(), context.getCnLocX());
                    currentStopName = location != null ? location.getName() : null;
                    HCILocation target = getOrNull(common.getLocL(), context.getCtLocX());
                    changeTargetName = target != null ? target.getName() : null;
                } else if (ordinal == 2) {
                    mode = TalnolorDataTypes.SotMode.AT_DESTINATION;
                    HCILocation location = getOrNull(common.getLocL(), context.getCnLocX());
                    currentStopName = location != null ? location.getName() : null;
                } else if (ordinal == 4) {
                    mode = TalnolorDataTypes.SotMode.AT_PASSED_STOP;
                    trainName = context.getTName();
                    HCILocation location = getOrNull(common.getLocL(), context.getCnLocX());
                    currentStopName = location != null ? location.getName() : null;
                } else if (ordinal == 16) {
                    // Inside the train, the CnLocX index names the next stop, while in the other
                    // modes it names the current stop.
                    mode = TalnolorDataTypes.SotMode.IN_TRAIN;
                    trainName = context.getTName();
                    HCILocation previous = getOrNull(common.getLocL(), context.getPLocX());
                    previousStopName = previous != null ? previous.getName() : null;
                    HCILocation next = getOrNull(common.getLocL(), context.getCnLocX());
                    nextStopName = next != null ? next.getName() : null;
                }
            }
            sotInfo = new HciSotInfo(mode, trainName, previousStopName, currentStopName, nextStopName, changeTargetName);
        }
        return sotInfo;
    }

    /**
     * Turns 168 hourly flags (index day * 24 + hour) into seven '0'/'1' characters. A day counts
     * as open when all 24 hours are set, or when the first opening found from its midnight,
     * searching round the week, falls on that same day. Open 8 to 18 on day 0 gives the transition
     * at index 8, and 8 / 24 is 0, so '1'. A day open only from midnight, carried over from the
     * day before, gets '0' because it has no opening of its own.
     */
    public static String toWeekdayMask(boolean[] hours) {
        StringBuffer buffer = new StringBuffer();
        for (int day = 0; day < 7; day++) {
            boolean allDay = true;
            for (int hour = 0; hour < 24; hour++) {
                if (!hours[day * 24 + hour]) {
                    allDay = false;
                }
            }
            if (allDay) {
                buffer.append('1');
            } else if (findTransition(true, hours, day * 24) / 24 == day) {
                buffer.append('1');
            } else {
                buffer.append('0');
            }
        }
        return buffer.toString();
    }

    /**
     * Accepts three placeholder syntaxes, "$(name)", "%(name)" and "{name}", and replaces every
     * occurrence of each.
     */
    public static final String replacePlaceholder(String url, String placeholder, String replacement) {
        return url.replace("$(" + placeholder + ")", replacement)
                .replace("%(" + placeholder + ")", replacement)
                .replace("{" + placeholder + "}", replacement);
    }

    @Deprecated
    public static int[] getJourneyIndexRange(Connection connection) {
        // Both indices exist together or not at all, because both look for the same kind of
        // section, ExtendedSection. A connection without a journey gives null.
        int first = getFirstJourneyIndex(connection);
        int last = getLastJourneyIndex(connection);
        if (first != -1 && last != -1) {
            return new int[]{first, last};
        }
        return null;
    }

    /**
     * Uses Gson's built-in JsonElement adapter, so JsonNull and nested trees are written in the
     * usual Gson form.
     */
    public static void writeJsonElement(JsonElement element, JsonWriter writer) throws IOException {
        TypeAdapters.JSON_ELEMENT.write(writer, element);
    }

    /**
     * Replaces x, then y, then z in any placeholder syntax. "t/{z}/{x}/{y}" with 3, 4 and 5
     * becomes "t/5/3/4".
     */
    public static final String replaceTilePlaceholders(String url, int x, int y, int z) {
        return replaceIntPlaceholder(replaceIntPlaceholder(replaceIntPlaceholder(url, "x", x), "y", y), "z", z);
    }

    /**
     * Finds the first board entry on a later day, or on the same day with a planned departure at
     * or after the given time (HHMM). Entries at 1410 and 1435 on that day with time 1430 give 1.
     * A null board, or no such entry, gives 0.
     */
    public static int findEntryIndex(StationBoard result, TalnolorDateTime date) {
        if (result == null) {
            return 0;
        }
        int day = date.daysSince1980();
        int time = date.getHourMinute();
        for (int i = 0; i < result.size(); i++) {
            AttributedPart entry = result.get(i);
            int entryDay = entry.getRoute().daysSince1980();
            if (entryDay > day || entryDay == day && entry.getStop().getDepartureTime() >= time) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Writes JSON to a file in the app's private files directory. Mode 0 is MODE_PRIVATE, so the
     * file is replaced. A null value is written as JSON null, and the writer is closed by
     * try-with-resources even when serialising fails.
     */
    public static <T> void writeJsonFile(Context context, T value, String fileName) {
        try (OutputStreamWriter writer = new OutputStreamWriter(context.getApplicationContext().openFileOutput(fileName, 0))) {
            Gson gson = new Gson();
            if (value != null) {
                gson.toJson(value, value.getClass(), writer);
            } else {
                gson.toJson(JsonNull.INSTANCE, writer);
            }
        } catch (IOException | JsonIOException e) {
            // writing the cache file is best effort
        }
    }

    /**
     * Takes the retina url when asked and resolves its "__KEY__" placeholders. A layer without
     * that url gives the empty string, never null.
     */
    public static final String fetchTileUrl(HaitiLayer layer, boolean retina) {
        String url;
        if (retina) {
            url = layer.getRetinaUrl();
        } else {
            url = layer.getUrl();
        }
        if (url != null) {
            String resolved = resolveUrlPlaceholders(url);
            if (resolved != null) {
                return resolved;
            }
        }
        return "";
    }

    /**
     * Returns the name of the last product group whose bitfield contains every product class bit
     * of the entry, provided the entry's icon has text. For example, class 0b0100 against groups
     * 0b0110 and 0b1100 gives the second group's name. An entry with class 0 matches every group,
     * so the last group wins.
     */
    public static String getProductGroupName(Context context, Location location, AttributedPart entry) {
        ProductGroupHelper helper = new ProductGroupHelper(context, R.array.haf_prodgroups_default, location);
        String name = "";
        for (int i = 0; i < helper.selectedIndices.length; i++) {
            if ((entry.getProductClass() & helper.bitfieldAt(i)) == entry.getProductClass() && entry.getIcon().getText() != null
                    && entry.getIcon().getText().length() > 0) {
                name = helper.nameAt(i);
            }
        }
        return name;
    }

    /**
     * The spoken product of a board entry: its product group at the location, then its line
     * name ("Bus Bus 42" is avoided by leaving out a group the name already starts with).
     */
    public static String getProductDescription(Context context, Location location, AttributedPart entry) {
        String group = getProductGroupName(context, location, entry);
        String name = entry.getName() != null ? entry.getName().trim() : "";
        // Group "Tram" with name "12" gives "Tram 12". An empty group gives the name, which may be
        // "", and an empty name gives the group.
        if (group.length() == 0 || name.startsWith(group)) {
            return name;
        }
        return name.length() == 0 ? group : group + " " + name;
    }

    /**
     * The spoken time of a board entry at its stop: the planned departure (or arrival) time and,
     * when the realtime differs, the realtime too.
     */
    public static String getTimeDescription(Context context, AttributedPart entry, boolean departure) {
        Stopover stop = entry.getStop();
        // For arrivals, the planned value comes from getArrivalDelay and the realtime value from
        // getArrivalTime. getStopTimeMinutes treats these two getters the same way. A negative
        // realtime means there is none, and only the planned time is shown.
        int planned = departure ? stop.getDepartureTime() : stop.getArrivalDelay();
        int realtime = departure ? stop.getRealtimeDepartureTime() : stop.getArrivalTime();
        String text = AppUtils.formatStopTime(context, planned, false);
        if (realtime >= 0 && realtime != planned) {
            text = text + " (" + AppUtils.formatStopTime(context, realtime, false) + ")";
        }
        return text;
    }

    public static void exportConnectionCalendar(Context context, Connection connection) {
        exportDocument(context, new CalendarExportDocument(connection));
    }

    /**
     * Counts the stops of a journey after its first one. Any section for which isLast() is false
     * gives 0. scheduledOnly keeps stops with a departure or arrival value above 0. futureOnly
     * drops stops whose arrival-first time on the given day is not later than now.
     */
    public static int countFilteredSections(ExtendedSection section, boolean scheduledOnly, boolean futureOnly, int day) {
        if (!section.isLast()) {
            return 0;
        }
        TalnolorDateTime now = new TalnolorDateTime();
        int count = 0;
        for (int i = 1; i < section.getNumberOfStops(); i++) {
            Stopover stop = section.getStop(i);
            if (!scheduledOnly || stop.getDepartureTime() > 0 || stop.getArrivalDelay() > 0) {
                if (futureOnly) {
                    TalnolorDateTime stopTime = new TalnolorDateTime(day, getStopTimeMinutes(stop, false));
                    if (now.getMinutes() >= stopTime.getMinutes()) {
                        continue;
                    }
                }
                count++;
            }
        }
        return count;
    }

    public static void exportConnectionText(Context context, Connection connection) {
        exportDocument(context, new TextExportDocument(connection));
    }

    /**
     * Returns the first of four stop times that is not -1. For departures the order is realtime
     * departure, departure, arrival time, arrival delay; for arrivals it is arrival time, arrival
     * delay, realtime departure, departure. For example, an arrival with getArrivalTime -1 and
     * getArrivalDelay 1205 gives 1205. When all four are -1, -1 is returned.
     */
    public static int getStopTimeMinutes(Stopover stop, boolean departure) {
        int time;
        if (departure) {
            time = stop.getRealtimeDepartureTime();
        } else {
            time = stop.getArrivalTime();
        }
        if (time == -1) {
            if (departure) {
                time = stop.getDepartureTime();
            } else {
                time = stop.getArrivalDelay();
            }
        }
        if (time == -1) {
            if (departure) {
                time = stop.getArrivalTime();
            } else {
                time = stop.getRealtimeDepartureTime();
            }
        }
        return time == -1 ? departure ? stop.getArrivalDelay() : stop.getDepartureTime() : time;
    }

    public static void exportConnectionImage(Context context, Connection connection) {
        exportDocument(context, new ImageExportDocument(connection));
    }

    /**
     * Opens the profile "map_preferences_<key>_<suffix>", which must be a SharedPrefsStorage. A
     * stored configVersion that isCurrent rejects clears the whole profile. The current version is
     * then written, so the next call keeps the data. A first use has no stored version and is not
     * reset.
     */
    public static Storage getMapPreferences(MapConfiguration config, String suffix) {
        Storage storage = AppUtils.getProfileByName(String.format("map_preferences_%s_%s", config.getKey(), suffix));
        SharedPrefsStorage prefsStorage = (SharedPrefsStorage) storage;
        String version = prefsStorage.getString("configVersion");
        if (version != null && !config.isConfigVersionCurrent(version)) {
            prefsStorage.reset();
        }
        prefsStorage.putString("configVersion", config.getConfigVersion());
        return storage;
    }

    /**
     * Gathers debug info from the SharedPreferences files under dataDir/shared_prefs whose names
     * start with "haf_debug_runtime_info_". Each file becomes one group named by the rest of its
     * name. The group's children are key/value items, with null values shown as "null". Without
     * that directory the root has no children.
     */
    public static final TreeAdapter.TreeNode collectRuntimeInfo(Context context) {
        File directory = null;
        TreeAdapter.TreeNode treeNode = new TreeAdapter.TreeNode(0, null);
        String dataDir = context.getApplicationInfo().dataDir;
        File prefsDir = new File(dataDir, "shared_prefs");
        if (prefsDir.exists() && prefsDir.isDirectory()) {
            directory = prefsDir;
        }
        if (directory != null) {
            String[] fileNames = directory.list();
            if (fileNames != null) {
                ArrayList<String> infoFiles = new ArrayList<>();
                for (String fileName : fileNames) {
                    if (fileName.startsWith("haf_debug_runtime_info_")) {
                        infoFiles.add(fileName);
                    }
                }
                for (String prefsName : infoFiles) {
                    // ".xml" is removed first because getSharedPreferences takes the name without
                    // the extension. The 23 characters removed next are exactly the prefix
                    // "haf_debug_runtime_info_".
                    if (prefsName.endsWith(".xml")) {
                        prefsName = prefsName.substring(0, prefsName.length() - ".xml".length());
                    }
                    String groupName;
                    if (prefsName.startsWith("haf_debug_runtime_info_")) {
                        groupName = prefsName.substring(23);
                    } else {
                        groupName = prefsName;
                    }
                    TreeAdapter.TreeNode infoGroupItem = new InfoGroupItem(groupName);
                    SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                    Map<String, ?> all = sharedPreferences.getAll();
                    for (Map.Entry<String, ?> entry : all.entrySet()) {
                        String key = entry.getKey();
                        Object value = entry.getValue();
                        String text = value != null ? value.toString() : null;
                        if (text == null) {
                            text = "null";
                        }
                        // Passing the current child count as the index appends each item at the
                        // end, in the map's iteration order.
                        infoGroupItem.addChild(new InfoItem(key, text), infoGroupItem.getChildren().size());
                    }
                    treeNode.addChild(infoGroupItem, treeNode.getChildren().size());
                }
            }
        }
        return treeNode;
    }

    /**
     * An absent key or JSON null gives null. Any other value must be a JSON primitive, or Gson's
     * getAsJsonPrimitive throws ClassCastException. A number is returned as its text.
     */
    public static String getJsonString(JsonObject json, String key) {
        JsonElement element = json.get(key);
        return element != null && !(element instanceof JsonNull) ? json.getAsJsonPrimitive(key).getAsString() : null;
    }

    /**
     * Formats each group with InfoGroupFormatter and puts a newline before every group except the
     * first, so there is no trailing newline. No info files give "".
     */
    public static final String formatRuntimeInfo(Context context) {
        List<TreeAdapter.TreeNode> list = collectRuntimeInfo(context).getChildren();
        StringBuilder builder = new StringBuilder();
        int count = 0;
        for (TreeAdapter.TreeNode node : list) {
            if (++count > 1) {
                builder.append("\n");
            }
            builder.append(InfoGroupFormatter.instance.invoke(node));
        }
        return builder.toString();
    }

    /**
     * Absent or JSON null gives null. Otherwise the value must be a JSON object, and it is parsed
     * with the connection JSON's Gson.
     */
    public static Attribute getJsonAttributes(JsonObject json, String key) {
        JsonElement element = json.get(key);
        return element != null && !(element instanceof JsonNull)
                ? ConnectionJson.getGson().fromJson(json.getAsJsonObject(key), Attribute.class) : null;
    }

    /**
     * Out-of-range indices, null arguments and null elements all end in AssertionError, because
     * getOrNull gives null for every one of them.
     */
    public static final <T> T getOrThrow(List<? extends T> list, Integer index) {
        T item = getOrNull(list, index);
        if (item == null) {
            throw new AssertionError("list item must not be null");
        }
        return item;
    }

    /**
     * Only an absent key gives null here. The value must be a JSON object, which getOptLineInfo
     * does not require.
     */
    public static LineInfo getJsonStyle(JsonObject json, String key) {
        if (json.get(key) != null) {
            return ConnectionJson.getGson().fromJson(json.getAsJsonObject(key), LineInfo.class);
        }
        return null;
    }

    /**
     * An absent key gives false. A present value must be a JSON primitive that Gson can read as a
     * boolean.
     */
    public static boolean getJsonBoolean(JsonObject json, String key) {
        return json.get(key) != null && json.getAsJsonPrimitive(key).getAsBoolean();
    }

    /**
     * Only ErrorCode ordinals 9, 11 and 13 have a message here. Any other code, or none, gives "",
     * so the caller needs its own fallback.
     */
    public static final String getErrorMessage(Context context, RequestError errorCode) {
        RequestError.ErrorCode code = errorCode.errorCode;
        if (code != null) {
            int ordinal = code.ordinal();
            if (ordinal == 9) {
                return context.getString(R.string.haf_network_download_failed_message);
            }
            if (ordinal == 11) {
                return context.getString(R.string.haf_network_localstorage_failed_message);
            }
            if (ordinal == 13) {
                return context.getString(R.string.haf_network_server_error_message);
            }
        }
        return "";
    }

    /**
     * A null colour gives 0, which is fully transparent. Each component goes to Color.argb as-is,
     * so it should lie between 0 and 255.
     */
    public static final int toArgb(HCIColor color) {
        int argb;
        if (color != null) {
            argb = Color.argb(color.getA(), color.getR(), color.getG(), color.getB());
        } else {
            argb = 0;
        }
        return argb;
    }

    public static TileCacheDuration getTileCacheDuration() {
        // The configured value must match a TileCacheDuration's value exactly, with YEAR's value
        // as the default. Any other number throws IllegalArgumentException with that number as the
        // message.
        long value = MainConfig.instance2.getLong("TILES_MAX_FILE_CACHE", TileCacheDuration.YEAR.value);
        TileCacheDuration duration = TileCacheDuration.BY_VALUE.get(value);
        if (duration == null) {
            throw new IllegalArgumentException("" + value);
        }
        return duration;
    }

    /**
     * Looks a key up in UrlOverrides first, then in MainConfig's preferences. If neither has it,
     * GISHOST falls back to BASE_GISHOST and HAITI to BASE_HAITI. The recursion stops after one
     * step because the BASE_ keys have no fallback of their own, and every other key gives null.
     */
    public static final String getConfigValue(String key) {
        String value = UrlOverrides.getInstance().values.get(key);
        if (value == null) {
            value = MainConfig.instance2.preferences.getString(key, null);
        }
        if (value != null) {
            return value;
        }
        String fallbackKey;
        switch (key) {
            case "GISHOST":
                fallbackKey = "BASE_GISHOST";
                break;
            case "HAITI":
                fallbackKey = "BASE_HAITI";
                break;
            default:
                fallbackKey = null;
                break;
        }
        return fallbackKey != null ? getConfigValue(fallbackKey) : null;
    }

    /**
     * Uses the external cache when it exists and storage is mounted or not removable, and the
     * internal cache otherwise. The "tiles" subdirectory is only named here; it is not created.
     */
    public static File getTileCacheDir(Context context) {
        File cacheDir = context.getExternalCacheDir() != null && ("mounted".equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) ? context.getExternalCacheDir() : context.getCacheDir();
        return new File(cacheDir + File.separator + "tiles");
    }

    /**
     * Combines the connection's date with the departure time from getStopTimeMinutes, realtime
     * first.
     */
    public static TalnolorDateTime getDepartureTime(Connection connection) {
        int time = getStopTimeMinutes(connection.getDepartureStop(), true);
        return TalnolorDateTime.ofHourMinute(connection.getDate().daysSince1980(), time);
    }

    /**
     * The day is always the connection's date, and the time comes from getStopTimeMinutes in
     * arrival-first order. Any further day offset has to be part of that time value.
     */
    public static TalnolorDateTime getArrivalDate(Connection connection) {
        int time = getStopTimeMinutes(connection.getArrivalStop(), false);
        return TalnolorDateTime.ofHourMinute(connection.getDate().daysSince1980(), time);
    }

    /**
     * Both values are read as [d]HHMM through toMinutes. 1030 and 945 give 630 - 585 = 45. A
     * negative input gives the Integer.MIN_VALUE marker instead of a difference.
     */
    public static int minutesBetween(int first, int second) {
        if (first >= 0 && second >= 0) {
            return toMinutes(first) - toMinutes(second);
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Builds a key for a connection from its journey sections only. Each journey adds its
     * departure minutes (HHMM to minutes plus day * 1440). The 16-bit halves are swapped and the
     * arrival minutes added, then the bytes inside each half are swapped, the two station numbers
     * are added and, unless NOTRAINNAME is given, the weighted name characters. The low 32 bits
     * become 8 uppercase hex digits followed by "_3".
     */
    public static String computeChecksum(Connection connection, TalnolorDataTypes.ConnectionChecksumType type) {
        long checksum = 0L;
        for (int i = 0; i < connection.getSectionCount(); i++) {
            Leg section = connection.getSection(i);
            if (section instanceof ExtendedSection) {
                int day = connection.getDate().daysSince1980();
                // ANYDAY sets day to 0, so the same trip on another date gives the same key.
                if (type == TalnolorDataTypes.ConnectionChecksumType.ANYDAY) {
                    day = 0;
                }
                int departure = section.getDepartureStop().getDepartureTime();
                int departureMinutes = departure % 100 + departure / 100 * 60;
                int dayMinutes = day * 1440;
                long value = checksum + (departureMinutes + dayMinutes);
                int arrival = section.getArrivalStop().getArrivalDelay();
                int arrivalHours = arrival / 100 * 60;
                // swap the 16 bit halves, then the bytes inside them
                long swapped = ((0xffff0000L & value) >> 16) + ((value & 0xffffL) << 16) + (arrival % 100 + arrivalHours + dayMinutes);
                // For example, with ANYDAY, departure 0830 (510 = 0x1FE), arrival 0915 (555 =
                // 0x22B) and a start of 0: swapped is 0x01FE022B. The bytes become 0xFE012B02,
                // which with station numbers 0 and a name of spaces only gives "FE012B02_3".
                checksum = ((0xff000000L & swapped) >> 8) + ((0xff0000L & swapped) << 8) + ((0xff00L & swapped) >> 8)
                        + ((swapped & 0xffL) << 8) + section.getDepartureStop().getLocation().getStationNumber()
                        + section.getArrivalStop().getLocation().getStationNumber();
                if (type != TalnolorDataTypes.ConnectionChecksumType.NOTRAINNAME) {
                    String name = section.getName();
                    int weight = 1;
                    // Spaces are skipped and do not use up a weight, so "IC 5" adds 'I' * 1 + 'C'
                    // * 2 + '5' * 3 = 73 + 134 + 159 = 366.
                    for (int j = 0; j < name.length(); j++) {
                        if (name.charAt(j) != ' ') {
                            checksum += (long) (name.charAt(j) * weight);
                            weight++;
                        }
                    }
                }
            }
        }
        String hex = Integer.toHexString((int) (0xffffffffL & checksum));
        // "00000000" left-pads the hex text to 8 digits, so 0x2B becomes "0000002B".
        return ("00000000".substring(0, 8 - hex.length()) + hex).toUpperCase(Locale.ROOT) + "_3";
    }

    /**
     * Reads a [d]HHMM time: digits above the fourth count whole days. 10230 is day 1 at 02:30, so
     * (24 + 2) * 60 + 30 = 1590.
     */
    public static int toMinutes(int time) {
        int dayHours = time / 100;
        int minutes = time % 100;
        int hours = dayHours % 100;
        return (dayHours / 100 * 24 + hours) * 60 + minutes;
    }

    /**
     * Returns the first connection on a later day, or on the same day whose later departure
     * (realtime or planned) is at or after the given time. Using the larger value keeps a delayed
     * connection in view until its real departure. No match gives 0.
     */
    public static int findConnectionIndex(ConnectionResult result, TalnolorDateTime date) {
        if (result == null) {
            return 0;
        }
        int day = date.daysSince1980();
        int time = date.getHourMinute();
        for (int i = 0; i < result.getCount(); i++) {
            Connection connection = result.getConnection(i);
            int connectionDay = connection.getDate().daysSince1980();
            if (connectionDay > day) {
                return i;
            }
            if (connectionDay >= day && Math.max(connection.getDepartureStop().getRealtimeDepartureTime(),
                    connection.getDepartureStop().getDepartureTime()) >= time) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Reports whether the result covers the day of date. Departure searches compare each
     * connection's date, and arrival searches its arrival date. When no listed connection matches,
     * the result's first and last connections decide. A null date or result counts as covered.
     */
    public static boolean containsDay(TalnolorDateTime date, ConnectionResult result) {
        boolean contains = true;
        if (date != null && result != null) {
            int day = date.daysSince1980();
            boolean departure = result.request.departure;
            for (int i = 0; i < result.getCount(); i++) {
                Connection connection = result.getConnection(i);
                if (connection != null) {
                    if (departure && connection.getDate() != null) {
                        if (connection.getDate().daysSince1980() == day) {
                            return true;
                        }
                    } else if (getArrivalDate(connection).daysSince1980() == day) {
                        return true;
                    }
                }
            }
            // For departure searches, the day counts as covered when either the first or the last
            // connection is on it, and as not covered otherwise.
            if (departure) {
                return (result.firstConnection == null || result.firstConnection.getDate().daysSince1980() != day)
                        && (result.lastConnection == null || result.lastConnection.getDate().daysSince1980() != day)
                        ? false : contains;
            }
            if ((result.firstConnection == null || getArrivalDate(result.firstConnection).daysSince1980() != day)
                    && (result.lastConnection == null || getArrivalDate(result.lastConnection).daysSince1980() != day)) {
                contains = false;
            }
        }
        return contains;
    }

    /**
     * Starts the HCI layer afresh after the offline core was loaded: the connection options, which
     * depend on the HCI version, are read again on their next use.
     */
    public static void initHci() {
        PushUtils.connectionOptions = null;
    }

    /**
     * Reads the cached client info from the profile "serversideclientinfo". The cached value is
     * used only when its app version code and language both match the current ones. A stale or
     * unreadable entry is removed, so it is parsed once at most. Without a usable entry the result
     * is OK with no message or url.
     */
    public static VersionInfo loadClientInfo(Context context) {
        ClientSettings clientSettings = null;
        VersionInfo versionInfo = new VersionInfo(VersionInfo.VersionState.OK, null, null);
        Storage storage = AppUtils.getProfileByName("serversideclientinfo");
        int versionCode = app.common.AppUtils.getVersionCode();
        String language = context.getString(R.string.haf_config_language_key2);
        SharedPrefsStorage prefsStorage = (SharedPrefsStorage) storage;
        String json = prefsStorage.prefs.getString("serversideclientinfokey", null);
        if (json != null) {
            try {
                Object parsed = new Gson().fromJson(json, (Type) ClientSettings.class);
                clientSettings = Primitives.wrap(ClientSettings.class).cast(parsed);
            } catch (Exception e) {
                // unreadable cache entries are dropped below
            }
            // A parse failure leaves clientSettings null, so this branch is skipped and the entry
            // is dropped.
            if (clientSettings != null && versionCode == clientSettings.appVersion && language.equals(clientSettings.language)) {
                versionInfo = clientSettings.clientInfo;
            } else if (prefsStorage.prefs.contains("serversideclientinfokey")) {
                prefsStorage.prefs.edit().remove("serversideclientinfokey").apply();
            }
        }
        return versionInfo;
    }

    /**
     * Checks the same three syntaxes that replacePlaceholder replaces: "$(name)", "%(name)" and
     * "{name}".
     */
    public static final boolean hasPlaceholder(String url, String placeholder) {
        return url.contains("$(" + placeholder + ")") || url.contains("%(" + placeholder + ")")
                || url.contains("{" + placeholder + "}");
    }

    /**
     * Client info code ordinal 1 gives DENIED and 2 gives ANNOTATED; 0, other ordinals and a
     * missing code keep OK. Message and url are taken from cInfo whenever it exists, even when the
     * state is OK.
     */
    public static final VersionInfo toClientInfo(HCIResult result) {
        VersionInfo.VersionState state = VersionInfo.VersionState.OK;
        if (result != null) {
            HCIClientInfo cInfo = result.getCInfo();
            if (cInfo != null) {
                HCIClientInfoCode code = cInfo.getCode();
                if (code != null) {
                    int ordinal = code.ordinal();
                    if (ordinal != 0) {
                        if (ordinal != 1) {
                            if (ordinal == 2) {
                                state = VersionInfo.VersionState.ANNOTATED;
                            }
                        } else {
                            state = VersionInfo.VersionState.DENIED;
                        }
                    }
                }
                return new VersionInfo(state, cInfo.getMsg(), cInfo.getUrl());
            }
        }
        return new VersionInfo(state, null, null);
    }

    /**
     * A density of 2 corresponds to xhdpi, so xhdpi and denser screens count as high density.
     */
    public static final boolean isHighDensity(Context context) {
        Resources resources = context.getResources();
        return resources.getDisplayMetrics().density >= 2;
    }

    /**
     * New messages take precedence over existing ones for the notice. The news channel text leaves
     * out from and shows to as the channel's title.
     */
    public static String buildPushText(Context context, boolean newsChannel, int newMessages, int messages, String from,
            String to, String subtitle) {
        String notice = "";
        // With both counts 0 the notice stays empty, and the alert text is formatted without one.
        if (newMessages > 0) {
            notice = "" + context.getString(R.string.haf_descr_push_new_messages_available);
        } else if (messages > 0) {
            notice = "" + context.getString(R.string.haf_descr_push_messages_available);
        }
        if (!newsChannel) {
            return context.getString(R.string.haf_descr_push_connection_alert, from, to, subtitle, notice);
        }
        return context.getString(R.string.haf_descr_push_news_channel, to, subtitle, notice);
    }

    /**
     * True for a non-empty http(s) (or other network) URL, as a tile or map URL template has to
     * be before it is requested.
     */
    public static boolean isValidUrl(String url) {
        return url != null && !url.isEmpty() && android.webkit.URLUtil.isNetworkUrl(url);
    }

    /**
     * True when the url has a "scale" placeholder in any of the three syntaxes.
     */
    public static final boolean isScaleUrl(String url) {
        return hasPlaceholder(url, "scale");
    }

    /**
     * HCI coordinates carry longitude in x and latitude in y as E6 integers, which toHciCoord
     * writes back the same way.
     */
    public static final GeoPoint toGeoPoint(HCICoord coord) {
        int latitude = coord.getY();
        int longitude = coord.getX();
        return new GeoPoint(latitude, longitude);
    }

    /**
     * The difference in days between the section's departure-side stop time and date. Positive
     * values mean the section runs on a later day.
     */
    public static int getDayOffset(Connection connection, int sectionIndex, TalnolorDateTime date) {
        return AppUtils.getStopDateTime(connection, connection.getSection(sectionIndex), true).daysSince1980()
                - date.daysSince1980();
    }

    /**
     * Returns the position of the first element whose id equals the connection's id, or -1 if none
     * does. The connection's id must not be null, because equals is called on it.
     */
    public static int indexOfConnection(List<? extends Connection> list, Connection connection) {
        String id = connection.getId();
        int index = -1;
        for (int i = 0; index == -1 && i < list.size(); i++) {
            if (id.equals(list.get(i).getId())) {
                index = i;
            }
        }
        return index;
    }

    /**
     * The HCI box's lower-left corner becomes the first corner and its upper-right corner the
     * second.
     */
    public static final GeoRect toGeoRect(HCIGeoRect bb) {
        GeoPoint lowerLeft = toGeoPoint(bb.getLlCrd());
        GeoPoint upperRight = toGeoPoint(bb.getUrCrd());
        return new GeoRect(lowerLeft, upperRight);
    }

    public static int getFirstJourneyIndex(Connection connection) {
        for (int i = 0; i < connection.getSectionCount(); i++) {
            if (connection.getSection(i) instanceof ExtendedSection) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads "HH:MM" and keeps whole hours only: the minutes are added and then dropped by the
     * division, so "07:59" gives 7.
     */
    public static int parseHours(String time) {
        String[] parts = AppUtils.splitString(time, ":");
        return (Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1])) / 60;
    }

    /**
     * Converts a "x;hex,...,hex" hour mask of seven days into weekday mask and opening/closing hours.
     */
    public static String convertHourMask(String value) {
        // For example, seven masks of "F00" each give "1;1111111;08:00;12:00;08:00;12:00". Every
        // day opens at its hour 8, the first closing after index 8 is 12, and the next opening
        // after hour 12 of day 0 falls on day 1, so the first window is repeated.
        if (value == null) {
            return null;
        }
        // The text after the first ';' must hold at least seven comma-separated masks, or the day
        // loop below goes out of bounds.
        String[] days = AppUtils.splitString(AppUtils.splitString(value, ";")[1], ",");
        boolean[] hours = new boolean[168];
        int closeHour = 0;
        for (int day = 0; day < 7; day++) {
            String mask = days[day].trim();
            int offset = day * 24;
            // An empty mask means open all 24 hours.
            if (mask.length() == 0) {
                for (int hour = 0; hour < 24; hour++) {
                    hours[offset + hour] = true;
                }
            } else {
                for (int i = 0; i < mask.length(); i++) {
                    // Hex digits are read from the right and each gives four hours, lowest bit
                    // first. In "F00", the two '0' digits clear hours 0 to 7 and the 'F' sets
                    // hours 8 to 11. A seventh digit would reach hour 24 and is skipped by the
                    // bound check.
                    int digit = Integer.parseInt(String.valueOf(mask.charAt(mask.length() - 1 - i)), 16);
                    for (int bit = 0; bit < 4; bit++) {
                        int base = i * 4;
                        if (base + bit < 24) {
                            int flag = 1 << bit;
                            hours[base + offset + bit] = (digit & flag) == flag;
                        }
                    }
                }
            }
        }
        // The output depends on whether some day is open for all 24 hours.
        boolean hasFullDay = false;
        for (int day = 0; day < 7; day++) {
            boolean full = true;
            for (int hour = 0; hour < 24; hour++) {
                if (!hours[day * 24 + hour]) {
                    full = false;
                }
            }
            if (full) {
                hasFullDay = true;
                break;
            }
        }
        String result;
        if (hasFullDay) {
            String weekdays = toWeekdayMask(hours);
            result = "1;" + weekdays;
            boolean hasChange = false;
            // Looks for any day that mixes open and closed hours. If none does, only the weekday
            // mask is returned.
            outer:
            for (int day = 0; day < 7; day++) {
                int base = day * 24;
                boolean first = hours[base];
                for (int hour = 1; hour < 24; hour++) {
                    if (hours[base + hour] != first) {
                        hasChange = true;
                        break outer;
                    }
                }
            }
            if (hasChange) {
                // The opening hour is searched from the midnight of the first open day that
                // follows a closed day. The closing hour is searched from the midnight of the
                // first closed day that follows an open day. Both are week indices from 0 to 167
                // that formatHour reduces to a time.
                int openHour = 0;
                for (int i = 0; i < weekdays.length(); i++) {
                    if (weekdays.charAt(i % 7) == '0') {
                        int next = (i + 1) % 7;
                        if (weekdays.charAt(next) == '1') {
                            openHour = findTransition(true, hours, next * 24);
                            break;
                        }
                    }
                }
                for (int i = 0; i < weekdays.length(); i++) {
                    if (weekdays.charAt(i % 7) == '1') {
                        int next = (i + 1) % 7;
                        if (weekdays.charAt(next) == '0') {
                            closeHour = findTransition(false, hours, next * 24);
                            break;
                        }
                    }
                }
                int afterClose = closeHour + 1;
                // The string is "1;mask;open;c+1;c+1;c", where c is the first closed hour found.
                // Only hour % 24 is printed, so an index of 23 + 1 prints "00:00".
                return result + ";" + formatHour(openHour) + ";" + formatHour(afterClose) + ";" + formatHour(afterClose)
                        + ";" + formatHour(closeHour);
            }
            return result;
        }
        boolean anyOpen = false;
        for (boolean h : hours) {
            anyOpen |= h;
        }
        // Every hour closed gives "1;0000000". This check comes before findTransition, which would
        // never find an opening otherwise.
        if (!anyOpen) {
            return "1;0000000";
        }
        String weekdays = toWeekdayMask(hours);
        String prefix = "1;" + weekdays;
        // closingDay is the first open day followed by a closed one, or day 0 when there is none.
        int closingDay = 0;
        while (true) {
            if (closingDay >= weekdays.length()) {
                closingDay = 0;
                break;
            }
            if (weekdays.charAt(closingDay) == '1' && weekdays.charAt((closingDay + 1) % 7) == '0') {
                break;
            }
            closingDay++;
        }
        // openingDay is the day after the first closed day that is followed by an open one. It can
        // be 7 when day 6 is closed and day 0 open; findTransition then wraps 168 back to index 0.
        int i = 0;
        int openingDay;
        while (true) {
            if (i >= weekdays.length()) {
                openingDay = 0;
                break;
            }
            if (weekdays.charAt(i) == '0') {
                openingDay = i + 1;
                if (weekdays.charAt(openingDay % 7) == '1') {
                    break;
                }
            }
            i++;
        }
        // open is the first opening from openingDay's midnight and close the first closing after
        // it. Both are week indices, so close can be smaller than open when the window wraps past
        // the end of the week.
        int open = findTransition(true, hours, openingDay * 24);
        int close = findTransition(false, hours, open);
        String base = prefix + ";" + formatHour(open) + ";" + formatHour(close);
        // When the first window does not close on its opening day, the same window is written
        // twice. Otherwise a second window is searched from the closing hour on closingDay, and is
        // used only if it opens on that day.
        if (close / 24 != openingDay) {
            result = base + ";" + formatHour(open) + ";" + formatHour(close);
        } else {
            int secondOpen = findTransition(true, hours, closingDay * 24 + close % 24);
            if (secondOpen / 24 != closingDay) {
                result = base + ";" + formatHour(open) + ";" + formatHour(close);
            } else {
                int secondClose = findTransition(false, hours, secondOpen);
                result = base + ";" + formatHour(secondOpen) + ";" + formatHour(secondClose);
            }
        }
        return result;
    }

    /**
     * A null or empty list gives null. Otherwise the item of the first entry is returned.
     */
    public static String getFirstItem(IndexedList<String> list) {
        return list != null && list.size() > 0 ? list.get(0).getItem() : null;
    }

    /**
     * Only hourIndex % 24 counts, and the minutes are always 0, so the result has the form
     * "HH:00". Index 32 gives "08:00".
     */
    public static String formatHour(int hourIndex) {
        int totalMinutes = hourIndex % 24 * 60;
        int hours = totalMinutes / 60;
        int minutes = totalMinutes % 60;
        return new StringBuilder().append(hours < 10 ? "0" : "").append(hours).append(":").append(minutes >= 10 ? "" : "0")
                .append(minutes).toString();
    }

    /**
     * The animator runs from from to to over duration ms and starts immediately. ValueAnimator
     * needs a thread with a Looper, so this is normally called on the main thread.
     */
    public static final void animateMarker(MarkerLayer marker, float from, float to, long duration) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new MarkerAnimationListener(marker, duration));
        animator.start();
    }

    /**
     * A null box gives null. The minimum latitude and longitude form the first corner and the
     * maxima the second.
     */
    public static final GeoRect fromLatLong(BoundingBox boundingBox) {
        GeoRect geoRect;
        if (boundingBox != null) {
            int minLatitude = boundingBox.getMinLatitude();
            int minLongitude = boundingBox.getMinLongitude();
            int maxLatitude = boundingBox.getMaxLatitude();
            int maxLongitude = boundingBox.getMaxLongitude();
            GeoPoint min = new GeoPoint(minLatitude, minLongitude);
            GeoPoint max = new GeoPoint(maxLatitude, maxLongitude);
            geoRect = new GeoRect(min, max);
        } else {
            geoRect = null;
        }
        return geoRect;
    }

    /**
     * The arrival stop's getArrivalDelay value is read as the time on the connection's date. The
     * connection counts as past once the current minute reaches it.
     */
    public static boolean isPast(Connection connection) {
        TalnolorDateTime arrival = new TalnolorDateTime(connection.getDate().daysSince1980(),
                connection.getArrivalStop().getArrivalDelay());
        return new TalnolorDateTime().getMinutes() >= arrival.getMinutes();
    }

    /**
     * Starts from time 0 and sets the date fields only when the text is a number of at least five
     * digits. value / 10000 is the year, the next two digits the month and the last two the day,
     * and years below 100 get 2000 added. Null, short or non-numeric text keeps time 0, and a
     * parse failure is only logged.
     */
    public static final TalnolorDateTime parseHciDate(String date) {
        TalnolorDateTime result = new TalnolorDateTime();
        result.setMillis(0L);
        if (date != null) {
            try {
                int value = Integer.parseInt(date);
                if (value >= 10000) {
                    int dayOfMonth = value % 100;
                    int month = value % 10000 / 100;
                    int year = value / 10000;
                    int fullYear = year < 100 ? year + 2000 : year;
                    // The field numbers match java.util.Calendar's DAY_OF_MONTH (5), MONTH (2) and
                    // YEAR (1). MONTH counts from 0, hence the month - 1.
                    result.setField(5, dayOfMonth);
                    result.setField(2, month - 1);
                    result.setField(1, fullYear);
                }
            } catch (Exception e) {
                Log.i("HciUtils", e.getClass() + " on converting date '" + date + "'", e);
            }
        }
        return result;
    }

    /**
     * The station table is restricted only when the config asks for stations only and the board's
     * start location has a type other than 1.
     */
    public static boolean isStationRestricted(StationBoard result) {
        return MainConfig.instance2.isStationTableForStationsOnly() && 1 != result.getInfo().start.getType();
    }

    /**
     * Adds one RouteMessage per HCI message that resolves to a text source. A remark is tried
     * first, then an active HIM message, then a traffic message for TRAF messages. Messages
     * matching none of these are skipped. fIdx is shifted by indexOffset, and a missing fIdx gives
     * -1. Nothing is added when common or messages is null.
     */
    public static final void addHciMessages(List<RouteMessage> list, List<? extends HCIMessage> messages, HCICommon common,
            boolean highlighted, String referenceName, int indexOffset) {
        if (common != null && messages != null) {
            for (HCIMessage message : messages) {
                GenericMessage.Builder builder = new GenericMessage.Builder();
                Integer fIdx = message.getFIdx();
                int fromIndex = fIdx != null ? fIdx.intValue() + indexOffset : -1;
                Integer tIdx = message.getTIdx();
                if (tIdx != null) {
                    tIdx.intValue();
                }
                // "1" is only the default id. The HIM path replaces it with the HIM id, and a
                // traffic message with a tmid replaces it with that number.
                builder.setId("1");
                builder.setPriority(message.getPrio());
                builder.setColor(toArgb(message.getTxtC()));
                builder.setHighlighted(highlighted);
                // Fields without a setter are written on builder.instance directly. Each write is
                // preceded by the built check, so no field changes after build().
                if (builder.built) {
                    throw new IllegalStateException("instance already built");
                }
                builder.instance.fromIndex = fromIndex;
                builder.setReferenceName(referenceName);
                HCIMessageStyleType sty = message.getSty();
                TalnolorDataTypes.MessageStyleType style;
                if (sty == null) {
                    style = null;
                } else {
                    int ordinal = sty.ordinal();
                    // Style ordinal 0 is CRITICAL, 1 INFO and 2 ANNOUNCEMENT; other ordinals give
                    // UNKNOWN, and a null style stays null.
                    style = ordinal != 0
                            ? ordinal != 1
                            ? ordinal != 2 ? TalnolorDataTypes.MessageStyleType.UNKNOWN
                            : TalnolorDataTypes.MessageStyleType.ANNOUNCEMENT : TalnolorDataTypes.MessageStyleType.INFO
                            : TalnolorDataTypes.MessageStyleType.CRITICAL;
                }
                if (builder.built) {
                    throw new IllegalStateException("instance already built");
                }
                builder.instance.style = style;
                int sort = message.getSort();
                if (builder.built) {
                    throw new IllegalStateException("instance already built");
                }
                builder.instance.sort = sort;
                // Each tag's string form becomes one tag, so getTagL must not be null.
                for (HCIMessageTagType tag : message.getTagL()) {
                    builder.addTag(tag.toString());
                }
                HCIRemark remark = getOrNull(common.getRemL(), message.getRemX());
                RouteMessage result;
                if (remark != null) {
                    // The remark's priority replaces the message priority set earlier. A remark
                    // icon without a resource becomes "empty".
                    builder.setHeadline(remark.getTxtS());
                    builder.setLead(remark.getTxtN());
                    builder.setText(remark.getTxtL());
                    builder.setPriority(remark.getPrio());
                    HCIIcon icon = getOrNull(common.getIcoL(), remark.getIcoX());
                    String res;
                    if (icon == null || (res = icon.getRes()) == null) {
                        res = "empty";
                    }
                    builder.setIcon(res);
                    String jid = remark.getJid();
                    if (jid != null) {
                        HciTextRef reference = new HciTextRef(jid);
                        if (builder.built) {
                            throw new IllegalStateException("instance already built");
                        }
                        builder.instance.reference = reference;
                    }
                    result = builder.build();
                } else {
                    result = null;
                }
                // The same builder is reused, so id, colour, style, sort and tags set above carry
                // over into the HIM or traffic message.
                if (result == null) {
                    HCIHimMessage himMessage = getOrNull(common.getHimL(), message.getHimX());
                    if (himMessage != null && himMessage.getAct()) {
                        fillHimMessage(builder, himMessage, common);
                        result = builder.build();
                    } else {
                        result = null;
                    }
                }
                if (result == null) {
                    RouteMessage trafficResult = null;
                    if (message.getType() == HCIMessageType.TRAF) {
                        HCITrafficMessage trafficMessage = getOrNull(common.getTrffMsgL(), message.getTrfMsgX());
                        if (trafficMessage != null) {
                            Integer tmid = trafficMessage.getTmid();
                            if (tmid != null) {
                                builder.setId(String.valueOf(tmid.intValue()));
                            }
                            builder.setHeadline(trafficMessage.getName());
                            builder.setText(trafficMessage.getDesc());
                            HCIIcon icon = getOrNull(common.getIcoL(), trafficMessage.getIcoX());
                            String res = null;
                            if (icon != null) {
                                res = icon.getRes();
                            }
                            // Unlike the remark and HIM paths, a traffic message keeps a null icon
                            // when there is none.
                            builder.setIcon(res);
                            trafficResult = builder.build();
                        }
                    }
                    result = trafficResult;
                }
                if (result != null) {
                    list.add(result);
                }
            }
        }
    }

    /**
     * time has the form [d]HHMMSS, where digits above the sixth are days added as 24 hours each.
     * "1023015" gives 1 * 24 + 2 = 26 hours, 30 minutes and 15 seconds on date's day. Fields 11,
     * 12 and 13 match Calendar's HOUR_OF_DAY, MINUTE and SECOND. Any failure is logged, and time 0
     * is returned.
     */
    public static final TalnolorDateTime parseHciDateTime(String date, String time) {
        TalnolorDateTime result;
        try {
            int value = Integer.parseInt(time);
            int hours = value / 1000000 * 24 + value / 10000 % 100;
            int minutes = value / 100 % 100;
            int seconds = value % 100;
            result = parseHciDate(date);
            result.setField(11, hours);
            result.setField(12, minutes);
            result.setField(13, seconds);
        } catch (Exception e) {
            Log.i("HciUtils", e.getClass() + " on converting date '" + date + "', time '" + time + "'", e);
            result = new TalnolorDateTime();
            result.setMillis(0L);
        }
        return result;
    }

    /**
     * Reads one JSON value from the reader. A document with no value at all gives JsonNull. An end
     * of input after the first token, malformed JSON or a bad number gives JsonSyntaxException.
     * Any other IOException gives JsonIOException.
     */
    public static JsonElement readJsonElement(JsonReader reader) {
        boolean isEmpty = true;
        try {
            reader.peek();
            // isEmpty becomes false only after peek succeeds, so an EOFException thrown by peek
            // itself means the input was empty.
            isEmpty = false;
            return TypeAdapters.JSON_ELEMENT.read(reader);
        } catch (EOFException e) {
            if (!isEmpty) {
                throw new JsonSyntaxException(e);
            }
            return JsonNull.INSTANCE;
        } catch (MalformedJsonException e) {
            throw new JsonSyntaxException(e);
        } catch (IOException e) {
            throw new JsonIOException(e);
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
    }

    public static void addHciMessagesWithDefaults(List list, List list2, HCICommon common, boolean highlighted,
            String referenceName, int indexOffset, int mask, Object unused) {
        // Bit 0x10 of mask sets the index offset to 0. The five-argument overload passes 16, so
        // its messages keep their unshifted fIdx.
        addHciMessages(list, list2, common, highlighted, referenceName, (mask & 0x10) != 0 ? 0 : indexOffset);
    }

    /**
     * time has the form [d]HHMMSS and is returned as d * 2400 + HHMM, dropping the seconds.
     * "1023015" gives 2400 + 200 + 30 = 2630. Null, empty or non-numeric text gives -1.
     */
    public static final int parseHciTime(String time) {
        boolean isEmpty = time == null || time.length() == 0;
        int result = -1;
        if (!isEmpty) {
            try {
                int value = Integer.parseInt(time);
                result = value / 1000000 * 2400 + value % 1000000 / 10000 * 100 + value % 10000 / 100;
            } catch (Exception e) {
                Log.i("HciUtils", e.getClass() + " on converting time '" + time + "'", e);
            }
        }
        return result;
    }

    /**
     * Builds a three-level tree: each graph node gives a SectionGroup, its sub-graph nodes give
     * Groups, and their view nodes give SortablePoints. Every item is resolved through its index
     * in the matching list of common, and children carry their parents' indices. The indices are
     * not range-checked, so a bad index throws from List.get. A null common gives an empty list.
     */
    public static List<SectionGroup> toNetworkGraphs(List<HCIGraphNode> nodes, HCICommon common) {
        ArrayList<SectionGroup> graphs = new ArrayList<>();
        if (common != null) {
            List<HCIGraph> graphL = common.getGraphL();
            for (HCIGraphNode node : nodes) {
                HCIGraph graph = graphL.get(node.getGraphX());
                List<HCISubGraphNode> subGraphNodes = node.getSubGraphNodes();
                int graphIndex = graph.getIndex();
                ArrayList<Group> subGraphs = new ArrayList<>();
                List<HCISubGraph> subGraphL = common.getSubGraphL();
                for (HCISubGraphNode subGraphNode : subGraphNodes) {
                    HCISubGraph subGraph = subGraphL.get(subGraphNode.getSubGraphX());
                    List<HCIViewNode> viewNodes = subGraphNode.getViewNodes();
                    int subGraphIndex = subGraph.getIndex();
                    ArrayList<SortablePoint> views = new ArrayList<>();
                    List<HCIView> viewL = common.getViewL();
                    for (HCIViewNode viewNode : viewNodes) {
                        HCIView view = viewL.get(viewNode.getViewX());
                        int ordinal = view.getType().ordinal();
                        // View type ordinals 1, 2 and 3 become 0, 1 and 2. Any other ordinal
                        // becomes -1.
                        int viewType = ordinal != 1 ? ordinal != 2 ? ordinal != 3 ? -1 : 2 : 1 : 0;
                        views.add(new SortablePoint(view.getId(), view.getIndex().intValue(), view.getName(), view.getTile(),
                                viewType, graphIndex, subGraphIndex));
                    }
                    subGraphs.add(new Group(subGraph.getId(), subGraph.getIndex().intValue(), subGraph.getName(),
                            views, graphIndex));
                }
                graphs.add(new SectionGroup(graph.getId(), graph.getIndex().intValue(), graph.getName(), subGraphs));
            }
        }
        return graphs;
    }

    /**
     * A null value leaves the key as it was instead of writing JSON null.
     */
    public static void putString(JsonObject json, String key, String value) {
        if (value != null) {
            json.addProperty(key, value);
        }
    }

    /**
     * The inverse of toGeoPoint: longitude goes into x and latitude into y, both as E6 integers.
     */
    public static final HCICoord toHciCoord(GeoPoint point) {
        HCICoord coord = new HCICoord();
        coord.setX(point.getLongitudeE6());
        coord.setY(point.getLatitudeE6());
        return coord;
    }

    /**
     * Runs a request built by buildLocationRequest for the same type. Type ordinal 0 fills
     * location details, ordinal 1 the network graph, and any other ordinal returns false without a
     * request. Both handled types return true once the request has run.
     */
    public static boolean applyLocationResult(Context context, HCIRequest request, Location location, LocationInfoType type,
            Cancellable cancellable, ConnectionCallback listener, HciRequestBuilder requestBuilder) {
        int ordinal = type.ordinal();
        ProductGraphResult graphResult = null;
        if (ordinal != 0) {
            if (ordinal != 1) {
                return false;
            }
            // In the graph branch every exception is caught, and the method still returns true.
            try {
                LocationConverter converter = requestBuilder.converter;
                HCIResult result = new HciClient(context).execute(cancellable, request, listener);
                if (converter == null) {
                    throw null;
                }
                if (result != null && result.getSvcResL().size() != 0) {
                    HCIServiceResultFrame frame = result.getSvcResL().get(0);
                    if (frame.getRes() instanceof HCIServiceResult_LocGraph) {
                        graphResult = new ProductGraphResult((HCIServiceResult_LocGraph) frame.getRes());
                    }
                }
                // The graph is set even when the response carries no LocGraph result, in which
                // case it is set to null.
                location.setNetworkGraph(graphResult);
            } catch (Exception e) {
                // an unparsable graph leaves the location unchanged
            }
            return true;
        }
        LocationConverter converter = requestBuilder.converter;
        HCIResult result = new HciClient(context).execute(cancellable, request, listener);
        if (converter == null) {
            throw null;
        }
        if (result != null && result.getSvcResL().size() != 0) {
            HCIServiceResultFrame frame = result.getSvcResL().get(0);
            // A service error is reported to the listener, and then the location is filled only
            // with an OK or missing error and exactly one location in the result.
            if (frame.getErr() != HCIServiceError.OK && listener != null) {
                listener.onError(toErrorCode(result, frame.getErr()));
            }
            if (frame.getRes() != null) {
                List<HCILocation> locL = ((HCIServiceResult_LocDetails) frame.getRes()).getLocL();
                HCICommon common = ((HCIServiceResult_LocDetails) frame.getRes()).getCommon();
                if (locL != null && locL.size() == 1 && (frame.getErr() == HCIServiceError.OK || frame.getErr() == null)) {
                    converter.fillLocation(locL.get(0), common, location);
                }
            }
        }
        return true;
    }

    /**
     * A false value removes the key, so false flags never appear in the JSON.
     */
    public static void putFlag(JsonObject json, String key, boolean value) {
        if (value) {
            json.addProperty(key, Boolean.TRUE);
        } else {
            json.remove(key);
        }
    }

    /**
     * formatDate's text with every "-" removed.
     */
    public static final String getHciDate(TalnolorDateTime date) {
        String isoDate = date.formatDate();
        return isoDate.replace("-", "");
    }

    /**
     * Appends one field in text form on a new line indented by indent spaces. A list prints each
     * element under the same name. Strings, after UTF-8 encoding, and ByteStrings are escaped and
     * quoted. Nested messages go in braces with two more spaces of indent. Anything else uses
     * toString, so "id" with 5 at indent 2 gives a newline, two spaces and "id: 5".
     */
    public static final void printField(StringBuilder builder, int indent, String name, Object value) {
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                printField(builder, indent, name, item);
            }
            return;
        }
        builder.append('\n');
        for (int i = 0; i < indent; i++) {
            builder.append(' ');
        }
        builder.append(name);
        if (value instanceof String) {
            builder.append(": \"");
            builder.append(escapeBytes(ByteString.copyFromUtf8((String) value)));
            builder.append('"');
        } else if (value instanceof ByteString) {
            builder.append(": \"");
            builder.append(escapeBytes((ByteString) value));
            builder.append('"');
        } else if (value instanceof GeneratedMessageLite) {
            builder.append(" {");
            reflectivePrintWithIndent((GeneratedMessageLite) value, builder, indent + 2);
            builder.append("\n");
            for (int i = 0; i < indent; i++) {
                builder.append(' ');
            }
            builder.append("}");
        } else {
            builder.append(": ");
            builder.append(value.toString());
        }
    }

    /**
     * Stores one hash per journey filter of the request, from "type:mode:value:meta:locIdx", in
     * filter order: product filters first, then option filters. An INTERVAL_PUSH request that
     * already has hashes keeps them unchanged.
     */
    public static void computeFilterHashes(ConnectionRequest request, Map<String, HciOptionHandler> handlers) {
        if (request.mode == ConnectionRequest.Mode.INTERVAL_PUSH && request.filterHashes != null) {
            return;
        }
        AbstractSequentialList<HCIJourneyFilter> filters = new LinkedList<>();
        JourneyFilterBuilder.addProductFilters(filters, request);
        JourneyFilterBuilder.addOptionFilters(filters, null, request, handlers);
        ArrayList hashes = new ArrayList<>();
        for (HCIJourneyFilter filter : filters) {
            hashes.add(FilterHash.create(filter.getType() + ":" + filter.getMode() + ":" + filter.getValue() + ":"
                    + filter.getMeta() + ":" + filter.getLocIdx()));
        }
        request.filterHashes = hashes;
    }

    /**
     * Builds the HCI form of a location in one of three ways. A remote id gives only lid and the
     * location key. A country gives the wildcard name "*" with type S. Otherwise the original
     * name, the mapped type, the coordinates and the station number are set. Null gives null.
     */
    public static HCILocation toHciLocation(Location location) {
        if (location == null) {
            return null;
        }
        HCILocation hciLocation = new HCILocation();
        if (location.getRemoteId() != null) {
            hciLocation.setLid(location.getRemoteId());
            hciLocation.setEteId(location.createKey());
        } else if (location.getCountry() != null) {
            hciLocation.setName("*");
            hciLocation.setType(HCILocationType.S);
        } else {
            hciLocation.setName(location.getOriginalName());
            int type = location.getType();
            // Type 1 is S, 2 A, 3 P, 4 C, 8 HL and 9 MCP. 0 and every other value are ALL.
            hciLocation.setType(type != 0
                    ? type != 1
                    ? type != 2
                    ? type != 3
                    ? type != 4
                    ? type != 8 ? type != 9 ? HCILocationType.ALL : HCILocationType.MCP : HCILocationType.HL
                    : HCILocationType.C : HCILocationType.P : HCILocationType.A : HCILocationType.S
                    : HCILocationType.ALL);
            // (0, 0) counts as no coordinate, and station number 0 as no number, so neither is
            // sent.
            if (location.getX() != 0 || location.getY() != 0) {
                HCICoord coord = new HCICoord();
                coord.setX(location.getX());
                coord.setY(location.getY());
                hciLocation.setCrd(coord);
            }
            if (location.getStationNumber() != 0) {
                hciLocation.setExtId(String.valueOf(location.getStationNumber()));
            }
        }
        return hciLocation;
    }

    /**
     * The observer follows the fragment's lifecycle. The fragment's context is read now, when the
     * observer is created.
     */
    public static void bindNavigationService(Fragment fragment, NavigationCallback callback) {
        Context context = fragment.getContext();
        fragment.getLifecycle().addObserver(new NavigationManagerProvider$ServiceBindingLifecycleObserver(context, callback, null));
    }

    /**
     * Adds the entry to the first group whose first entry has the same name, summary, headline and
     * stop location name, all compared null-safe. When no group matches, a new group with the
     * entry is added at the end.
     */
    public static void addToGroups(List<DepartureGroup> groups, AttributedPart entry, GroupingMode mode) {
        boolean added = false;
        for (int i = 0; i < groups.size(); i++) {
            DepartureGroup group = groups.get(i);
            AttributedPart first = group.getFirst();
            if (group.equalsNullSafe(first.getName(), entry.getName())
                    && group.equalsNullSafe(first.getSummary(), entry.getSummary())
                    && group.equalsNullSafe(first.getHeadline(), entry.getHeadline())
                    && group.equalsNullSafe(first.getStop().getLocation().getName(), entry.getStop().getLocation().getName())) {
                group.entries.add(entry);
                added = true;
            } else {
                added = false;
            }
            if (added) {
                break;
            }
        }
        if (!added) {
            groups.add(new DepartureGroup(entry, mode));
        }
    }

    /**
     * RealtimeMode ordinal 1 gives OFF and 2 gives HYBRID. Null and every other ordinal give
     * SERVER_DEFAULT.
     */
    public static final HCIRTMode toHciRtMode(TalnolorDataTypes.RealtimeMode mode) {
        if (mode != null) {
            int ordinal = mode.ordinal();
            if (ordinal == 1) {
                return HCIRTMode.OFF;
            }
            if (ordinal == 2) {
                return HCIRTMode.HYBRID;
            }
        }
        return HCIRTMode.SERVER_DEFAULT;
    }

    /**
     * A missing file gives a FileNotFoundException, which is an IOException, so it returns null
     * like unreadable or invalid JSON does.
     */
    public static <T> T readJsonFile(Context context, Class<T> type, String fileName) {
        try (InputStreamReader reader = new InputStreamReader(context.openFileInput(fileName))) {
            return new Gson().fromJson(reader, type);
        } catch (IOException | JsonIOException | JsonSyntaxException e) {
            return null;
        }
    }

    /**
     * Puts a space only between two uppercase letters in a row, so "ICE" becomes "I C E" while
     * "InterCity" is unchanged. null and strings shorter than two characters are returned as they
     * are.
     */
    public static String splitCamelCase(String text) {
        if (text != null && text.length() >= 2) {
            StringBuilder builder = new StringBuilder(text.substring(0, 1));
            for (int i = 1; i < text.length(); i++) {
                if (Character.isUpperCase(text.charAt(i)) && Character.isUpperCase(text.charAt(i - 1))) {
                    builder.append(" ");
                }
                builder.append(text.charAt(i));
            }
            text = builder.toString();
        }
        return text;
    }

    /**
     * The seconds are written as "00", so 14:05:37 gives "140500".
     */
    public static final String getHciTimeWithoutSeconds(TalnolorDateTime date) {
        return getHciTime(date, true);
    }

    /**
     * Rebuilds the connection's request from its reconstruction key. A given date replaces the
     * request time and is sent as a timed reconstruction. Otherwise the request's own time is
     * used.
     */
    public static Connection reconstructConnection(Context context, Connection connection, TalnolorDateTime date, SortablePoint view,
            Cancellable cancellable, ConnectionCallback listener) {
        ConnectionRequest request = ConnectionRequest.fromReconstructionKey(connection.getReconstructionKey());
        if (date != null) {
            request.setTime(date, false);
        }
        return performReconstruction(context, request, date != null, connection, view, cancellable, listener);
    }

    /**
     * A new key gets a LinkedList that starts with one group holding the entry. An existing key
     * goes through addToGroups.
     */
    public static void addToGroupMap(AbstractMap<Integer, List<DepartureGroup>> map, Integer key, AttributedPart entry,
            GroupingMode mode) {
        if (map.get(key) == null) {
            map.put(key, new LinkedList<>());
            map.get(key).add(new DepartureGroup(entry, mode));
        } else {
            addToGroups(map.get(key), entry, mode);
        }
    }

    /**
     * Dates on later days than basetime get the day difference as a two-digit prefix. One day
     * later at 01:15:00 gives "01011500". The same or an earlier day gives the plain time.
     */
    public static final String getHciTimeWithDayOffset(TalnolorDateTime date, TalnolorDateTime basetime, boolean withoutSeconds) {
        String time = getHciTime(date, withoutSeconds);
        if (date.daysSince1980() - basetime.daysSince1980() > 0) {
            time = String.format(Locale.US, "%02d%s",
                    Integer.valueOf(date.daysSince1980() - basetime.daysSince1980()), time);
        }
        return time;
    }

    public static Connection reconstructConnectionFromRequest(Context context, ConnectionRequest request, Cancellable cancellable,
            ConnectionCallback listener) {
        return performReconstruction(context, request, false, null, null, cancellable, listener);
    }

    /**
     * An entry is added under every mask index it shares a bit with, so it can appear in several
     * groups. Entries matching no mask go under Integer.MAX_VALUE, which the TreeMap sorts last.
     */
    public static AbstractMap<Integer, List<DepartureGroup>> groupByProductClass(int[] classMasks,
            List<AttributedPart> entries, GroupingMode mode) {
        TreeMap<Integer, List<DepartureGroup>> map = new TreeMap<>();
        for (AttributedPart entry : entries) {
            boolean matched = false;
            for (int i = 0; i < classMasks.length; i++) {
                if ((classMasks[i] & entry.getProductClass()) != 0) {
                    addToGroupMap(map, i, entry, mode);
                    matched = true;
                }
            }
            if (!matched) {
                addToGroupMap(map, Integer.MAX_VALUE, entry, mode);
            }
        }
        return map;
    }

    /**
     * Fields 11, 12 and 13 match Calendar's HOUR_OF_DAY, MINUTE and SECOND. Locale.US keeps the
     * digits ASCII whatever the device locale.
     */
    public static final String getHciTime(TalnolorDateTime date, boolean withoutSeconds) {
        int hours = date.getField(11);
        int minutes = date.getField(12);
        int seconds = withoutSeconds ? 0 : date.getField(13);
        return String.format(Locale.US, "%02d%02d%02d", Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(seconds));
    }

    /**
     * Sends a reconstruction request and parses the connection. Disabled HCI throws
     * UnsupportedOperationException before the try, so the caller gets it directly. Every failure
     * inside is reported to the listener and gives null.
     */
    public static Connection performReconstruction(Context context, ConnectionRequest request, boolean withTime,
            Connection original, SortablePoint view, Cancellable cancellable, ConnectionCallback listener) {
        String fallbackMessage = "";
        if (!MainConfig.instance2.isHciEnabled()) {
            throw new UnsupportedOperationException("Connection reconstruction only implemented for HCI.");
        }
        Resources resources = context.getResources();
        ReconstructionRequestBuilder requestBuilder = new ReconstructionRequestBuilder(app.common.AppUtils.getHciVersion(),
                resources.getString(R.string.haf_config_language_key3), PushUtils.getHciAuthConfig(),
                PushUtils.buildFeatureConfig(), PushUtils.buildClientConfig(context), null);
        try {
            HCIRequest hciRequest = requestBuilder.buildRequest(request, withTime, view);
            HCIResult result = new HciClient(context).execute(cancellable, hciRequest, listener);
            int newIndex = 0;
            // A single service frame with a non-OK error is reported as its mapped error, and null
            // is returned without parsing.
            if (result != null && result.getSvcResL().size() == 1
                    && result.getSvcResL().get(0).getErr() != HCIServiceError.OK) {
                if (listener != null) {
                    PushUtils.notifyListener(listener, toErrorCode(result, result.getSvcResL().get(0).getErr()));
                }
                return null;
            }
            Connection reconstructed = requestBuilder.parser.parseReconstruction(result);
            if (reconstructed == null) {
                // A null parse result is reported as RESPONSE_EMPTY, and the null is returned.
                if (listener != null) {
                    PushUtils.notifyListener(listener, new RequestError(RequestError.ErrorCode.RESPONSE_EMPTY, ""));
                }
            } else {
                if (reconstructed.getSectionCount() == 0) {
                    if (listener != null) {
                        PushUtils.notifyListener(listener, new RequestError(RequestError.ErrorCode.SOT_RECONSTRUCTION_FAILED, "H890"));
                    }
                    return null;
                }
                if (original != null) {
                    // carry the per-journey data of the old connection over to the new one
                    int oldIndex = 0;
                    // Pairs journey sections in order, skipping walks and other sections on both
                    // sides, and copies each old title onto its new counterpart. New sections
                    // [walk, J1, J2] and old ones [J1', walk, J2'] give the pairs (1, 0) and (2,
                    // 2).
                    for (; newIndex < reconstructed.getSectionCount() && oldIndex < original.getSectionCount(); newIndex++, oldIndex++) {
                        while (newIndex < reconstructed.getSectionCount() && !(reconstructed.getSection(newIndex) instanceof ExtendedSection)) {
                            newIndex++;
                        }
                        while (oldIndex < original.getSectionCount() && !(original.getSection(oldIndex) instanceof ExtendedSection)) {
                            oldIndex++;
                        }
                        if (newIndex < reconstructed.getSectionCount() && oldIndex < original.getSectionCount()) {
                            ((ExtendedSection) reconstructed.getSection(newIndex))
                                    .setTitle(((ExtendedSection) original.getSection(oldIndex)).getTitle());
                        }
                    }
                }
            }
            // The exception message, or "" when there is none, goes into the UNKNOWN request error
            // below.
            return reconstructed;
        } catch (Throwable th) {
            // A TalnolorException on a cancelled request is the cancellation itself and is dropped
            // silently. cancellable must be an HttpRequester.
            if (th instanceof TalnolorException && ((HttpRequester) cancellable).isCancelled()) {
                return null;
            }
            if (listener != null) {
                String message = th.getMessage();
                PushUtils.notifyListener(listener, AppUtils.toRequestError(th, message != null ? message : fallbackMessage,
                        RequestError.ErrorCode.UNKNOWN));
            }
            return null;
        }
    }

    /**
     * Puts "_" before every uppercase letter and lowercases the whole text. "fooBarId" becomes
     * "foo_bar_id", and a leading capital gives a leading "_" ("Foo" becomes "_foo").
     */
    public static final String camelCaseToSnakeCase(String text) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char charAt = text.charAt(i);
            if (Character.isUpperCase(charAt)) {
                builder.append("_");
            }
            builder.append(Character.toLowerCase(charAt));
        }
        return builder.toString();
    }

    /**
     * A standalone HIM message with id, texts, priority and icon from fillHimMessage. Its icon is
     * "him" when the message has none.
     */
    public static final RouteMessage buildHimMessage(HCIHimMessage himMessage, HCICommon common, boolean highlighted,
            String refName) {
        GenericMessage.Builder builder = new GenericMessage.Builder();
        builder.setHighlighted(highlighted);
        builder.setReferenceName(refName);
        fillHimMessage(builder, himMessage, common);
        return builder.build();
    }

    /**
     * Prints a protobuf-lite message by reflection over its declared methods. Getters are visited
     * in name order because they come from a TreeSet. Then any extensions are printed, and then
     * unknown fields by field number.
     */
    public static void reflectivePrintWithIndent(MessageLite message, StringBuilder builder, int indent) {
        Map<String, Method> noArgMethods = new HashMap<>();
        Map<String, Method> allMethods = new HashMap<>();
        TreeSet<String> getterNames = new TreeSet<>();
        Method[] declaredMethods = message.getClass().getDeclaredMethods();
        for (Method method : declaredMethods) {
            allMethods.put(method.getName(), method);
            if (method.getParameterTypes().length == 0) {
                noArgMethods.put(method.getName(), method);
                if (method.getName().startsWith("get")) {
                    getterNames.add(method.getName());
                }
            }
        }
        for (String getterName : getterNames) {
            // replaceFirst removes the first "get", so "getStopName" gives the suffix "StopName"
            // and later the field name "stop_name".
            String suffix = getterName.replaceFirst("get", "");
            boolean isSet = true;
            // "getStopsList" gives the field "stops", and each element is printed under it.
            // OrBuilderList getters are left to the plain list getter.
            if (suffix.endsWith("List") && !suffix.endsWith("OrBuilderList")) {
                String fieldName = suffix.substring(0, 1).toLowerCase() + suffix.substring(1, suffix.length() - 4);
                Method listMethod = noArgMethods.get("get" + suffix);
                if (listMethod != null) {
                    printField(builder, indent, camelCaseToSnakeCase(fieldName), invokeOrDie(listMethod, message));
                    continue;
                }
            }
            // Only properties with a setter count. The Bytes twin of a string getter is skipped,
            // so a string field is not printed a second time as bytes.
            if (allMethods.get("set" + suffix) == null || suffix.endsWith("Bytes")
                    && noArgMethods.containsKey("get" + suffix.substring(0, suffix.length() - 5))) {
                continue;
            }
            String fieldName = suffix.substring(0, 1).toLowerCase() + suffix.substring(1);
            Method getter = noArgMethods.get("get" + suffix);
            Method hasMethod = noArgMethods.get("has" + suffix);
            if (getter != null) {
                Object value = invokeOrDie(getter, message);
                // Without a has-method, a value equal to its type's default is not printed: false,
                // 0, 0.0, "", empty bytes, the default instance or enum ordinal 0.
                if (hasMethod == null) {
                    boolean isDefault;
                    if (value instanceof Boolean) {
                        isDefault = !(Boolean) value;
                    } else if (value instanceof Integer) {
                        isDefault = ((Integer) value).intValue() == 0;
                    } else if (value instanceof Float) {
                        isDefault = ((Float) value).floatValue() == 0.0F;
                    } else if (value instanceof Double) {
                        isDefault = ((Double) value).doubleValue() == 0.0;
                    } else if (value instanceof String) {
                        isDefault = value.equals("");
                    } else if (value instanceof ByteString) {
                        isDefault = value.equals(ByteString.EMPTY);
                    } else if (value instanceof MessageLite) {
                        isDefault = value == ((MessageLite) value).getDefaultInstanceForType();
                    } else {
                        isDefault = value instanceof Enum && ((Enum) value).ordinal() == 0;
                    }
                    if (isDefault) {
                        isSet = false;
                    }
                } else {
                    isSet = (Boolean) invokeOrDie(hasMethod, message);
                }
                if (isSet) {
                    printField(builder, indent, camelCaseToSnakeCase(fieldName), value);
                }
            }
        }
        if (message instanceof GeneratedMessageLite.ExtendableMessage) {
            Object extensions = readDeclaredField(GeneratedMessageLite.ExtendableMessage.class, "extensions", message);
            // FieldSet.iterator() wraps the entries in LazyField's iterator when a lazy field is present.
            Iterator iterator = (Iterator) invokeOrDie(extensions, "iterator");
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                if (entry.getKey() == null) {
                    throw null;
                }
                // Every extension value is printed under the name "[0]".
                printField(builder, indent, "[0]", entry.getValue());
            }
        }
        UnknownFieldSetLite unknownFields = (UnknownFieldSetLite) readDeclaredField(GeneratedMessageLite.class, "unknownFields", message);
        if (unknownFields != null) {
            int count = (Integer) readDeclaredField(UnknownFieldSetLite.class, "count", unknownFields);
            int[] tags = (int[]) readDeclaredField(UnknownFieldSetLite.class, "tags", unknownFields);
            Object[] objects = (Object[]) readDeclaredField(UnknownFieldSetLite.class, "objects", unknownFields);
            for (int i = 0; i < count; i++) {
                // Unknown fields are listed by field number, which is the tag shifted right by 3
                // because the low three bits hold the wire type. Tag 42 prints as field 5.
                printField(builder, indent, String.valueOf(tags[i] >>> 3), objects[i]);
            }
        }
    }

    /** Calls a no-argument method by reflection, also on classes that are not public. */
    private static Object invokeOrDie(Method method, Object target) {
        try {
            method.setAccessible(true);
            return method.invoke(target);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Couldn't use Java reflection to implement protocol message reflection.", e);
        } catch (java.lang.reflect.InvocationTargetException e) {
            // Exceptions thrown by the accessor are unwrapped. Runtime exceptions and errors are
            // rethrown as they are, and checked exceptions are wrapped in a RuntimeException.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException("Unexpected exception thrown by generated accessor method.", cause);
        }
    }

    /**
     * Looks up a public no-argument method by name on the target's class. A missing method becomes
     * a RuntimeException.
     */
    private static Object invokeOrDie(Object target, String methodName) {
        try {
            return invokeOrDie(target.getClass().getMethod(methodName), target);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
    }

    /** Reads a field that protobuf-lite keeps package-private, protected or private. */
    private static Object readDeclaredField(Class<?> owner, String name, Object target) {
        try {
            java.lang.reflect.Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Throws an IllegalArgumentException without a message when the condition is false.
     */
    public static void checkArgument(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Type ordinal 0 gives a location-details request for the one location. Ordinal 1 gives a
     * location-graph request that also finds equivalent stops, returns pass lists and carries one
     * fixed product bit filter. Any other ordinal gives null.
     */
    public static HCIRequest buildLocationRequest(Location location, HciRequestBuilder requestBuilder, LocationInfoType type) {
        int ordinal = type.ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                return null;
            }
            HCIServiceRequest_LocGraph graphRequest = new HCIServiceRequest_LocGraph();
            LinkedList<HCILocation> locations = new LinkedList<>();
            locations.add(toHciLocation(location));
            graphRequest.setLocL(locations);
            graphRequest.setFindAequivalent(Boolean.TRUE);
            graphRequest.setGetPasslist(Boolean.TRUE);
            LinkedList<HCIJourneyFilter> filters = new LinkedList<>();
            HCIJourneyFilter filter = new HCIJourneyFilter();
            filter.setType(HCIJourneyFilterType.PROD);
            filter.setMode(HCIJourneyFilterMode.BIT);
            filter.setValue("000011111111");
            filters.add(filter);
            graphRequest.setJnyFltrL(filters);
            return requestBuilder.createRequest(graphRequest, HCIServiceMethod.LOC_GRAPH);
        }
        HCIServiceRequest_LocDetails details = new HCIServiceRequest_LocDetails();
        LinkedList<HCILocation> locations = new LinkedList<>();
        locations.add(toHciLocation(location));
        details.setLocL(locations);
        // Tariffs are requested unless LOCATIONINFO_TARIFF_LIST_MODE is exactly "OFF", so a
        // missing setting requests them.
        details.setGetTariff(!"OFF".equals(MainConfig.instance2.preferences.getString("LOCATIONINFO_TARIFF_LIST_MODE", null)));
        return requestBuilder.createRequest(details, HCIServiceMethod.LOC_DETAILS);
    }

    /**
     * Measures the view at most width plus 25 dp wide, with height unspecified. At density 2 and
     * width 300 the limit is 350 px. The view is then laid out at its current bounds and drawn
     * into an ARGB_8888 bitmap. Any failure gives null, including a measured size of 0, which
     * makes Bitmap.createBitmap throw.
     */
    public static Bitmap renderViewToBitmap(Context context, View view, int width) {
        float widthValue = width;
        try {
            view.measure(View.MeasureSpec.makeMeasureSpec((int) (context.getResources().getDisplayMetrics().density
                    * 25.0F + widthValue), Integer.MIN_VALUE), View.MeasureSpec.makeMeasureSpec(0, 0));
            Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            view.draw(canvas);
            return bitmap;
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Throws a NullPointerException carrying message for null. Otherwise the value is returned
     * unchanged, so the call can wrap an expression.
     */
    public static <T> T requireNonNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    /**
     * Collects the messages of one stop from the binary response. With sectionIndex -1, attributes
     * of every section up to the bound read as a short at stopIndex * 12 + 80 are scanned, and
     * with a real index only that section. The message table then adds the entries recorded for
     * exactly that section index.
     */
    public static List<RouteMessage> readBinaryMessages(ResponseReader data, int stopIndex, int sectionIndex) {
        ArrayList<RouteMessage> messages = new ArrayList<>(16);
        int end = sectionIndex + 1;
        int start;
        if (sectionIndex == -1) {
            end = data.readShort(stopIndex * 12 + 74 + 6);
            start = 0;
        } else {
            start = sectionIndex;
        }
        for (; start < end; start++) {
            Hashtable<String, String> attributes = data.getAttributes(stopIndex, start);
            // Announcements are numbered ".0", ".1" and so on. Scanning stops at the first missing
            // AnnounceType number.
            for (int i = 0; attributes != null && attributes.containsKey("AnnounceType." + i); i++) {
                String announcement = attributes.get("Announcement." + i);
                String announceType = attributes.get("AnnounceType." + i);
                // The exclusive-or keeps only "QualityText" announcements for a single section,
                // and only the other announcement types for the whole-stop view (-1).
                if ("QualityText".equals(announceType) ^ sectionIndex == -1) {
                    GenericMessage message = new GenericMessage();
                    message.id = "AnnounceType." + i;
                    message.headline = announcement;
                    message.category = announceType;
                    messages.add(message);
                }
            }
        }
        int tableOffset = data.getMessageTableOffset();
        int entry;
        // An offset of 0 means the response has no message table. Otherwise the first entry's
        // position for this stop is read two bytes past the table start.
        if (tableOffset != 0) {
            tableOffset += 2;
            entry = data.readShort(stopIndex * 2 + tableOffset);
        } else {
            entry = 0;
        }
        // entries form a linked list, the next pointer follows the 16 byte record
        for (; entry != 0; entry += 16, entry = data.readShort(entry)) {
            // 65535 is the unsigned form of -1, so entries stored with it belong to the whole
            // stop.
            int section = data.readShort(entry + 2);
            if (section == 65535) {
                section = -1;
            }
            if (section == sectionIndex) {
                String id = data.readString(data.readShort(entry + 10));
                String headline = data.readString(data.readShort(entry + 12));
                String text = data.readString(data.readShort(entry + 14));
                String category = data.readString(data.readShort(entry + 0));
                // A missing or non-numeric Priority property leaves priority at 0.
                String priorityText = data.getProperties(entry).get("Priority");
                int priority = 0;
                try {
                    priority = Integer.parseInt(priorityText);
                } catch (Exception e) {
                    // missing priority means 0
                }
                boolean highlighted = (data.readShort(entry + 4) & 1) > 0;
                GenericMessage message = new GenericMessage();
                message.id = id;
                message.headline = headline;
                message.text = text;
                message.category = category;
                message.priority = priority;
                message.highlighted = highlighted;
                messages.add(message);
            }
        }
        return messages;
    }

    /**
     * Requests information for all given locations in one HCI call. Null or empty input, or HCI
     * being disabled, gives an empty vector without a request. A failure is reported to the
     * listener and also gives an empty vector, except for a cancellation, which stays silent.
     */
    public static Vector<StopInfo> loadLocationInfos(Context context, Map<String, Location> locations,
            Cancellable cancellable, ConnectionCallback listener) {
        Vector<StopInfo> result = new Vector<>();
        if (locations != null && !locations.isEmpty() && MainConfig.instance2.isHciEnabled()) {
            try {
                HciRequestBuilder requestBuilder = PushUtils.createResourceClient(context);
                HCIRequest request = requestBuilder.buildLocationInfoRequest(locations);
                HCIResult hciResult = new HciClient(context).execute(cancellable, request, listener);
                result = requestBuilder.converter.parseRevitalizedLocations(hciResult);
            } catch (Throwable th) {
                if (th instanceof TalnolorException && ((HttpRequester) cancellable).isCancelled()) {
                    return result;
                }
                if (listener != null) {
                    PushUtils.notifyListener(listener, AppUtils.toRequestError(th));
                }
            }
        }
        return result;
    }

    /**
     * A null argument ends in a NullPointerException. Otherwise the value is returned as it is.
     */
    public static <T> T checkNotNull(T t) {
        if (t == null) {
            throw null;
        }
        return t;
    }

    /**
     * Builds home modules in the order of keys. Each key must equal a Type's string form; unknown
     * keys are skipped, and repeated keys give repeated modules. Ordinals 0 and 10 share one title
     * resource, and ordinals 14 to 17 all give the "rss" module.
     */
    public static List<HomeModule> createHomeModules(Context context, String[] keys) {
        List<String> names = Arrays.asList(keys);
        ArrayList<HomeModule> modules = new ArrayList<>();
        for (String name : names) {
            HomeModule.Type type = null;
            for (HomeModule.Type candidate : HomeModule.Type.values()) {
                if (candidate.toString().equals(name)) {
                    type = candidate;
                    break;
                }
            }
            if (type != null) {
                switch (type.ordinal()) {
                    case 0:
                        modules.add(new HomeModule(type, context.getString(R.string.haf_home_module_takeme), "ralnevik", true));
                        break;
                    case 1:
                        modules.add(new HomeModule(type, context.getString(R.string.haf_home_module_map), "map", true));
                        break;
                    case 2:
                        modules.add(new HomeModule(type, context.getString(R.string.haf_home_module_customerlink), "customerlink", true));
                        break;
                    case 3:
                        modules.add(new HomeModule(type, context.getString(R.string.haf_home_module_nearby_departures),
                                "nearbydepartures", true));
                        break;
                    case 4:
                        modules.add(new HomeModule(type, context.getString(R.string.haf_home_module_favorite_connections),
                                "favoriteconnections", true));
                        break;
                    case 5:
                        modules.add(new HomeModule(type, context.getString(R.string.haf_home_module_connectionrequest),
                                "tripplanner", true));
                        break;
                    case 6:
                        modules.add(new HomeModule(type, context.getString(R.string.haf_home_module_plannedconnections),
                                "plannedtrips", true));
                        break;
                    case 7:
                        modules.add(new HomeModule(type, context.getString(R.string.haf_home_module_one_field_search),
                                "onefieldsearch", true));
                        break;
                    case 8:
                        modules.add(new HomeModule(type, context.getString(R.string.haf_home_module_simple_search),
                                "simplesearch", true));
                        break;
                    case 9:
                        modules.add(new HomeModule(type, context.getString(R.string.haf_home_module_ticketlink_list),
                                "ticketlinks", true));
                        break;
                    case 10:
                        modules.add(new HomeModule(type, context.getString(R.string.haf_home_module_takeme),
                                "takemethereresult", true));
                        break;
                    case 11:
                        modules.add(new HomeModule(type, context.getString(R.string.haf_home_module_activeconnection),
                                "activeconnection", true));
                        break;
                    case 12:
                        modules.add(new HomeModule(type, context.getString(R.string.haf_home_module_shortcuts), "shortcuts", true));
                        break;
                    case 13:
                        modules.add(new HomeModule(type, context.getString(R.string.haf_home_module_rss_tabs), "rsstabs", true));
                        break;
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                        modules.add(new HomeModule(type, context.getString(R.string.haf_home_module_rss), "rss", true));
                        break;
                    case 18:
                        modules.add(new HomeModule(type, context.getString(R.string.haf_home_module_poinearby), "nearbypois", true));
                        break;
                    case 19:
                        modules.add(new HomeModule(type, context.getString(R.string.haf_home_module_eos_tickets), "tickets", true));
                        break;
                    default:
                        break;
                }
            }
        }
        return modules;
    }

    /**
     * Runs each request in turn and concatenates the results. Name mode (0) without a bounding box
     * searches by name, and everything else by area. Any failure reports to the listener and
     * discards the results already found, returning an empty vector.
     */
    @Deprecated
    public static Vector<Location> searchLocations(Context context, Cancellable cancellable, ConnectionCallback listener,
            LocationSearchRequest... requests) {
        Vector<Location> locations = new Vector<>();
        try {
            for (LocationSearchRequest request : requests) {
                Vector<Location> found;
                if (request.mode == 0 && !request.boundingBox) {
                    found = searchLocationsByName(context, request, cancellable, listener);
                } else {
                    found = searchLocationsInArea(context, request, cancellable, listener);
                }
                // A single result marked for refinement is searched again by name with that result
                // as the location, and the refined list replaces it.
                if (found.size() == 1 && found.elementAt(0).isToRefine()) {
                    LocationSearchRequest refinedRequest = new LocationSearchRequest(request);
                    refinedRequest.location = found.elementAt(0);
                    found = searchLocationsByName(context, refinedRequest, cancellable, listener);
                }
                locations.addAll(found);
            }
        } catch (Throwable th) {
            if (listener != null) {
                PushUtils.notifyListener(listener, AppUtils.toRequestError(th));
            }
            locations = new Vector<>();
        }
        return locations;
    }

    /**
     * Does nothing, and calls no listener, while HCI is disabled. On success, onFinished runs on
     * the main thread, and this thread waits until it has run. Failures are reported as UNKNOWN
     * with the exception message, or "" when there is none.
     */
    public static void fetchRemoteData(Context context, RemoteDataRequest request, Cancellable cancellable,
            ConnectionCallback listener) {
        if (!MainConfig.instance2.isHciEnabled()) {
            return;
        }
        Resources resources = context.getResources();
        RemoteDataRequestBuilder requestBuilder = new RemoteDataRequestBuilder(app.common.AppUtils.getHciVersion(),
                resources.getString(R.string.haf_config_language_key3), PushUtils.getHciAuthConfig(),
                PushUtils.buildFeatureConfig(), PushUtils.buildClientConfig(context));
        try {
            HCIRequest hciRequest = requestBuilder.buildRequest(request);
            HCIResult result = new HciClient(context).execute(cancellable, hciRequest, listener);
            requestBuilder.parser.a(result, context);
            if (listener != null) {
                app.common.AppUtils.runOnMainThreadAndWait(listener::onFinished);
            }
        } catch (Throwable th) {
            if (listener != null) {
                String message = th.getMessage();
                PushUtils.notifyListener(listener, AppUtils.toRequestError(th, message == null ? "" : message,
                        RequestError.ErrorCode.UNKNOWN));
            }
        }
    }

    public static MarkerLayer createStationOverlay(Context context, TransportSection transportSection, MapComponentCallbacks mapContext) {
        MarkerLayer stationOverlay = new StationOverlay(context, transportSection, null);
        // init runs before the overlay is returned, so callers get a ready overlay.
        stationOverlay.init();
        return stationOverlay;
    }

    /**
     * Returns the first week index, starting at start and wrapping round the 168 hours, whose flag
     * equals value while the hour before it differs. If hours 8 to 11 of day 0 are open, (true, 0)
     * gives 8 and (false, 8) gives 12. Both values must occur in the array, or the search never
     * ends. Starting at start + 168 keeps position - 1 from going negative.
     */
    public static int findTransition(boolean value, boolean[] hours, int start) {
        int position = start + 168;
        while (true) {
            int index = position % 168;
            if (hours[index] == value && hours[(position - 1) % 168] != value) {
                return index;
            }
            position++;
        }
    }

    /**
     * Creates a Firebase component that registers this library name and version.
     */
    public static Component<?> createLibraryVersionComponent(String name, String version) {
        return LibraryVersionComponent.create(name, version);
    }

    /**
     * The icon is looked up by index, so a null or out-of-range index, a missing icon or a missing
     * foreground colour gives 0.
     */
    public static final int getIconFgColor(HCICommon common, Integer iconIndex) {
        HCIIcon icon = getOrNull(common.getIcoL(), iconIndex);
        if (icon != null) {
            HCIColor fg = icon.getFg();
            if (fg != null) {
                return toArgb(fg);
            }
        }
        return 0;
    }

    /**
     * Searches online when HCI is enabled, offline mode is off, and the device has a network
     * connection or offline fallback is disabled. Without online search and offline search, the
     * result is an empty vector.
     */
    public static Vector<Location> searchLocationsByName(Context context, LocationSearchRequest request, Cancellable cancellable,
            ConnectionCallback listener) {
        if (MainConfig.instance2.isHciEnabled() && !HomeSettings.getInstance().isOfflineMode()
                && (app.common.AppUtils.isNetworkConnected(context) || !MainConfig.instance2.isOfflineFallbackEnabled())) {
            HciRequestBuilder requestBuilder = PushUtils.createResourceClient(context);
            HCIRequest hciRequest = requestBuilder.buildLocationSearchRequest(request);
            HciClient client = new HciClient(context);
            // The response is parsed without the extra details that area searches can request.
            return requestBuilder.converter.parseLocations(client.execute(cancellable, hciRequest, listener), false);
        }
        if (MainConfig.instance2.isOfflineSearchEnabled()) {
            OfflineLocationSearch.find(request.location, new KernelContext(context));
            throw null;
        }
        return new Vector<>();
    }

    /**
     * Gives null when HCI is disabled, which leaves the online part of createStationTableLoader
     * empty.
     */
    public static StationTableLoader createHciStationTableLoader(Context context, app.stationinput.ConnectionRequest request) {
        if (MainConfig.instance2.isHciEnabled()) {
            return new HciStationTableLoader(context, request);
        }
        return null;
    }

    /**
     * Only an absent key gives defaultValue. A present value must be a primitive that Gson can
     * read as an int.
     */
    public static int getJsonInt(JsonObject json, String key, int defaultValue) {
        return json.get(key) != null ? json.getAsJsonPrimitive(key).getAsInt() : defaultValue;
    }

    public static Vector<Location> searchLocationsInArea(Context context, LocationSearchRequest request, Cancellable cancellable,
            ConnectionCallback listener) {
        // Searches online when HCI is enabled, offline mode is off, and the device has a network
        // connection or offline search is disabled. A bounding box gives an area request, and
        // otherwise a nearby request.
        if (MainConfig.instance2.isHciEnabled() && !HomeSettings.getInstance().isOfflineMode()
                && (app.common.AppUtils.isNetworkConnected(context) || !MainConfig.instance2.isOfflineSearchEnabled())) {
            HciRequestBuilder requestBuilder = PushUtils.createResourceClient(context);
            HCIRequest hciRequest = request.boundingBox ? requestBuilder.buildAreaSearchRequest(request)
                    : requestBuilder.buildNearbySearchRequest(request);
            return requestBuilder.converter.parseLocations(new HciClient(context).execute(cancellable, hciRequest, listener),
                    request.includeDetails);
        }
        if (MainConfig.instance2.isOfflineSearchEnabled()) {
            if (!request.boundingBox) {
                OfflineLocationSearch.find(request.location, new KernelContext(context));
                throw null;
            }
            GeoPoint firstCorner = request.firstCorner;
            GeoPoint secondCorner = request.secondCorner;
            new KernelContext(context);
            // For a box across the 180th meridian, with corners 170000000 and -175000000:
            // 170000000 is less than 175000000, so 360000000 is added, and (170000000 - 175000000
            // + 360000000) / 2 gives 177500000, midway between the corners.
            int firstLongitude = firstCorner.getLongitudeE6();
            int secondLongitude = secondCorner.getLongitudeE6();
            // handles boxes crossing the 180th meridian
            int centerLongitude = (firstLongitude > 0 && secondLongitude < 0
                    ? firstLongitude < -secondLongitude ? firstLongitude + secondLongitude + 360000000
                    : firstLongitude + secondLongitude - 360000000 : firstLongitude + secondLongitude) / 2;
            int centerLatitude = (secondCorner.getLatitudeE6() + firstCorner.getLatitudeE6()) / 2;
            int radius = GeoUtils.distanceMeters(firstCorner, secondCorner) / 2;
            new Vector<>();
            notAvailable();
            throw null;
        }
        return new Vector<>();
    }

    /**
     * With no date and REQUEST_NOW_SETS_NOW_MODE off, the current time is fixed into the request.
     * With that setting on, which is the default, null is passed on.
     */
    public static StationTableOverviewFragment createStationTableScreenForLocation(Context context, BaseFragment host,
            StationTableOverviewFragment.StationTableTabs tabConfig, Location location, TalnolorDateTime date) {
        TalnolorDateTime time = date == null && !AppConfig.instance.getBoolean("REQUEST_NOW_SETS_NOW_MODE", true)
                ? new TalnolorDateTime() : date;
        return createStationTableScreen(context, host, tabConfig, new app.stationinput.ConnectionRequest(location, time, true));
    }

    /**
     * Joins the split line name, a direction arrow and the destination. Forward uses the right
     * arrow and the summary, and backward the left arrow and the headline.
     */
    public static String formatLineDirection(Context context, ExtendedSection journey, boolean forward) {
        return new StringBuilder().append(splitCamelCase(journey.getName())).append(" ")
                .append(context.getString(forward ? R.string.haf_descr_arrow_right : R.string.haf_descr_arrow_left))
                .append(" ").append(forward ? journey.getSummary() : journey.getHeadline()).toString();
    }

    /**
     * Only a non-OK state is stored, together with the app version code and language that
     * loadClientInfo checks. An OK state removes the stored entry, so the default OK applies
     * again.
     */
    public static void saveClientInfo(Context context, VersionInfo clientInfo) {
        Storage storage = AppUtils.getProfileByName("serversideclientinfo");
        if (clientInfo.versionState != VersionInfo.VersionState.OK) {
            ClientSettings clientSettings = new ClientSettings(null);
            clientSettings.clientInfo = clientInfo;
            clientSettings.appVersion = app.common.AppUtils.getVersionCode();
            clientSettings.language = context.getString(R.string.haf_config_language_key2);
            String json = new Gson().toJson(clientSettings);
            ((SharedPrefsStorage) storage).prefs.edit().putString("serversideclientinfokey", json).apply();
        } else {
            SharedPrefsStorage prefsStorage = (SharedPrefsStorage) storage;
            if (prefsStorage.prefs.contains("serversideclientinfokey")) {
                prefsStorage.prefs.edit().remove("serversideclientinfokey").apply();
            }
        }
    }

    public static StationTableOverviewFragment createStationTableScreenForRequest(Context context, BaseFragment host,
            StationTableOverviewFragment.StationTableTabs tabConfig, app.stationinput.ConnectionRequest request) {
        return createStationTableScreen(context, host, tabConfig, request);
    }

    /**
     * Searches from the end for the last ExtendedSection, or -1 if there is none.
     */
    public static int getLastJourneyIndex(Connection connection) {
        for (int i = connection.getSectionCount() - 1; i >= 0; i--) {
            if (connection.getSection(i) instanceof ExtendedSection) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Copies the HIM id, head, lead, text and priority into the builder, and sets an icon from
     * common's icon list or "him" when there is none. The same builder is returned for further
     * calls.
     */
    public static final GenericMessage.Builder fillHimMessage(GenericMessage.Builder builder, HCIHimMessage message,
            HCICommon common) {
        builder.setId(message.getHid());
        builder.setHeadline(message.getHead());
        builder.setLead(message.getLead());
        builder.setText(message.getText());
        builder.setPriority(message.getPrio());
        HCIIcon icon = getOrNull(common.getIcoL(), message.getIcoX());
        String res;
        if (icon == null || (res = icon.getRes()) == null) {
            res = "him";
        }
        builder.setIcon(res);
        return builder;
    }

    /**
     * The boards of the request's stop, one list tab for each of departures and arrivals the tab
     * configuration names, in its order, and one tab with the stop's information for its location
     * and info levels. Without a configuration the tab of the request's
     * direction is shown and selected. The data and the tabs are set before the screen is attached.
     */
    public static StationTableOverviewFragment createStationTableScreen(Context context, BaseFragment host,
            StationTableOverviewFragment.StationTableTabs tabConfig, app.stationinput.ConnectionRequest request) {
        StationTableOverviewFragment screen = new StationTableOverviewFragment();
        // The list tabs share this view model and each gets the departure or arrival source
        // through sourceFor.
        screen.viewModel = new StationTableData(context, null, request, new LocationLinesViewModel(context, request.start));
        if (tabConfig == null) {
            tabConfig = new StationTableOverviewFragment.StationTableTabs(null, request.departure ? MessageLevel.DEPARTURE : MessageLevel.ARRIVAL);
        }
        screen.tabDefinitions = new ArrayList<>();
        for (MessageLevel tab : tabConfig.tabs) {
            if (tab != MessageLevel.DEPARTURE && tab != MessageLevel.ARRIVAL) {
                // The stop's information (lines, network plans, tariffs) is one tab for both.
                if (!screen.tabIndexes.containsKey(MessageLevel.INFO)) {
                    screen.tabIndexes.put(MessageLevel.INFO, screen.tabDefinitions.size());
                    screen.tabDefinitions.add(new TabDefinition(MessageLevel.INFO.id, R.string.haf_title_station_info,
                            new app.location.lines.LocationInfoFragment(null, host, screen.viewModel)));
                }
                // Each non-list level points at the single INFO tab index, so choosing any of them
                // as the default opens that tab.
                screen.tabIndexes.put(tab, screen.tabIndexes.get(MessageLevel.INFO));
                continue;
            }
            boolean departure = tab == MessageLevel.DEPARTURE;
            StationTableFragment listFragment = new StationTableFragment();
            listFragment.viewModel = screen.viewModel.sourceFor(departure);
            listFragment.setTarget(host, screen);
            // With feeder/fetcher shown, a request carrying a feeder retitles the arrival tab; a
            // fetcher does the same for departures.
            boolean feederShown = MainConfig.instance2.isLocationInfoFeederShown();
            int title = departure
                    ? (feederShown && request.fetcher != null ? R.string.haf_title_stationtable_fetcher : R.string.haf_title_stationtable_dep)
                    : (feederShown && request.feeder != null ? R.string.haf_title_stationtable_feeder : R.string.haf_title_stationtable_arr);
            screen.tabIndexes.put(tab, screen.tabDefinitions.size());
            screen.tabDefinitions.add(new TabDefinition(tab.id, title, listFragment));
        }
        // A default tab that is not among the configured tabs selects tab 0.
        Integer selected = screen.tabIndexes.get(tabConfig.defaultTab);
        screen.selectedTab = selected != null ? selected : 0;
        screen.viewModel.stationTableViewModel.mode.setValue(tabConfig.defaultTab);
        return screen;
    }

    /**
     * Joins, with ", ", the icon texts of the location's products whose class bits all lie within
     * mask, skipping products with empty text. With mask 0b0110, products A (0b0010), B (0b1000)
     * and C (0b0100) give "A, C".
     */
    public static CharSequence getProductNames(Context context, Location location, int mask) {
        String names = "";
        for (LineProduct product : location.getProducts()) {
            if ((product.getProductClass() & mask) == product.getProductClass() && product.getIcon().getText() != null
                    && product.getIcon().getText().length() > 0) {
                if (names.length() > 0) {
                    names = names + ", ";
                }
                names = names + product.getIcon().getText();
            }
        }
        return names;
    }

    /**
     * Does nothing when the activity has no navigation banner view of that type.
     */
    public static final void setNavigationBannerVisibility(Activity activity, boolean activated) {
        View view = activity.findViewById(R.id.navigation_banner);
        NavigationBannerView bannerView = (NavigationBannerView) (!(view instanceof NavigationBannerView) ? null : view);
        if (bannerView != null) {
            bannerView.setNavigationActivated(activated);
        }
    }

    /**
     * The FAVORITE anchor draws a favorite marker from drawables. Every other anchor needs an icon
     * bitmap or a style resource; without either, null is returned.
     */
    public static final Bitmap buildMarkerBitmap(Context context, MapMarker mapMarker) {
        Bitmap icon = mapMarker.icon;
        // A styleIndex of 0 means no style resource, so the icon stays null.
        if (icon == null && mapMarker.styleIndex != 0) {
            icon = BitmapFactory.decodeResource(context.getResources(), mapMarker.styleIndex);
        }
        MarkerAnchorType anchor = mapMarker.anchor;
        Bitmap bitmap = null;
        if (anchor == null || anchor != MarkerAnchorType.FAVORITE) {
            if (icon != null) {
                // The icon is scaled by the halo factor, and the original is drawn over the scaled
                // copy, shifted by the anchor fractions of the extra size. A 40x40 icon with
                // factor 1.5 gives 60x60 with 20 px extra. An anchor x of 0.5 places the icon from
                // 10 to 50, and 1.0 from 20 to 60.
                float anchorXFraction = anchor.readFraction(context, anchor.anchorXRes);
                float anchorYFraction = anchor.readFraction(context, anchor.anchorYRes);
                TypedValue value = new TypedValue();
                context.getResources().getValue(de.talnolor.android.R.dimen.haf_map_marker_halo_scalefactor, value, true);
                float iconWidth = icon.getWidth();
                int width = (int) (value.getFloat() * iconWidth);
                float iconHeight = icon.getHeight();
                int height = (int) (value.getFloat() * iconHeight);
                Bitmap iconAndHaloBitmap = Bitmap.createScaledBitmap(icon, width, height, true);
                Canvas haloCanvas = new Canvas(iconAndHaloBitmap);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                int haloColor = ContextCompat.getColor(context, de.talnolor.android.R.color.haf_map_marker_halo);
                paint.setColorFilter(new PorterDuffColorFilter(haloColor, PorterDuff.Mode.SRC_ATOP));
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                // Drawing the scaled icon onto itself with the colour filter and SRC_IN gives its
                // visible pixels the halo colour while keeping their alpha.
                haloCanvas.drawBitmap(iconAndHaloBitmap, 0.0F, 0.0F, paint);
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.setDensity(icon.getDensity());
                Canvas canvas = new Canvas(bitmap);
                int extraWidth = iconAndHaloBitmap.getWidth() - icon.getWidth();
                int extraHeight = iconAndHaloBitmap.getHeight() - icon.getHeight();
                float extraWidthValue = extraWidth;
                float left = anchorXFraction * extraWidthValue;
                float extraHeightValue = extraHeight;
                float top = anchorYFraction * extraHeightValue;
                float right = haloCanvas.getWidth() - (extraWidthValue - left);
                float bottom = haloCanvas.getHeight() - (extraHeightValue - top);
                RectF target = new RectF(left, top, right, bottom);
                paint.reset();
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                // The halo is drawn at the configured alpha, and the icon over it at full
                // strength. The scaled copy is then recycled, because only bitmap is returned.
                paint.setAlpha(context.getResources().getInteger(de.talnolor.android.R.integer.haf_map_marker_halo_alpha));
                canvas.drawBitmap(iconAndHaloBitmap, 0.0F, 0.0F, paint);
                canvas.drawBitmap(icon, null, target, null);
                iconAndHaloBitmap.recycle();
            }
        } else {
            int diameter = context.getResources()
                    .getDimensionPixelSize(de.talnolor.android.R.dimen.haf_map_marker_favorite_diameter);
            int selectedAnchorX = context.getResources()
                    .getDimensionPixelSize(de.talnolor.android.R.dimen.haf_map_marker_favorite_selected_anchor_x);
            int selectedAnchorY = context.getResources()
                    .getDimensionPixelSize(de.talnolor.android.R.dimen.haf_map_marker_favorite_selected_anchor_y);
            Location location = mapMarker.location;
            Drawable drawable = new LocationMarkerIcon(context, location).getDrawable();
            Drawable favoriteDrawable = ContextCompat.getDrawable(context,
                    app.common.AppUtils.getThemeResourceId(context, de.talnolor.android.R.attr.mapFavoriteMarker));
            float anchorXFraction = anchor.readFraction(context, anchor.anchorXRes);
            float anchorYFraction = anchor.readFraction(context, anchor.anchorYRes);
            int haloColor = context.getColor(de.talnolor.android.R.color.haf_map_marker_halo);
            // The halo alpha is placed in the top byte, and ANDing with the colour keeps its RGB.
            // Alpha 0x80 and colour 0xFF336699 give 0x80336699.
            int color = (context.getResources().getInteger(de.talnolor.android.R.integer.haf_map_marker_halo_alpha) << 24
                    | 0xffffff) & haloColor;
            bitmap = BitmapUtils.overlayDrawables(drawable, favoriteDrawable, diameter, selectedAnchorX, selectedAnchorY,
                    anchorXFraction, anchorYFraction, true, new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }
        return bitmap;
    }

    /**
     * Null list, null index, a negative index and an index past the end all give null, as does a
     * null element.
     */
    public static final <T> T getOrNull(List<? extends T> list, Integer index) {
        return list != null && index != null && index.intValue() >= 0 && index.intValue() < list.size()
                ? list.get(index) : null;
    }

    /**
     * Same as getOrNull; the converters call it under this name.
     */
    public static final <T> T getItemOrNull(List<? extends T> list, Integer index) {
        return getOrNull(list, index);
    }

    /**
     * replace chooses the message about replacing the current navigation over the plain stop
     * message. Both buttons pass the callback to their listener, and the dialog is shown at once.
     */
    public static void showStopNavigationDialog(Context context, boolean replace, StopNavigationCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.haf_navigation_stop_title);
        builder.setMessage(replace ? R.string.haf_navigation_replace_message : R.string.haf_navigation_stop_message);
        builder.setPositiveButton(de.talnolor.android.R.string.haf_yes, new ConfirmStopListener(callback));
        builder.setNegativeButton(de.talnolor.android.R.string.haf_no, new CancelStopListener(callback));
        builder.show();
    }

    /**
     * Draws a halo circle of the configured colour and alpha behind the unscaled original, both
     * centred in a canvas enlarged by the scale factor. 40x30 with factor 1.5 gives 60x45, a
     * circle of radius 22.5, and the original at (10, 7.5).
     */
    public static final Bitmap addMarkerHalo(Context context, Bitmap original) {
        TypedValue typedValue = new TypedValue();
        context.getResources().getValue(de.talnolor.android.R.dimen.haf_livemap_marker_halo_scalefactor, typedValue, true);
        float originalWidth = original.getWidth();
        int width = (int) (typedValue.getFloat() * originalWidth);
        float originalHeight = original.getHeight();
        int height = (int) (typedValue.getFloat() * originalHeight);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(ContextCompat.getColor(context, de.talnolor.android.R.color.haf_livemap_marker_halo));
        // setAlpha comes after setColor because setColor also sets the alpha from the colour
        // value, which would otherwise override the configured alpha.
        paint.setAlpha(context.getResources().getInteger(de.talnolor.android.R.integer.haf_livemap_marker_halo_alpha));
        Bitmap createBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        createBitmap.setDensity(original.getDensity());
        Canvas canvas = new Canvas(createBitmap);
        canvas.drawCircle(width / 2.0F, height / 2.0F, Math.min(width, height) / 2.0F, paint);
        canvas.drawBitmap(original, (width - original.getWidth()) / 2.0F, (height - original.getHeight()) / 2.0F, null);
        return createBitmap;
    }

    /**
     * Style ordinals 0, 1 and 2 pick the critical, info and announcement labels; null and other
     * ordinals keep the default label. The label and text fill a clickable or plain pattern, which
     * is then parsed as HTML with links.
     */
    public static CharSequence getMessageDescription(Context context, TalnolorDataTypes.MessageStyleType type, String text,
            boolean clickable) {
        int pattern = clickable ? R.string.haf_descr_messaging_clickable : R.string.haf_descr_messaging;
        Object[] args = new Object[2];
        int styleText = R.string.haf_descr_messaging_default;
        if (type != null) {
            int ordinal = type.ordinal();
            if (ordinal != 0) {
                if (ordinal != 1) {
                    if (ordinal == 2) {
                        styleText = R.string.haf_descr_messaging_announcement;
                    }
                } else {
                    styleText = R.string.haf_descr_messaging_info;
                }
            } else {
                styleText = R.string.haf_descr_messaging_critical;
            }
        }
        args[0] = context.getString(styleText);
        args[1] = text;
        return app.common.ViewUtilsKt.fromHtmlWithLinks(context, context.getString(pattern, args), true);
    }

    public static void showDepartureScreenSimple(Activity activity, Navigator navigator, PermissionHost permissionHost,
            app.stationinput.ConnectionRequest request, boolean startSearch) {
        // Shows the departure screen with forceRefresh and keepTime both false.
        showDepartureScreen(activity, navigator, permissionHost, request, startSearch, false, false);
    }

    public static final void addHciMessages(List<RouteMessage> list, List<? extends HCIMessage> messages,
            HCICommon common, boolean highlighted, String referenceName) {
        // Mask 16 sets bit 0x10, which sets the index offset to 0.
        addHciMessagesWithDefaults(list, messages, common, highlighted, referenceName, 0, 16, null);
    }
    /**
     * Index of the first connection of the list that leaves at or after the given time (its day,
     * then its HHMM departure time), or -1 when none does.
     */
    public static int findIndexAfter(app.push.subscription.ConnectionList list, TalnolorDateTime time) {
        int day = time.daysSince1980();
        int hourMinute = time.getHourMinute();
        // Unlike findConnectionIndex, only the planned departure is compared, and no match gives
        // -1 instead of 0.
        for (int i = 0; i < list.getCount(); i++) {
            Connection connection = list.getConnection(i);
            int connectionDay = connection.getDate().daysSince1980();
            if (connectionDay > day || (connectionDay == day && connection.getDepartureStop().getDepartureTime() >= hourMinute)) {
                return i;
            }
        }
        return -1;
    }
    /**
     * The icon stored under key, read through the connection JSON's icon adapter. An absent key
     * gives null.
     */
    public static Icon getIcon(JsonObject json, String key) {
        JsonElement element = json.get(key);
        return element != null ? ConnectionJson.getGson().fromJson(element, Icon.class) : null;
    }

    /** Like getIcon, but JSON null also gives null. */
    public static Icon getOptIcon(JsonObject json, String key) {
        JsonElement element = json.get(key);
        return element != null && !(element instanceof JsonNull) ? ConnectionJson.getGson().fromJson(element, Icon.class) : null;
    }

    /** The line style stored under key; absent keys and JSON null give null. */
    public static LineInfo getOptLineInfo(JsonObject json, String key) {
        JsonElement element = json.get(key);
        return element != null && !(element instanceof JsonNull) ? ConnectionJson.getGson().fromJson(element, LineInfo.class) : null;
    }

    /**
     * The name of the journey's last stop, or null when it lists no stops.
     */
    public static String getLastStopName(ExtendedSection journey) {
        int count = journey.getStopCount();
        // A missing last stop or a last stop without a location also gives null.
        if (count <= 0 || journey.getStop(count - 1) == null || journey.getStop(count - 1).getLocation() == null) {
            return null;
        }
        return journey.getStop(count - 1).getLocation().getName();
    }

    /**
     * Puts a board entry into the aggregation of its line: the first one whose primary entry has
     * the same name and direction (summary). Without one a new aggregation is added at the end;
     * sortOptions, when given, makes it compare by time.
     */
    public static void addHciMessages(List<EntryAggregation> aggregations, AttributedPart entry, LocationTimeComparator sortOptions) {
        for (EntryAggregation aggregation : aggregations) {
            AttributedPart first = aggregation.primaryEntry();
            if (aggregation.equalsNullable(first.getName(), entry.getName())
                    && aggregation.equalsNullable(first.getSummary(), entry.getSummary())) {
                aggregation.entries.add(entry);
                return;
            }
        }
        aggregations.add(new EntryAggregation(entry, sortOptions));
    }
}
