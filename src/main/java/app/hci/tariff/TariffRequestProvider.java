package app.hci.tariff;

import de.talnolor.hci.model.HCITariffRequest;

/**
 * Supplies the tariff part that a request builder adds to its trip searches.
 */
public interface TariffRequestProvider {

    HCITariffRequest create();
}
