/*
 * Checked exception carrying a status code, given either as an int or as a NetworkStatuscodes
 * constant converted with value(); the message is also kept in a public field.
 */
package app.core;

import de.talnolor.data.TalnolorDataTypes;

public final class TalnolorException extends Exception {

    public static final long serialVersionUID = -2984400438190360330L;

    public int code;
    public String message;
    public byte[] data;

    public TalnolorException(TalnolorDataTypes.NetworkStatuscodes code, String msg, String url) {
        this(code.value(), msg, url);
    }

    public TalnolorException(int code, String msg, String url) {
        super(msg);
        this.code = code;
        this.message = msg;
        // url must be non-null, as indexOf is called on it.
        int i = url.indexOf('?');
        if (i > 0) {
            url.substring(0, i);
        }
    }
}
