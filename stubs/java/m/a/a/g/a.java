// Stand-in for the Matomo (Piwik) Android tracker SDK's CustomDimension: sets the tracking API's
// "dimensionN" parameter of a request.
package m.a.a.g;

public class a {
    public static boolean a(m.a.a.c_2 trackMe, int id, String value) {
        if (id < 1) {
            return false;
        }
        trackMe.put("dimension" + id, value);
        return true;
    }
}
