/*
 * Wraps a plain text as a serializable identifier whose key is the text itself and whose origin is
 * always HCI.
 */
package app.talnolor.journey;

import app.push.subscription.Identifier;

import java.io.Serializable;

public class HciTextRef
extends Identifier
implements Serializable {
    public static final long serialVersionUID = -8863292072543280747L;
    public String text;

    public HciTextRef(String text) {
        this.text = text;
    }

    @Override
    public String getKey() {
        return this.text;
    }

    @Override
    public Origin getOrigin() {
        return Origin.HCI;
    }
}
