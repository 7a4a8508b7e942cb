package app.push;

/**
 * Takes the bytes of a server answer one by one as they arrive.
 */
public interface ByteSink {
    void consume(byte b);
}
