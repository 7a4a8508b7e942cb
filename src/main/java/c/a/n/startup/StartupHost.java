package c.a.n.startup;

/**
 * Host of a StartupCoordinator.
 */
public interface StartupHost {

}
