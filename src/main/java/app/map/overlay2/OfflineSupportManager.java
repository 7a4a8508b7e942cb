package app.map.overlay2;

import android.content.Context;
import android.text.TextUtils;

import de.talnolor.maps.pojo.OfflineSupport;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the offline support objects by name.
 */
public class OfflineSupportManager {

	/**
	 * Created on the first getInstance call and kept for the rest of the process.
	 */
	public static OfflineSupportManager instance;
	public Map<String, OfflineSupport> supportByName = new HashMap<String, OfflineSupport>();

	public static OfflineSupportManager getInstance() {
		if (instance == null) {
			instance = new OfflineSupportManager();
		}
		return instance;
	}

	/**
	 * Returns the path of the base package of an offline support object
	 * in the external tiles directory.
	 *
	 * @param name
	 *            The name of the offline support object.
	 * @param context
	 *            The context to resolve files on the current android version.
	 * @return the path, or null if there is no base package for the name
	 */
	public String getTilePath(String name, Context context) {
		OfflineSupport support = supportByName.get(name);
		// An unknown name and an entry with an empty base package both give null.
		if (support != null && !TextUtils.isEmpty(support.getBasePackage())) {
			// Example: with the base package "city", the result is the external "tiles" files
			// directory, then the separator, then "city".
			return context.getExternalFilesDir("tiles") + File.separator + support.getBasePackage();
		}
		return null;
	}
}
