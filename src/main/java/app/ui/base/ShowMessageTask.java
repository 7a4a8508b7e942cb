package app.ui.base;

/**
 * Ends the loading state of a web screen so that a message about the page can be seen. Runs on
 * the main thread.
 */
public class ShowMessageTask implements Runnable {

    public final WebFragment fragment;

    public ShowMessageTask(WebFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.setLoading(false);
    }
}
