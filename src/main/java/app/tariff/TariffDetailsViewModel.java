/*
 * Exposes LiveData for a tariff details screen, all derived from one TariffListAdapter. Details,
 * title and tickets are the adapter's own LiveData instances. Every flag is a Transformations.map
 * over one adapter source, so it recomputes only when that source emits. noteDismissed is a
 * MutableLiveData that starts false. The loading mappers read its current value but do not observe
 * it, and they require it to stay non-null.
 */
package app.tariff;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import app.push.subscription.Identifiable;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public abstract class TariffDetailsViewModel extends ViewModel {
    /**
     * Must never be set to null: the mappers over loadingLiveData call checkNotNull on its value
     * and would throw.
     */
    public final MutableLiveData<Boolean> noteDismissed;
    public final MutableLiveData<Boolean> quickActionDismissed;
    public final TariffListAdapter tariffLoader;
    public final MutableLiveData<String> title;
    public final LiveData<TariffBuilder.TariffDetails> tariffDetails;
    public final LiveData<Boolean> showNote;
    public final LiveData<Boolean> quickActionEnabled;
    public final LiveData<Boolean> hasFilterInfo;
    public final LiveData<Boolean> hasTickets;
    public final LiveData<Boolean> noTickets;
    public final LiveData<Boolean> showTicketList;
    public final LiveData<List<Identifiable>> tickets;

    public TariffDetailsViewModel(TariffListAdapter tariffLoader) {
        // Throws a NullPointerException at once for a null loader instead of failing later inside
        // a mapping.
        Intrinsics.checkNotNullParameter(tariffLoader, "tariffLoader");
        this.tariffLoader = tariffLoader;
        this.tariffDetails = tariffLoader.tariffLiveData();
        // Mapped over loadingLiveData, so it recomputes only when that emits. A later change to
        // noteDismissed does not update it on its own.
        LiveData<Boolean> showNoteData = Transformations.map(this.tariffLoader.loadingLiveData, new LoadingStateMapper(1, this));
        Intrinsics.checkNotNullExpressionValue(showNoteData, "Transformations\n        \u2026ble.value!!.not() && it }");
        this.showNote = showNoteData;
        // True whenever the filter source holds any TariffFilterInfo, whether or not that info has
        // a valid filter.
        LiveData<Boolean> filterInfoData = Transformations.map(this.tariffLoader.filterLiveData, NotNullMapper.INSTANCE);
        Intrinsics.checkNotNullExpressionValue(filterInfoData, "Transformations\n        \u2026ilterInfo) { it != null }");
        this.hasFilterInfo = filterInfoData;
        // Created after the showNote mapping, which is fine because the mapper reads this field
        // only when the loading source emits.
        this.noteDismissed = new MutableLiveData<>(Boolean.FALSE);
        // Uses mode 0, which also reads noteDismissed; the value flips to true only after the note
        // is dismissed and loading then emits true.
        LiveData<Boolean> quickActionData = Transformations.map(this.tariffLoader.loadingLiveData, new LoadingStateMapper(0, this));
        Intrinsics.checkNotNullExpressionValue(quickActionData, "Transformations\n        \u2026freshable.value!! && it }");
        this.quickActionEnabled = quickActionData;
        this.quickActionDismissed = new MutableLiveData<>(Boolean.FALSE);
        // Shares the loader's own MutableLiveData, so writing to title changes the loader's value.
        this.title = this.tariffLoader.filterTitleLiveData;
        // Emits null, not false, while the list is null.
        LiveData<Boolean> hasTicketsData = Transformations.map(this.tariffLoader.tariffListLiveData(), NotEmptyMapper.INSTANCE);
        Intrinsics.checkNotNullExpressionValue(hasTicketsData, "Transformations\n        \u2026ist) { it?.isNotEmpty() }");
        this.hasTickets = hasTicketsData;
        this.tickets = this.tariffLoader.tariffListLiveData();
        // noTickets is never null once the source emits, so showTicketList below is always a
        // concrete Boolean.
        LiveData<Boolean> noTicketsData = Transformations.map(this.tickets, NoTicketsMapper.INSTANCE);
        Intrinsics.checkNotNullExpressionValue(noTicketsData, "Transformations.map(vari\u2026.isEmpty() ?: false\n    }");
        this.noTickets = noTicketsData;
        LiveData<Boolean> showTicketListData = Transformations.map(noTicketsData, NegationMapper.INSTANCE);
        Intrinsics.checkNotNullExpressionValue(showTicketListData, "Transformations.map(spin\u2026Visibility) { it?.not() }");
        this.showTicketList = showTicketListData;
    }

    // Mode 0: dismissed and loaded; mode 1: not dismissed and loaded.
    private static final class LoadingStateMapper<I, O> implements Function {

        /**
         * Only 0 and 1 are passed in this class; apply handles no other value.
         */
        final int mode;
        final TariffDetailsViewModel viewModel;

        public LoadingStateMapper(int mode, TariffDetailsViewModel viewModel) {
            this.mode = mode;
            this.viewModel = viewModel;
        }

        /**
         * Returns a Boolean that is true only when the loading value is true and the dismissal
         * state matches the mode. A null loading value throws only when the dismissal check has
         * already passed; otherwise apply returns false without reading it.
         */
        public final Object apply(Object obj) {

            int mode = this.mode;
            boolean other = false;

            switch (mode) {
                case 0: {
                    Boolean isVisible = (Boolean) obj;
                    Boolean dismissed = this.viewModel.noteDismissed.getValue();
                    Intrinsics.checkNotNull(dismissed);
                    if (dismissed) {
                        Intrinsics.checkNotNullExpressionValue(isVisible, "it");
                        if (isVisible) {
                            other = true;
                        }
                    }
                    return other;
                }
                case 1: {
                    Boolean isVisible = (Boolean) obj;
                    Boolean dismissed = this.viewModel.noteDismissed.getValue();
                    Intrinsics.checkNotNull(dismissed);
                    if (!dismissed) {
                        Intrinsics.checkNotNullExpressionValue(isVisible, "it");
                        if (isVisible) {
                            other = true;
                        }
                    }
                    return other;
                }
                default:
                    // Throws a NullPointerException for any other mode.
                    throw null;
            }
        }
    }

    public static final class NotNullMapper<I, O> implements Function {

        public static final NotNullMapper INSTANCE = new NotNullMapper();

        public Object apply(Object obj) {
            // The cast only checks the type; it changes no value, so this is a plain null check.
            return (TariffFilterInfo) obj != null;
        }
    }

    private static final class NotEmptyMapper<I, O> implements Function {
        static final NotEmptyMapper INSTANCE = new NotEmptyMapper();

        NotEmptyMapper() {
        }

        /**
         * Null passes through as null, so observers cannot tell a missing list from an undecided
         * state.
         */
        public Object apply(Object obj) {
            List list = (List) obj;
            if (list != null) {
                return !list.isEmpty();
            }
            return null;
        }
    }

    // True for an empty list or a list with exactly one entry without id.
    private static final class NoTicketsMapper<I, O> implements Function {
        static final NoTicketsMapper INSTANCE = new NoTicketsMapper();

        NoTicketsMapper() {
        }

        /**
         * Counts entries without id across the whole list. For example, [no id, id "x"] gives n=1
         * and returns true, while two entries without id return false.
         */
        public final Object apply(Object obj) {

            List list = (List) obj;

            if (list != null) {
                int n = 0;
                if (!list.isEmpty()) {
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        Identifiable identifiable = (Identifiable) it.next();
                        // Only entries without id increase n; the overflow check keeps a wrap past
                        // Integer.MAX_VALUE from passing as a count.
                        if (identifiable.getId() == null && ++n < 0) {
                            throw new ArithmeticException("Count overflow has happened.");
                        }
                    }
                }
                if (n == 1) {
                    return true;
                }
            }

            // A null list gives false, and a non-empty list whose id-less count is not 1 also
            // gives false.
            return list != null && list.isEmpty();
        }
    }

    private static final class NegationMapper<I, O> implements Function {
        static final NegationMapper INSTANCE = new NegationMapper();

        NegationMapper() {
        }

        public Object apply(Object obj) {
            Boolean bool = (Boolean) obj;
            if (bool != null) {
                // Null stays null; a value is negated.
                return Boolean.valueOf(bool == false);
            }
            return null;
        }
    }
}
