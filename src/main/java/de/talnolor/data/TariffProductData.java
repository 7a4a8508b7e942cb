package de.talnolor.data;

import app.push.subscription.Marker;

import java.util.Date;
import java.util.List;

/**
 * The data of one bookable tariff product, as a ticketing library needs it to sell the ticket.
 */
public interface TariffProductData {
    String getPath();

    String getReconstructionKey();

    String getTariffLevelIdentifier();

    String getProductIdentifier();

    int getQuantity();

    /** The price in the currency's smallest unit. */
    int getPrice();

    String getCurrency();

    String getComfortLevelIdentifier();

    String getCustomerTypeIdentifier();

    String getProductOwnerIdentifier();

    /** Whether the product is a flat fare, valid regardless of the trip. */
    boolean isFlatFare();

    Date getValidityBegin();

    /** The ticketing library that sells this product. */
    TalnolorDataTypes.TicketingLibraryType requiredLibrary();

    List<String> getTariffZoneIdentifiers();

    Marker getStartLocation();

    Marker getViaLocation();

    Marker getDestinationLocation();
}
