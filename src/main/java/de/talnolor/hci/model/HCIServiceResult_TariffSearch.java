package de.talnolor.hci.model;

public class HCIServiceResult_TariffSearch extends HCIServiceResult {

    private HCITariffResult trfRes;

    public HCITariffResult getTrfRes() {
        return trfRes;
    }
}
