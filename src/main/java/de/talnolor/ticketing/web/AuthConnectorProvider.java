/*
 * Supplies the EOS ticketing connector as a no-argument Kotlin function for the auth helper's
 * Lazy. It creates the connector through AppUtils only when the app's ticketing system is EOS, and
 * otherwise returns null, which callers must check.
 */
package de.talnolor.ticketing.web;

import app.ticketing.TicketingSystem;
import app.util.AppUtils;

import de.talnolor.ticketing.TicketEosConnector;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class AuthConnectorProvider extends Lambda<TicketEosConnector> implements Function0<TicketEosConnector> {
    public static final AuthConnectorProvider INSTANCE = new AuthConnectorProvider();

    public AuthConnectorProvider() {
        super(0);
    }

    @Override
    public TicketEosConnector invoke() {
        return AppUtils.isTicketingSystem(TicketingSystem.EOS) ?
                AppUtils.createTicketingConnector(TicketEosConnector.class) : null;
    }
}
