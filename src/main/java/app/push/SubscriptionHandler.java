/*
 * Contract for subscribing by id with an alias table and display options, with start and finish
 * calls.
 */
package app.push;

import java.util.Hashtable;

public interface SubscriptionHandler {

    public boolean subscribe(String id, Hashtable<String, String> aliasTable, boolean showOption, String showOptionLine);

    public void start();

    public void finish();
}
