// Stand-in for the Matomo (Piwik) Android tracker SDK's TrackHelper: the base parameters a new
// event or screen view starts from.
package m.a.a.g;

public class c_2 {
    public final m.a.a.c_2 a_4 = new m.a.a.c_2();
}
