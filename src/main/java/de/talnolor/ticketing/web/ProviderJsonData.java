package de.talnolor.ticketing.web;

/**
 * A request of the ticket web page to a provider, read from JSON: what to do ("get", "set",
 * "delete"), on which stored entry, with which value, and whether to log in first.
 */
public class ProviderJsonData {
    public String request;
    public String name;
    public String key;
    public String value;
    public boolean showLoginScreen;

    public String getRequest() {
        return request;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public boolean getShowLoginScreen() {
        return showLoginScreen;
    }
}
