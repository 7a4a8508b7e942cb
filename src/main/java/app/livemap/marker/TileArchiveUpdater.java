/*
 * Background thread that fetches a tile archive, either from bundled assets or by downloading the
 * request URL. It writes the archive to a ".part" file under the external "tiles" directory,
 * renames it into place and checks that it is a valid zip. If an archive name is given, it then
 * copies one sample PNG entry into a separate file. Progress and results go through the callback:
 * onFinish on success, and onSuccess with a RequestError code on each failure path. The volatile
 * cancelled flag, set from outside, only decides whether a failed copy is reported as CANCELLED.
 */
package app.livemap.marker;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import app.common.StorageException;
import app.core.AppConfig;
import app.callback2.ClockListener;
import app.events.request.RequestError;
import app.map.overlay2.NetworkMap;
import app.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.net.ssl.HttpsURLConnection;

public class TileArchiveUpdater extends Thread {

  /**
   * Describes one fetch. The tile name is both the asset name and the destination file name. An
   * empty archive name skips sample extraction, and the buffer size is passed to the copy.
   */
  public interface ArchiveRequest {
    String getTileName();

    String getArchiveName();

    String getUrl();

    int getBufferSize();

    boolean isOnline();
  }

  public Context context;
  public ClockListener callback;
  public ArchiveRequest request;
  /**
   * Holds the network stream once it is opened, so it can be reached from outside the thread. It
   * stays null when the archive comes from assets.
   */
  public InputStream inputStream;
  /**
   * Volatile so a write from another thread is seen by run(). After a failed copy it picks
   * CANCELLED over the storage or offline error code.
   */
  public volatile boolean cancelled;

  public TileArchiveUpdater(Context context, ClockListener callback, ArchiveRequest request) {
    super("OfflineTileArchiveUpdater");
    this.context = context;
    this.callback = callback;
    this.request = request;

  }

  /**
   * A MalformedURLException is rethrown unchecked, so it bypasses the IOException handler around
   * this call and reaches run's outer catch as UNKNOWN.
   */
  public final URLConnection openConnection(String url) throws IOException {
    try {
      return app.net.http.UrlBuilder.openConnection2(context, url);
    } catch (MalformedURLException e) {
      throw new RuntimeException(e);
    }
  }

  public final void deleteIfExists(File f) {
    if (f.exists()) {
      f.delete();
    }
  }

  public final String getTileFilePath() {
    return new File(context.getExternalFilesDir("tiles"), request.getTileName()).getAbsolutePath();
  }

