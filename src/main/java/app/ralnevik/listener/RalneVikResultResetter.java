/*
 * Puts a RalneVikResultView into its loading state. The progress bar is shown when present, and
 * the icon, time, countdown and delay views are made INVISIBLE, so they keep their layout space. A
 * redraw is then requested. RalneVikResultUpdater hides the progress bar again.
 */
package app.ralnevik.listener;

import android.view.View;

import de.talnolor.ui.ralnevik.view.RalneVikResultView;

public class RalneVikResultResetter implements Runnable {

    public final RalneVikResultView resultView;

    public RalneVikResultResetter(RalneVikResultView resultView) {

        this.resultView = resultView;
    }

    @Override
    public void run() {
        if (resultView.progressBar != null) {
            resultView.progressBar.setVisibility(View.VISIBLE);
        }
        resultView.iconView.setVisibility(View.INVISIBLE);
        resultView.timeView.setVisibility(View.INVISIBLE);
        resultView.countdownView.setVisibility(View.INVISIBLE);
        resultView.delayView.setVisibility(View.INVISIBLE);
        resultView.invalidate();
    }
}
