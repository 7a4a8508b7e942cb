package app.common;

import java.io.IOException;

/**
 * A copy between streams that failed on one side: reading the source ({@link ReadException}) or
 * writing the target ({@link WriteException}). The cause is the stream's own exception.
 */
public class StorageException extends IOException {
    public StorageException(IOException cause) {
        super(cause);
    }
}
