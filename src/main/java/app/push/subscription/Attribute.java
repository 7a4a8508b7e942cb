package app.push.subscription;

/**
 * A remark attached to a trip, leg, stop or line: its code and id, its texts, its priority and
 * the arguments for placeholders in its description.
 */
public interface Attribute {
    String getId();

    String getCode();

    String getText();

    String getDescription();

    int getPriority();

    String[] getArgs();
}
