package de.talnolor.hci.model;

/**
 * The result of a trip search.
 */
public class HCIServiceResult_TripSearch extends HCIServiceResult_GenericTripSearch {
}
