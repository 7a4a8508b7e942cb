/*
 * Wraps an input stream and copies every byte that read returns into a second output stream, so
 * consumed data can be captured alongside normal reading; closing closes both streams.
 */
package app.net.http;

import app.util.AppUtils;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * TeeInputStream writes read bytes into a secondary output stream
 */
public final class TeeInputStream extends FilterInputStream {
    /**
     * Receives the copy of each byte read; it is closed together with the wrapped stream.
     */
    public final OutputStream logStream;

    /**
     * delegates the read functions to the inputstream and writes the
     * returned values into the logstream
     */
    public TeeInputStream(InputStream inputData, OutputStream logStream) {
        super(inputData);
        this.logStream = logStream;
    }

    @Override
    public void close() throws IOException {
        OutputStream logStream = this.logStream;
        try {
            // If closing the wrapped stream fails, the log stream is still closed through
            // AppUtils.closeFinally with that failure, and the failure is rethrown.
            super.close();
        } catch (Throwable e) {
            try {
                throw e;
            } finally {
                AppUtils.closeFinally(logStream, e);
            }
        }
        AppUtils.closeFinally(logStream, null);
    }

    @Override
    public int read() throws IOException {
        int readData = super.read();
        // -1 marks end of stream and is not written.
        if (readData >= 0) {
            logStream.write(readData);
        }
        return readData;
    }

    @Override
    public int read(byte[] b) throws IOException {
        // Routes through the three-argument read so each byte is copied exactly once.
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int readCount = super.read(b, off, len);
        // Only the bytes actually read are copied; a count of -1 or 0 writes nothing.
        if (readCount > 0) {
            logStream.write(b, off, readCount);
        }
        return readCount;
    }

}
