package app.map.overlay;

import app.json.JsonReadException;

import support.text.builder.outline.StringBuilders;

public class MissingConfigException extends JsonReadException {
    /**
     * Constructs the exception with the specified key for the missing config.
     *
     * @param key the key for the missing config.
     */
    public MissingConfigException(String key) {
        // The message is the fixed prefix followed by the missing key, so the key can be found in
        // logs.
        super(StringBuilders.concat("missing configuration for key: ", key));
    }
}
