package app.fenlaza.listeners;

import androidx.lifecycle.MutableLiveData;

/**
 * Kapselt den Pagingstatus für beliebige Listen.
 */
public class PagingState {

    /**
     * Die aktuelle Seitenzahl.
     */
    public final MutableLiveData<Integer> pageNumber;

    /**
     * Die Anzahl der Seiten für das akuelle Model
     */
    public final MutableLiveData<Integer> pageCount;

    /**
     * Die Seitengröße bei (evtl.) paginierten Anfragen.
     */
    public final int pageSize;

    /**
     * Die Seite, mit der pageNumber beginnt.
     */
    public final int initialPage;

    /**
     * Initialisiert das Paging-Statusobjekt.
     *
     * @param initialPage Die Seite, in der das Paging beginnt.
     */
    public PagingState(int initialPage, int pageSize) {
        // pageCount starts at 0 until the real count is known.
        pageNumber = new MutableLiveData<>(Integer.valueOf(initialPage));
        pageCount = new MutableLiveData<>(Integer.valueOf(0));
        // Fixed for the object's lifetime.
        this.pageSize = pageSize;
        this.initialPage = initialPage;
    }
}
