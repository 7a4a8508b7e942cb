/*
 * Wraps a RouteMessage and forwards every accessor, equals and hashCode to it. Subclasses can
 * override single accessors and inherit the rest. Each call reads the delegate field at that
 * moment, so replacing the field changes all later answers. A null delegate makes every method
 * throw NullPointerException.
 */
package app.display;

import app.push.subscription.Identifier;
import app.push.subscription.RouteMessage;

import de.talnolor.data.TalnolorDataTypes;

import java.util.Set;

public class MessageDelegate implements RouteMessage {
    /**
     * Public and non-final. It is read on every call rather than cached.
     */
    public RouteMessage delegate;

    public MessageDelegate(RouteMessage delegate) {
        this.delegate = delegate;
    }

    @Override
    public String getId() {
        return delegate.getId();
    }

    @Override
    public String getTitle() {
        return delegate.getTitle();
    }

    @Override
    public String getText() {
        return delegate.getText();
    }

    @Override
    public int getType() {
        return delegate.getType();
    }

    @Override
    public TalnolorDataTypes.MessageStyleType getStyle() {
        return delegate.getStyle();
    }

    @Override
    public int getPriority() {
        return delegate.getPriority();
    }

    @Override
    public Identifier getLocation() {
        return delegate.getLocation();
    }

    @Override
    public String getIconName() {
        return delegate.getIconName();
    }

    @Override
    public int getSeverity() {
        return delegate.getSeverity();
    }

    @Override
    public Set<String> getTags() {
        return delegate.getTags();
    }

    @Override
    public boolean isImportant() {
        return delegate.isImportant();
    }

    @Override
    public String getSummary() {
        return delegate.getSummary();
    }

    @Override
    public String getLink() {
        return delegate.getLink();
    }

    @Override
    public int getLineCount() {
        return delegate.getLineCount();
    }

    @Override
    public String getLine(int index) {
        return delegate.getLine(index);
    }

    @Override
    public String getLinkAt(int index) {
        return delegate.getLinkAt(index);
    }

    @Override
    public boolean equals(Object obj) {
        // Unwraps one level of MessageDelegate, so two wrappers around equal messages compare
        // equal. A wrapper also equals a bare message that its delegate equals.
        if (obj instanceof MessageDelegate) {
            obj = ((MessageDelegate) obj).delegate;
        }
        boolean result = delegate.equals(obj);
        if (!result) {
            return result;
        }

        if (obj instanceof MessageDelegate) {
            MessageDelegate other = (MessageDelegate) obj;
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Same hash as the wrapped message, which keeps it consistent with equals on both wrapped
        // and bare messages.
        return delegate.hashCode();
    }
}
