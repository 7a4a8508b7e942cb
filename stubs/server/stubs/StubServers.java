// Starts and stops all stand-ins for the outside servers that can't be had, on the ports the app's settings (haf_config_merge, haf_http_tracker_urls) name.
package stubs;

import java.io.IOException;

import stubs.hci.HciStubServer;
import stubs.networkmap.NetworkMapStubServer;
import stubs.news.NewsStubServer;
import stubs.profiles.ProfileStubServer;
import stubs.ticket.TicketStubServer;
import stubs.tracking.TrackingStubServer;

/**
 * All stand-in servers together, for the start command and tests: {@link #startAll()} starts each
 * on its configured port, {@link #stopAll()} stops those started. A stand-in whose port is taken
 * makes startAll fail, after stopping the ones it had started.
 */
public final class StubServers {

    public static final int HCI_PORT = 8642;
    public static final int NEWS_PORT = 8644;
    public static final int TICKET_PORT = 8645;
    public static final int NETWORKMAP_PORT = 8646;
    public static final int PROFILES_PORT = 8647;
    public static final int TRACKING_PORT = 8648;

    private static StubServers running;

    public final HciStubServer hci;
    public final NewsStubServer news;
    public final TicketStubServer ticket;
    public final NetworkMapStubServer networkMaps;
    public final ProfileStubServer profiles;
    public final TrackingStubServer tracking;

    private StubServers(HciStubServer hci, NewsStubServer news, TicketStubServer ticket, NetworkMapStubServer networkMaps,
            ProfileStubServer profiles, TrackingStubServer tracking) {
        this.hci = hci;
        this.news = news;
        this.ticket = ticket;
        this.networkMaps = networkMaps;
        this.profiles = profiles;
        this.tracking = tracking;
    }

    /**
     * Starts all stand-ins on their configured ports; when they already run, returns those. A port
     * still held by a process that is ending (the test process before this one) is tried again for
     * up to a minute.
     */
    public static synchronized StubServers startAll() throws IOException {
        if (running != null) {
            return running;
        }
        long giveUp = System.currentTimeMillis() + 60_000;
        while (true) {
            try {
                return startOnce();
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > giveUp) {
                    throw e;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        }
    }

    private static StubServers startOnce() throws IOException {
        HciStubServer hci = null;
        NewsStubServer news = null;
        TicketStubServer ticket = null;
        NetworkMapStubServer networkMaps = null;
        ProfileStubServer profiles = null;
        try {
            hci = HciStubServer.start(HCI_PORT);
            news = NewsStubServer.start(NEWS_PORT);
            ticket = TicketStubServer.start(TICKET_PORT);
            networkMaps = NetworkMapStubServer.start(NETWORKMAP_PORT);
            profiles = ProfileStubServer.start(PROFILES_PORT);
            TrackingStubServer tracking = TrackingStubServer.start(TRACKING_PORT);
            running = new StubServers(hci, news, ticket, networkMaps, profiles, tracking);
            return running;
        } catch (IOException | RuntimeException e) {
            if (profiles != null) {
                profiles.stop();
            }
            if (networkMaps != null) {
                networkMaps.stop();
            }
            if (ticket != null) {
                ticket.stop();
            }
            if (news != null) {
                news.stop();
            }
            if (hci != null) {
                hci.stop();
            }
            throw e;
        }
    }

    /** The stand-ins started by {@link #startAll()}, null when none run. */
    public static synchronized StubServers running() {
        return running;
    }

    /** Stops the stand-ins started by {@link #startAll()}, if any. */
    public static synchronized void stopAll() {
        if (running == null) {
            return;
        }
        running.tracking.stop();
        running.profiles.stop();
        running.networkMaps.stop();
        running.ticket.stop();
        running.news.stop();
        running.hci.stop();
        running = null;
    }

    /** Starts all stand-ins, prints their addresses and runs until killed. */
    public static void main(String[] args) throws Exception {
        StubServers all = startAll();
        System.out.println("journey planner " + all.hci.url());
        System.out.println("news            " + all.news.channelListUrl());
        System.out.println("ticket shop     " + all.ticket.shopUrl());
        System.out.println("network maps    " + all.networkMaps.listUrl());
        System.out.println("profiles        " + all.profiles.profilesUrl());
        System.out.println("tracking        " + all.tracking.trackerUrl());
        System.out.flush();
        Runtime.getRuntime().addShutdownHook(new Thread(StubServers::stopAll));
        Thread.currentThread().join();
    }
}
