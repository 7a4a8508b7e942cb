/*
 * Bundles a version state, which is one of three enum values, with a message and a URL that the
 * constructor sets.
 */
package app.client;

public class VersionInfo {
  public enum VersionState { OK, ANNOTATED, DENIED; }
  
  public VersionState versionState;
  public String message;
  public String url;
  
  public VersionInfo(VersionState v, String m, String u) {
    versionState=v;
    message=m;
    url=u;
  }
  
}
