/*
 * Declares a result callback with one success call carrying a request error and one failure call
 * carrying a part.
 */
package app.callback2;

import app.push.subscription.Part;
import app.events.request.RequestError;

public interface ResultListener
{
  public void onSuccess(RequestError r);

  public void onFailure(Part e);
}
