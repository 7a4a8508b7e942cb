/*
 * Holds location providers by name behind a static instance field.
 */
package app.map.overlay2;

import java.util.HashMap;
import java.util.Map;

public class ProviderRegistry {
	public static ProviderRegistry instance;

	public Map<String, LocationProvider> providersByName = new HashMap<String, LocationProvider>();


}
