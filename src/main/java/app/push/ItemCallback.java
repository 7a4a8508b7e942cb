package app.push;

import app.push.subscription.TalnolorDateTime;

public interface ItemCallback {

  /**
   * Receives the date and time picked (null for "now" in some pickers) and whether it is a
   * departure time.
   */
  void onDateTimeSelected(TalnolorDateTime dateTime, boolean departure);

}
