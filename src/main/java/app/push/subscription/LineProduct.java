package app.push.subscription;

/**
 * A transport product (a line): its names, number, category, class, line, operator, icon and
 * status; messages via MessageHolder.
 */
public interface LineProduct extends MessageHolder {
    String getCode();

    int getProductClass();

    String getNumber();

    String getDescription();

    Icon getIcon();

    String getName();

    String getCategory();

    String getOperator();

    Connection2 getProductStatus();

    String getLineId();

    String getLine();

    String getAdminCode();
}
