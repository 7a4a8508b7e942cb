/*
 * Plain holder for a push entry's title and message text, both set once by the constructor.
 */
package app.push.center;

public class PushEntry
{
    public String title;
    public String message;

    public PushEntry(String title, String timeText, String date, boolean isInFuture, String message)
    {
        this.title = title;
        this.message = message;
    }
}
