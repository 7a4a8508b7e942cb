/*
 * Called by a completing task with its sub tasks, possibly none.
 */
package c.a.n.startup;

public interface TaskCallback {

    void dispatch(StartupTask... next);

}
