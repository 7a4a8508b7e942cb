/*
 * Runnable that, when run, finishes the activity it gets from the stored tariff screen through
 * requireActivity.
 */
package app.tariff;

public final class ActivityFinishRunnable implements Runnable {
    public final TariffScreen screen;

    @Override
    public final void run() {
        this.screen.requireActivity().finish();
    }

    public ActivityFinishRunnable(TariffScreen tariffScreen) {
        this.screen = tariffScreen;
    }
}
