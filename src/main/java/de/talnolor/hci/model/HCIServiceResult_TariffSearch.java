package de.talnolor.hci.model;

/**
 * The result of a tariff search.
 */
public class HCIServiceResult_TariffSearch extends HCIServiceResult {

    private HCITariffResult trfRes;

    public HCITariffResult getTrfRes() {
        return trfRes;
    }
}
