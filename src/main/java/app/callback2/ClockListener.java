/*
 * Declares a progress callback that also receives tick calls carrying a long difference.
 */
package app.callback2;

public interface ClockListener extends ProgressListener
{
  public void onTick(long difference);
}
