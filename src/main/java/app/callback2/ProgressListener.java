/*
 * Declares the callbacks a progress source calls: one success call carrying a request error
 * object, and one finish call.
 */
package app.callback2;

import app.events.request.RequestError;

public interface ProgressListener
{
  public void onSuccess( RequestError downloadRequestError );
 
  public void onFinish();
}
