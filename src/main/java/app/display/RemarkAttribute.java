/*
 * Holds a remark's code, text, priority and argument pairs as final fields and compares by value:
 * two attributes are equal when all four match, the arguments by content, and hashCode follows the
 * same fields.
 */
package app.display;

import java.util.Arrays;

import app.push.subscription.Attribute;

/**
 * An attribute made from a server remark: its code, text and priority (-1 for none), plus optional
 * arguments in placeholder/value pairs such as {@code "$DIST", "120"} for a localized description.
 */
public class RemarkAttribute implements Attribute {

    public final String code;
    public final String text;
    public final int priority;
    public final String[] args;

    public RemarkAttribute(String code, String text, int priority, String... args) {
        this.code = code;
        this.text = text;
        this.priority = priority;
        // A null argument array turns into an empty one, so equals, hashCode and getArgs never see
        // null.
        this.args = args != null ? args : new String[0];
    }

    public String getId() {
        return code;
    }

    public String getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

    public String getDescription() {
        return text;
    }

    public int getPriority() {
        return priority;
    }

    public String[] getArgs() {
        return args;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RemarkAttribute)) {
            return false;
        }
        RemarkAttribute other = (RemarkAttribute) o;
        // Arrays.equals compares the arguments element by element, so separately built arrays with
        // the same pairs count as equal.
        return priority == other.priority && java.util.Objects.equals(code, other.code)
                && java.util.Objects.equals(text, other.text) && Arrays.equals(args, other.args);
    }

    @Override
    public int hashCode() {
        // Mixes the content hash of the arguments into the hash of the other fields, matching what
        // equals compares.
        return java.util.Objects.hash(code, text, priority) * 31 + Arrays.hashCode(args);
    }
}
