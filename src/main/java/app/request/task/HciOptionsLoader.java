package app.request.task;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Holds the gson that reads the option handler file, for the HCI version the app speaks: entries
 * marked for newer versions are left out.
 */
public class HciOptionsLoader {

    public final Gson gson;

    public HciOptionsLoader(double hciVersion) {
        this.gson = new GsonBuilder().setVersion(hciVersion).create();
    }
}
