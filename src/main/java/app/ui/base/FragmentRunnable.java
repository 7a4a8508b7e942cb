package app.ui.base;

/**
 * Runs a task for a fragment once the fragment is attached: right away if it already is,
 * otherwise when it gets attached.
 */
public class FragmentRunnable implements Runnable {

    public final BaseFragment fragment;
    public final Runnable task;

    public FragmentRunnable(BaseFragment fragment, Runnable task) {
        this.fragment = fragment;
        this.task = task;
    }

    @Override
    public void run() {
        fragment.runWhenAttached(task);
    }
}
