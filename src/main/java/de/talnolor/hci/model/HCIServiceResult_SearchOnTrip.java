package de.talnolor.hci.model;

/**
 * The result of a search on trip.
 */
public class HCIServiceResult_SearchOnTrip extends HCIServiceResult_GenericTripSearch {
}
