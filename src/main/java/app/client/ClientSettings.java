/*
 * Holds a client's app version, version info and language as public fields, which neither
 * constructor sets.
 */
package app.client;

public class ClientSettings {

  public int appVersion;
  
  public VersionInfo clientInfo;

  public String language;
  
  public ClientSettings(ClientOptions cfgExt) {
  
  }
  
  public ClientSettings() {
  }

}
