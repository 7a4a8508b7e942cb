/*
 * Pairs a selection listener for connection requests with the fragment that provides it; only
 * holds the two references.
 */
package app.connection.overview;

import app.connection.ConnectionRequest;
import app.ui.base.BaseFragment;

public class ListenerHolder {
  public final SelectionListener<ConnectionRequest> listener;
  public final BaseFragment provider;

  public ListenerHolder(SelectionListener<ConnectionRequest> listener, BaseFragment provider) {
    this.listener = listener;
    this.provider = provider;
  }
}
