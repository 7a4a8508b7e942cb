package de.talnolor.tracking;

import android.content.Context;
import android.content.pm.PackageManager;

import app.net.http.UrlBuilder;

import de.talnolor.tracking.data.TrackingEntry;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

/**
 * A tracker for using web calls with Get-Parameters to transfer the data.
 */
public class HttpUsageTracker implements UsageTracker {

  public Context context;
  public String baseUrl;
  
  
  public HttpUsageTracker (Context context, String baseUrl) {
    this.context = context;
    this.baseUrl = baseUrl;
  }


  @Override
  public void updateIdentity () {
    // nothing to do
  }


  @Override
  public void endSession () {
    // nothing to do
  }


  @Override
  public void startSession (TrackingEntry session) {
    // nothing to do
  }


  @Override
  public void trackEvent (TrackingEntry event) {
    sendEntry(event);
  }


  @Override
  public void trackScreen (TrackingEntry screen) {
    sendEntry(screen);
  }


  /**
   * The entry name is appended to baseUrl as is, and the request runs on its own thread. An empty
   * name sends nothing, and a null name throws on equals here.
   */
  public final void sendEntry (final TrackingEntry entry) {
    String path = entry.getName();
    if (path.equals("")) return;
    
    String fullUrl = baseUrl+path;
    
    // replace the version placeholder with the app version ('.' replaced by '-')
    if (fullUrl.contains("<WBVERSION>")) {
      String version = "";
      // If the package lookup fails, the placeholder is replaced by an empty string.
      try {
        version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        version = version.replace('.', '-');
      } catch (PackageManager.NameNotFoundException e) {
        // keep the version gathered so far
      }
      fullUrl = fullUrl.replace("<WBVERSION>", version);
    }
    
    // One new thread per entry; the caller never waits for it or sees its outcome.
    new Thread(new UrlFetchTask(fullUrl)).start();
  }
  
  
  /**
   * get and discard content of the given URL 
   */
  public class UrlFetchTask implements Runnable {
    public String url;
    public UrlFetchTask (String url) {
      this.url = url;
    }
    
    @Override
    public void run () {
      InputStream stream = null;
      
      try {
        URLConnection urlConnection = UrlBuilder.openConnection2(context, url);
        // Each timeout is ten seconds, so a stalled connection cannot keep this thread alive
        // indefinitely.
        urlConnection.setConnectTimeout(10*1000); // ten seconds
        urlConnection.setReadTimeout(10*1000); // ten seconds
        stream = urlConnection.getInputStream();
        
        // read the stream until it's finished
        byte[] buffer = new byte[1024];
        while (stream.read(buffer) != -1);
      }
      catch (Exception e) {
        // ignored
      }
      finally {
        // close the stream if it was created
        try {
          if (stream != null) stream.close();
        } catch (IOException e) {
          // nothing we can do here
        }
      }
    }
  }
}
