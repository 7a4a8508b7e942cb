/*
 * Fetches a news channel's RSS feed and stores it. fetch(current, listener) starts a new thread;
 * load resolves the channel's address, GETs the bytes and lets parse write the feed into that same
 * channel object, which is then merged with the stored copy and saved. Because parse mutates the
 * channel it is given, the caller's current channel is changed too. The listener is called on that
 * worker thread with a null message on success or the exception's message on failure.
 */
package app.rss.storage;

import android.content.Context;
import android.util.Xml;

import app.core.TalnolorException;
import app.net.http.HttpRequester;
import app.net.http.UrlBuilder;
import app.net.http.Cancellable;

import de.talnolor.data.TalnolorDataTypes;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Loads one news channel: reads its RSS feed from the channel's address, puts the feed's items
 * into the channel and stores it.
 */
public class ChannelFetcher implements Fetcher<RssChannel> {
    public final Context context;
    public final RssStore store;

    public ChannelFetcher(Context context) {
        this.context = context;
        this.store = new RssStore(context);
    }

    /**
     * Loads the channel anew in the background, stores it and reports the outcome.
     */
    @Override
    public void fetch(RssChannel current, FetchListener listener) {
        // A plain thread, so the listener runs off the main thread and must post any UI work
        // itself.
        new Thread(() -> {
            CharSequence message = null;
            try {
                RssChannel channel = fetch(context, current, new HttpRequester(context));
                // The merge comes after parsing so that values kept from the stored copy are not
                // overwritten by the fresh feed.
                channel.mergeFrom(store.loadChannelById(channel.id));
                store.saveChannelWithItems(channel);
            } catch (Exception e) {
                message = e.getMessage();
            }
            if (listener != null) {
                listener.showResult(message, current != null ? current.url : null);
            }
        }).start();
    }

    public static RssChannel fetch(Context context, RssChannel channel, Cancellable requester) throws TalnolorException {
        // The requester must be an HttpRequester; any other Cancellable throws ClassCastException
        // here.
        return load(context, channel, (HttpRequester) requester);
    }

    /**
     * Reads the channel's feed and returns the channel with the feed's title, description, link
     * and items (read state comes from mergeFrom).
     */
    public static RssChannel load(Context context, RssChannel channel, HttpRequester requester) throws TalnolorException {
        String url = UrlBuilder.resolveUrl(context, channel.url);
        byte[] data = requester.request(url, null, TalnolorDataTypes.HttpMethod.GET);
        try {
            parse(data, channel);
        } catch (Exception e) {
            // Only parse failures are wrapped here, together with the resolved address.
            throw new TalnolorException(0, e.getMessage(), url);
        }
        return channel;
    }

    /**
     * Parses an RSS 2.0 document into the channel: its channel data and its items.
     */
    public static void parse(byte[] data, RssChannel channel) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new ByteArrayInputStream(data), null);
        // Items are cleared before parsing, so a feed that fails midway leaves only the items read
        // up to that point.
        channel.items.clear();
        RssItem item = null;
        boolean inImage = false;
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                if ("item".equals(tag)) {
                    item = new RssItem(channel);
                } else if ("image".equals(tag) && item == null) {
                    inImage = true;
                } else if ("enclosure".equals(tag) && item != null) {
                    String type = parser.getAttributeValue(null, "type");
                    // An enclosure with no type is taken as an image as well.
                    if (type == null || type.startsWith("image")) {
                        item.image.url = parser.getAttributeValue(null, "url");
                    }
                } else {
                    // readText reads the element's text for every other tag; inside the image only
                    // its url is kept, and other tags are read and ignored.
                    String text = readText(parser);
                    if (inImage) {
                        if ("url".equals(tag)) {
                            channel.image.url = text;
                        }
                    } else if (item != null) {
                        switch (tag) {
                            case "title": item.title = text; break;
                            case "link": item.link = text; break;
                            case "description": item.description = text; break;
                            case "category": item.category = text; break;
                            case "guid": item.guid = text; break;
                            case "pubDate": item.pubDate = parseDate(text); break;
                            default: break;
                        }
                    } else {
                        switch (tag) {
                            case "title": channel.title = text; break;
                            case "link": channel.link = text; break;
                            case "description": channel.description = text; break;
                            // Keeps the latest of pubDate and lastBuildDate. An unreadable date
                            // gives 0, so it never lowers a date already read.
                            case "pubDate": case "lastBuildDate": channel.pubDate = Math.max(channel.pubDate, parseDate(text)); break;
                            default: break;
                        }
                    }
                    // readText has already moved the parser to this element's end tag; the parser
                    // steps past it here, so that tag is never handled as the end of an item or
                    // image.
                    if (parser.getEventType() == XmlPullParser.END_TAG) {
                        event = parser.next();
                        continue;
                    }
                }
            } else if (event == XmlPullParser.END_TAG) {
                if ("item".equals(parser.getName()) && item != null) {
                    if (item.guid == null) {
                        // Without a guid the item gets its link, or else the channel id, "#" and
                        // the title; for id "news" and title "Strike" that is "news#Strike", and a
                        // missing title gives "news#null".
                        item.guid = item.link != null ? item.link : channel.id + "#" + item.title;
                    }
                    channel.items.add(item);
                    item = null;
                } else if ("image".equals(parser.getName())) {
                    // Any image end tag ends image mode.
                    inImage = false;
                }
            }
            event = parser.next();
        }
    }

    /**
     * The text of the current element, leaving the parser on its end tag; "" for an element with
     * child elements.
     */
    public static String readText(XmlPullParser parser) throws Exception {
        StringBuilder text = new StringBuilder();
        int event = parser.next();
        // Consecutive text and CDATA parts are joined, so text split by a CDATA section comes back
        // as one string.
        while (event == XmlPullParser.TEXT || event == XmlPullParser.CDSECT || event == XmlPullParser.ENTITY_REF) {
            text.append(parser.getText());
            event = parser.next();
        }
        // Only the ends are trimmed; whitespace inside the text stays.
        return text.toString().trim();
    }

    /**
     * Milliseconds of an RSS (RFC 822) date, 0 when it can't be read.
     */
    public static long parseDate(String text) {
        // Patterns are tried in order: the RFC 822 form with a weekday, then without one, then an
        // ISO 8601 form with an offset. Locale.US lets English day and month names parse on any
        // device language.
        String[] patterns = {"EEE, dd MMM yyyy HH:mm:ss Z", "dd MMM yyyy HH:mm:ss Z", "yyyy-MM-dd'T'HH:mm:ssXXX"};
        for (String pattern : patterns) {
            try {
                // Each try builds its own formatter, so no SimpleDateFormat is shared between
                // fetch threads.
                return new SimpleDateFormat(pattern, Locale.US).parse(text).getTime();
            } catch (ParseException ignored) {
            }
        }
        // 0 is the smallest value and is lost in the max taken for the channel date.
        return 0;
    }
}
