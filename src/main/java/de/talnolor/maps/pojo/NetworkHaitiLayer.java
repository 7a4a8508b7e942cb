package de.talnolor.maps.pojo;

/**
 * The tile layer of the network map in the map configuration.
 */
public class NetworkHaitiLayer extends HaitiLayer {
}
