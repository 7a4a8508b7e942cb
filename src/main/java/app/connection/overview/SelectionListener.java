/*
 * Callback for a connection request being selected or updated, typed by the request kind.
 */
package app.connection.overview;

import app.events.request.ConnectionRequestBase;

public interface SelectionListener<T extends ConnectionRequestBase> {
  void onSelected(T selectedRequest);

  void onUpdated(T updatedRequest);
}
