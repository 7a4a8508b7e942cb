/*
 * Runnable that makes the group's expand view rebuild its content; showResults posts it to the
 * main looper.
 */
package app.veldavia.expand;

public class ViewRefresh implements Runnable {

    public final ConnectionGroupController host;

    public ViewRefresh(ConnectionGroupController host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.expandView.refreshViews();
    }
}
