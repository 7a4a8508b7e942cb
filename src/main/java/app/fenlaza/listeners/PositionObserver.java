package app.fenlaza.listeners;

import androidx.lifecycle.MutableLiveData;

import app.core.ui.view.ProductSelectionListener;

/**
 * Setzt die gemeldete Position auf dem angegebenen MutableLiveData.
 */
public class PositionObserver implements ProductSelectionListener {
    /**
     * Target that receives each reported position.
     */
    public MutableLiveData<Integer> position;

    /**
     * Konstruktor
     *
     * @param position Wird gesetzt.
     */
    public PositionObserver(MutableLiveData<Integer> position) {
        this.position = position;
    }

    /**
     * Übernimmt den übergebenen Wert in das referenzierte LiveData.
     *
     * @param position Die neue Position
     */
    @Override
    public void onIndexChanged(int position) {
        // postValue allows calls from any thread. If several positions arrive before delivery,
        // only the last one reaches observers.
        this.position.postValue(position);
    }
}
