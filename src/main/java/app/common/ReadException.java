package app.common;

import java.io.IOException;

/**
 * Reading the source stream of a copy failed.
 */
public class ReadException extends StorageException {
    public ReadException(IOException cause) {
        super(cause);
    }
}
