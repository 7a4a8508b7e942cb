package app.push;

import app.push.subscription.TalnolorDateTime;

public interface ItemCallback {

  /**
   * Receives a date-time together with a boolean value.
   */
  void onItemChanged(TalnolorDateTime dateTime, boolean value);

}
