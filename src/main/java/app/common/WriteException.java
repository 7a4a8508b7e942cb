package app.common;

import java.io.IOException;

/**
 * Writing the target stream of a copy failed.
 */
public class WriteException extends StorageException {
    public WriteException(IOException cause) {
        super(cause);
    }
}
