package app.connection.overview;

import android.content.DialogInterface;

public class ScreenDismissListener implements DialogInterface.OnClickListener {
  public final ConnectionOverviewFragment2 screen;

  public ScreenDismissListener(ConnectionOverviewFragment2 screen) {
    this.screen = screen;
  }

  /**
   * Only closes the dialog.
   */
  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
