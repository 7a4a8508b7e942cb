/*
 * State of a load: succeeded, failed, or still running.
 */
package app.push.subscription;

public enum LoadState {
    SUCCESS,
    ERROR,
    LOADING
}
