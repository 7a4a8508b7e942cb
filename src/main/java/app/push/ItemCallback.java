package app.push;

import app.core.data.DateTime;

public interface ItemCallback {

  /**
   * Receives a date-time together with a boolean value.
   */
  void onItem(DateTime dateTime, boolean value);

}
