/*
 * Base for tariff list sources that expose tariff data and filter state to a screen through
 * LiveData. Subclasses supply the list and details LiveData. loadFilterConfig parses the filter
 * configuration JSON in the background and checks whether filtering applies to the current
 * details. It then posts loading false and the resulting filter info. postValue is used
 * throughout, so these fields can be updated from the background action.
 */
package app.tariff;

import android.content.Context;
import android.content.res.Resources;

import androidx.lifecycle.LiveData;

import app.json.JsonMapper;
import app.json.JsonReadException;
import app.push.subscription.Identifiable;
import app.tariff.filter.FilterConfigException;
import app.tariff.filter.FilterState;
import app.util.AppUtils;

import de.talnolor.tariff.filters.config.TariffFilter;
import de.talnolor.tariff.filters.config.TariffFilterConfig;

import androidx.lifecycle.MutableLiveData;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public abstract class TariffListAdapter {

    public final Context context;
    public final MutableLiveData<String> filterTitleLiveData;
    /**
     * Holds no value until someone posts one; loadFilterConfig posts false when it finishes, and
     * subclasses may post true before starting.
     */
    public final MutableLiveData<Boolean> loadingLiveData;
    /**
     * Receives a TariffFilterInfo holding the parsed config, a new FilterState and whether
     * filtering is offered.
     */
    public final MutableLiveData<TariffFilterInfo> filterLiveData;

    public abstract LiveData<List<Identifiable>> tariffListLiveData();

    public abstract LiveData<TariffBuilder.TariffDetails> tariffLiveData();

    public TariffListAdapter(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.filterTitleLiveData = new MutableLiveData<>();
        this.loadingLiveData = new MutableLiveData<>();
        this.filterLiveData = new MutableLiveData<>();
    }


    /**
     * Runs through AppUtils.doAsync. It reads the filter configuration, decides whether filtering
     * is offered, then sets loading to false and sets the filter info.
     */
    public void loadFilterConfig() {
        Context mcontext = this.context;
        final class LoadConfigAction extends Lambda<Unit> implements Function0<Unit> {
            @Override
            public Unit invoke() {
                TariffFilterConfig config;
                // A missing resource or an IO or JSON error is rethrown as FilterConfigException
                // inside the async action. Then neither loading false nor filter info is posted.
                try {
                    InputStream inputStream = TariffFilterConfig.openStream(mcontext);
                    // An InputStreamReader created without a charset decodes with the platform
                    // default charset.
                    Reader reader = new InputStreamReader(inputStream);
                    try {
                        config = new JsonMapper().fromJson(reader, TariffFilterConfig.class);
                    } catch (Throwable th) {
                        // close the reader, keeping the original failure
                        try {
                            reader.close();
                        } catch (Throwable th2) {
                            th.addSuppressed(th2);
                        }
                        throw th;
                    }
                    // Closing the reader on success also closes the underlying stream.
                    reader.close();
                } catch (Resources.NotFoundException | IOException | JsonReadException e) {
                    throw new FilterConfigException("cannot load filter configuration", e);
                }

                // Reads the details as they are when the action runs; if none are set yet,
                // filtering is reported as unavailable.
                TariffBuilder.TariffDetails tariffDetails = tariffLiveData().getValue();

                // True only when the first ticket of the first group has at least one filter
                // parameter and some row of config.filters is non-empty. For example, parameters
                // {zone:[A]} with filters [[], [f1]] gives true, while filters [[]] or empty
                // parameters give false.
                boolean filterAvailable = false;
                if (tariffDetails != null) {
                    List<TariffBuilder.TicketGroup> tl = tariffDetails.groups;
                    if (tl != null && !tl.isEmpty()) {
                        Intrinsics.checkNotNullExpressionValue(tl.get(0), "tl[0]");
                        List<TariffBuilder.TariffTicket> firstGroupTickets = tl.get(0).tickets;
                        Intrinsics.checkNotNullExpressionValue(firstGroupTickets, "tl[0].tariffList");
                        // Only the first ticket of the first group is checked; other tickets and
                        // groups are not looked at.
                        if (!firstGroupTickets.isEmpty()) {
                            Intrinsics.checkNotNullExpressionValue(tl.get(0), "tl[0]");

                            List<TariffBuilder.TariffTicket> tariffTickets = tl.get(0).tickets;
                            Intrinsics.checkNotNullExpressionValue(tariffTickets.get(0), "tl[0].tariffList[0]");

                            Map<String, List<String>> filterValues = tariffTickets.get(0).parameters;
                            Intrinsics.checkNotNullExpressionValue(filterValues, "tl[0].tariffList[0].filterValues");
                            if (!filterValues.isEmpty()) {
                                Intrinsics.checkNotNullExpressionValue(config, "config");
                                // Scans the filter rows and stops at the first non-empty one.
                                Iterator<List<TariffFilter>> it = config.filters.iterator();
                                while (true) {
                                    if (it.hasNext()) {
                                        Collection<TariffFilter> row = it.next();
                                        Intrinsics.checkNotNullExpressionValue(row, "row");
                                        if (!row.isEmpty()) {
                                            filterAvailable = true;
                                            break;
                                        }
                                    } else {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                // Loading is cleared before the filter info is posted, also when filtering is
                // unavailable.
                TariffListAdapter.this.loadingLiveData.postValue(false);

                Intrinsics.checkNotNullExpressionValue(config, "config");

                // Each load builds a fresh FilterState from the config, so any earlier state is
                // replaced rather than kept.
                FilterState state = new FilterState(config);
                TariffListAdapter.this.filterLiveData.postValue(new TariffFilterInfo(config, state, filterAvailable));
                return Unit.INSTANCE;
            }

            public LoadConfigAction() {
                super(0);
            }
        }

        // The parsing, the checks and both posts all happen inside this action, not on the calling
        // thread.
        AppUtils.doAsync(new LoadConfigAction());
    }
}
