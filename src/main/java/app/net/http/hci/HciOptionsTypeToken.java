package app.net.http.hci;

import app.request.task.HciOptionsLoader;

import com.google.gson.reflect.TypeToken;

import de.talnolor.hci.handler.options.HciOptionHandler;

import java.util.Map;

/**
 * The type of the option handler file's content: handlers by option key.
 */
public class HciOptionsTypeToken extends TypeToken<Map<String, HciOptionHandler>> {

    /** The loader whose gson reads that content. */
    public final HciOptionsLoader loader;

    public HciOptionsTypeToken(HciOptionsLoader loader) {
        this.loader = loader;
    }
}
