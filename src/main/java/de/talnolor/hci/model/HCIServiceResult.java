package de.talnolor.hci.model;

/**
 * Base of the service results; each method has its own result type.
 */
public abstract class HCIServiceResult {
}
