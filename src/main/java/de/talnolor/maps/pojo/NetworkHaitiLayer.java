package de.talnolor.maps.pojo;

/**
 * The tile layer of the network map in the map configuration.
 */
public class NetworkHaitiLayer extends HaitiLayer {
    /** Whether the network layer starts switched on; unset counts as on. */
    public Boolean enabled;

    public Boolean getEnabled() {
        return enabled;
    }
}
