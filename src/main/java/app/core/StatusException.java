/*
 * Checked exception holding a numeric status code; the message is kept both by Exception and in
 * the public message field.
 */
package app.core;

/**
 * Status Exception
 */
public final class StatusException extends Exception {

    public int code;
    public String message;

    public StatusException(int code, String msg) {
        super(msg);
        this.code = code;
        this.message = msg;
    }
}
