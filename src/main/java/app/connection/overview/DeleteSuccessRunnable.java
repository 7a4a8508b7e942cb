/*
 * After a successful deletion, closes the dialog, clears the owner's subscription id and redraws
 * the owner's views.
 */
package app.connection.overview;

public class DeleteSuccessRunnable implements Runnable {

  public final DeleteProgressCallback callback;

  public DeleteSuccessRunnable(DeleteProgressCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    callback.dialog.dismiss();
    ConnectionDetailsFragment owner = callback.owner;
    owner.subscriptionId = null;
    owner.updateViews();
  }
}
