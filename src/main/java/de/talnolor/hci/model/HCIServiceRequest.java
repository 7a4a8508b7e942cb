package de.talnolor.hci.model;

/**
 * Base of the service requests; each method has its own request type.
 */
public abstract class HCIServiceRequest {
}
