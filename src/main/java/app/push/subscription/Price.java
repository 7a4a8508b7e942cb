/*
 * Contract for a price with scale, formatted text, currency and amount.
 */
package app.push.subscription;

public interface Price {

    int getScale();

    String getFormatted();

    String getCurrency();

    String getAmount();
}
