/*
 * Runnable that, when run, reloads the tariff filter configuration through the screen's view model
 * tariff loader.
 */
package app.tariff;

public final class RefreshRunnable implements Runnable {
    public final TariffScreen screen;

    @Override
    public final void run() {
        this.screen.viewModel.tariffLoader.loadFilterConfig();
    }

    public RefreshRunnable(TariffScreen tariffScreen) {
        this.screen = tariffScreen;
    }
}