  /**
   * Probes by opening the asset. Any exception, not only a missing file, yields false.
   */
  public final boolean hasAssetTile(String name) {
    AssetManager assets = context.getAssets();
    InputStream in = null;
    try {
      in = assets.open("tiles" + File.separator + name);
      return true;
    } catch (Exception e) {
      return false;
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch(Throwable t) {

        }
      }
    }
  }

  @Override
  public void run() {
    if (!request.isOnline()) {
      if (callback != null) {
        callback.onSuccess(new RequestError(RequestError.ErrorCode.UNKNOWN, null));
      }
      return;
    }

    InputStream in = null;
    FileOutputStream out = null;
    ZipFile zip = null;

    try {
      String name = request.getTileName();
      // A bundled asset wins over the URL, and the OFFLINE_ONLY setting is not consulted on this
      // path.
      if (hasAssetTile(name)) {
        in = context.getAssets().open("tiles" + File.separator + name);
      } else {
        if (AppConfig.instance.getBoolean("OFFLINE_ONLY", false) || TextUtils.isEmpty(request.getUrl())) {
          if (callback != null) {
            callback.onSuccess(new RequestError(RequestError.ErrorCode.REQUEST_UNSUPPORTED, null));
          }
          return;
        }

        try {
          URLConnection connection = openConnection(request.getUrl());
          connection.setReadTimeout(60 * 1000);
          // Only HTTPS connections have their status checked; codes 200 to 300 inclusive pass.
          // Plain HTTP goes straight to reading.
          if (connection instanceof HttpsURLConnection) {
            int responseCode = ((HttpsURLConnection) connection).getResponseCode();
            if ((responseCode < 200 || responseCode > 300) && callback != null) {
              callback.onSuccess(new RequestError(RequestError.ErrorCode.NO_RESPONSE, null));
              return;
            }
          }

          InputStream rawInputStream = connection.getInputStream();
          this.inputStream = rawInputStream;
          in = rawInputStream;
        } catch (IOException e) {
          if (callback != null) {
            callback.onSuccess(new RequestError(RequestError.ErrorCode.DEVICE_OFFLINE, null));
          }
          return;
        }
      }

      File zipFile = new File(getTileFilePath());
      File parent = zipFile.getParentFile();
      if (!parent.exists()) {
        if (!parent.mkdirs()) {
          throw new RuntimeException("file not found");
        }
      }
      // The copy goes to a ".part" file and is renamed afterwards, so the final path never holds a
      // partly written archive.
      File temp = new File(getTileFilePath() + ".part");

      try {
        out = new FileOutputStream(temp);

        AppUtils.copyWithProgress(in, out, callback, request.getBufferSize());
        // Both streams are closed before the rename. The finally block closes them again and
        // ignores any error.
        try {
          in.close();
        } catch (Throwable t) {

        }
        try {
          out.close();
        } catch (Throwable t) {

        }

        boolean success = temp.renameTo(zipFile);

        if (!success) {
          throw new IOException("unable to rename downloaded file");
        }
      } catch (StorageException e) {
        // On a failed copy or rename, only the temp file is deleted. Any earlier archive at the
        // final path is left as it was.
        deleteIfExists(temp);
        if (callback != null) {
          callback.onSuccess(new RequestError(cancelled ? RequestError.ErrorCode.CANCELLED : RequestError.ErrorCode.DEVICE_OFFLINE, null));
        }
        return;
      } catch (IOException e) {
        deleteIfExists(temp);
        if (callback != null) {
          callback.onSuccess(new RequestError(cancelled ? RequestError.ErrorCode.CANCELLED : RequestError.ErrorCode.INTERNAL_STORAGE_ERROR, null));
        }
        return;
      }

      // A corrupt archive throws to the outer catch, which deletes the renamed file and reports
      // UNKNOWN with the message.
      if (!NetworkMap.isValidZip(zipFile)) {
        throw new RuntimeException("Zipfile corrupt");
      }
      // Without an archive name the job ends after the download.
      if (TextUtils.isEmpty(request.getArchiveName())) {
        if (callback != null) {
          callback.onFinish();
        }
        return;
      }

      // copy a single sample tile out of the archive into its own file
      zip = new ZipFile(zipFile);
      // Tries one fixed entry, then a second one. If neither exists, nothing is written but
      // onFinish is still called.
      ZipEntry innerEntry = zip.getEntry("7" + File.separator + "73" + File.separator + "55.png");

      if (innerEntry == null) {
        innerEntry = zip.getEntry("6" + File.separator + "36" + File.separator + "27.png");
      }

      if (innerEntry != null) {
        in = zip.getInputStream(innerEntry);
        File file = new File(context.getExternalFilesDir("tiles"), request.getArchiveName());
        out = new FileOutputStream(file);

        AppUtils.copyStream(in, out);
      }

      if (callback != null) {
        callback.onFinish();
      }
    } catch (Exception e) {
      e.getMessage();
      // Any unexpected exception removes the final tile file, whatever stage failed.
      deleteIfExists(new File(getTileFilePath()));

      if (callback != null) {
        callback.onSuccess(new RequestError(RequestError.ErrorCode.UNKNOWN, null, e.getMessage()));
      }
    } finally {
      // Closes whatever in, out and zip last refer to, which is the sample-tile streams when
      // extraction ran.
      if (in != null) {
          try {
            in.close();
        } catch (Throwable t) {

        }
      }
      if (out != null) {
        try {
          out.close();
        } catch (Throwable t) {

        }
      }
      if (zip != null) {
        try {
          zip.close();
        } catch (Throwable t) {

        }
      }
    }
  }
}
