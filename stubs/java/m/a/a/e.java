// Stand-in for the Matomo (Piwik) Android tracker SDK's tracker configuration: the tracking API url,
// the site id, the tracker's name and the base url that relative screen paths are put under.
package m.a.a;

public class e {
    public final String a;
    public final int b;
    public final String c;
    public String d;

    public e(String apiUrl, int siteId, String name) {
        this.a = apiUrl;
        this.b = siteId;
        this.c = name;
    }
}
