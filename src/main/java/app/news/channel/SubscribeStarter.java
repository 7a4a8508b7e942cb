/*
 * Runnable that starts a SubscribeTask for one channel item; run it on the main thread, as
 * AsyncTask.execute requires.
 */
package app.news.channel;

public class SubscribeStarter implements Runnable {
    public final NewsActions news;
    public final NewsChannelItem item;

    public SubscribeStarter(NewsActions news, NewsChannelItem model) {
        this.news = news;
        this.item = model;
    }

    @Override
    public void run() {
        news.new SubscribeTask(item, null).execute();
    }
}
