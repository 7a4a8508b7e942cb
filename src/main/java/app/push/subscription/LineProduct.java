package app.push.subscription;

/**
 * A ticket with price, tariff and display details; messages via MessageHolder.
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
