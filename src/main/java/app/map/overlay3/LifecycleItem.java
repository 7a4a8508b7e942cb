/*
 * Map item that carries a single lifecycle event, chosen from the nested enum, to map consumers.
 */
package app.map.overlay3;

public class LifecycleItem extends MapItem {

    public enum LifecycleEvent {
        PAUSE,
        RESUME,
        START,
        STOP,
        ONDESTROY,
        DETACH
    }

    public LifecycleEvent event;

    public LifecycleItem(LifecycleEvent event) {
        this.event = event;
    }
}
