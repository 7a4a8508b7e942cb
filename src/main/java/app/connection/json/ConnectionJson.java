/*
 * Converts connection data to and from JSON with Gson: `toJson` assembles the top-level object
 * field by field, and `parseConnection` turns a JSON string back into a tree that `JsonConnection`
 * wraps. Nested values go through serializer/deserializer pairs that `getGson` registers once and
 * caches in a static field. Writing starts from the interface types (`LineInfo`, `Icon`, `Range`,
 * `RouteKey`, ...), while reading builds the matching data classes (`LineStyleData`, `IconData`,
 * `IndexRange`, `DateRange`, ...). The adapters call each other through the Gson context or
 * `getGson()`, so a `Range` is written by `RestrictionAdapter`, which hands its `RouteKey` to
 * `CalendarAdapter`, which hands each date to `DateAdapter`. That chain works only if every type
 * is registered under the exact declared type that callers pass.
 */
package app.connection.json;

import app.push.subscription.display.DateRange;
import app.push.subscription.display.FrequencyData;
import app.push.subscription.display.IconData;
import app.push.subscription.display.IdentifierData;
import app.display.IndexRange;
import app.display.LineStyleData;
import app.push.subscription.display.MessageData;
import app.push.subscription.display.ProductStatisticsData;
import app.display.RemarkAttribute;
import app.display.ResultEntry;
import app.display.ResultList;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import app.hci.util.HciUtils;

import app.push.subscription.Attribute;
import app.push.subscription.Connection;
import app.push.subscription.Connection2;
import app.push.subscription.ExtendedSection;
import app.push.subscription.TalnolorDateTime;
import app.push.subscription.Holder;
import app.push.subscription.Icon;
import app.push.subscription.Identifier;
import app.push.subscription.IndexedList;
import app.push.subscription.Leg;
import app.push.subscription.LineInfo;
import app.push.subscription.Part;
import app.push.subscription.Range;
import app.push.subscription.RouteKey;
import app.push.subscription.RouteMessage;
import app.push.subscription.SectionList;
import app.push.subscription.TransportSection;

import de.talnolor.data.TalnolorDataTypes;
import de.talnolor.data.Location;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ConnectionJson
{
    // Lazily created Gson instance with all type adapters registered; cached after the first use.
    public static Gson gson;

    /**
     * Parses the whole string into a tree up front and requires the top level to be a JSON object,
     * since `getAsJsonObject` throws on arrays or primitives; malformed text makes the parser
     * throw before any wrapping happens.
     */
    public static Connection parseConnection(String json)
    {
        JsonElement tree = new JsonParser().parse(json);
        return new JsonConnection(tree.getAsJsonObject());
    }

    /**
     * Writes a `LineInfo` as a flat object of colour ints, z-index, the line-style enum name and
     * two nested icons, and reads the same keys back into a new `LineStyleData`.
     */
    public static class LineStyleAdapter implements JsonSerializer, JsonDeserializer
    {
        @Override
        public JsonElement serialize(
                Object src, Type typeOfSrc, JsonSerializationContext context)
        {
            // Gson calls this adapter only for the registered `LineInfo` type, so this guard
            // matters only for direct calls; any other object is rejected with
            // `IllegalArgumentException` instead of a `ClassCastException`.
            if (!(src instanceof LineInfo))
            {
                throw new IllegalArgumentException("Error while serializing Icon.");
            }
            LineInfo style = (LineInfo) src;

            JsonObject jsonElement = new JsonObject();


            jsonElement.addProperty("fg", style.getForegroundColor());

            jsonElement.addProperty("bg", style.getBackgroundColor());


            jsonElement.addProperty("brd", style.getBorderColor());


            jsonElement.addProperty("z", style.getZIndex());


            // Stored as the enum constant's `name()`, so a null line style throws here, and
            // renaming a constant breaks reading of stored JSON, because the reader maps the text
            // back with `valueOf`.
            jsonElement.addProperty("lsty", style.getLineStyle().name());


            // Nested through the shared Gson with `Icon.class` as the declared type, so
            // `IconAdapter` formats it; the reader picks the value up again from "sico" through
            // `HciUtils.getIcon`.
            JsonElement supIcoElement = getGson().toJsonTree(style.getLineColorInfo(), Icon.class);
            if (supIcoElement == null)
            {
                supIcoElement = JsonNull.INSTANCE;
            }
            jsonElement.add("sico", supIcoElement);


            JsonElement subIcoElement = getGson().toJsonTree(style.getLineIcon(), Icon.class);
            if (subIcoElement == null)
            {
                subIcoElement = JsonNull.INSTANCE;
            }
            jsonElement.add("eico", subIcoElement);



            return jsonElement;
        }

        @Override
        public Object deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context)
        {
            LineStyleData i = new LineStyleData();

            JsonObject obj = jsonElement.getAsJsonObject();
            i.backgroundColor = HciUtils.getJsonInt(obj, "fg", 0);
            i.foregroundColor = HciUtils.getJsonInt(obj, "bg", 0);
            i.borderColor = HciUtils.getJsonInt(obj, "brd", 0);
            i.zIndex = HciUtils.getJsonInt(obj, "z", 0);
            String lStyle = HciUtils.getJsonString(obj, "lsty");
            // "lsty" is optional on read: when it is absent the field keeps whatever
            // `LineStyleData` starts with, while an unknown name makes `valueOf` throw
            // `IllegalArgumentException`.
            if (lStyle != null) i.lineStyle = TalnolorDataTypes.LineStyle.valueOf(lStyle);


            i.startIcon = HciUtils.getIcon(obj, "sico");
            i.endIcon = HciUtils.getIcon(obj, "eico");

            return i;
        }
    }

    /**
     * Writes an `Icon` as eight flat properties and reads them into a new `IconData`. Path,
     * colour, name and URL go to "res", "bres", "sn" and "ln", which the reader stores as
     * `resource`, `bigResource`, `shortName` and `longName`.
     */
    public static class IconAdapter implements JsonSerializer, JsonDeserializer
    {
        @Override
        public JsonElement serialize(
                Object src, Type typeOfSrc, JsonSerializationContext context)
        {
            if (!(src instanceof Icon))
            {
                throw new IllegalArgumentException("Error while serializing Icon.");
            }
            Icon icon = (Icon) src;

            JsonObject jsonElement = new JsonObject();

            jsonElement.addProperty("res", icon.getIconPath());


            jsonElement.addProperty("bres", icon.getIconColor());


            jsonElement.addProperty("fg", icon.getForegroundColor());

            jsonElement.addProperty("bg", icon.getBackgroundColor());


            jsonElement.addProperty("brd", icon.getBorderColor());


            jsonElement.addProperty("z", icon.getZIndex());


            jsonElement.addProperty("sn", icon.getIconName());


            jsonElement.addProperty("ln", icon.getIconUrl());

            return jsonElement;
        }

        @Override
        public Object deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context)
        {
            IconData i = new IconData();

            JsonObject obj = jsonElement.getAsJsonObject();
            i.resource = HciUtils.getJsonString(obj, "res");
            i.bigResource = HciUtils.getJsonString(obj, "bres");
            i.foregroundColor = HciUtils.getJsonInt(obj, "fg", 0);
            i.backgroundColor = HciUtils.getJsonInt(obj, "bg", 0);
            i.borderColor = HciUtils.getJsonInt(obj, "brd", 0);
            i.zIndex = HciUtils.getJsonInt(obj, "z", 0);
            i.shortName = HciUtils.getJsonString(obj, "sn");
            i.longName = HciUtils.getJsonString(obj, "ln");
            return i;
        }
    }

    /**
     * Writes a `Connection2` as four integer counts plus two text/icon pairs, and reads them into
     * `ProductStatisticsData`; the icons go through the shared Gson so that `IconAdapter` handles
     * them.
     */
    public static class ProductStatisticsAdapter implements JsonSerializer, JsonDeserializer
    {
        @Override
        public JsonElement serialize(
                Object src, Type typeOfSrc, JsonSerializationContext context)
        {
            if (!(src instanceof Connection2))
            {
                throw new IllegalArgumentException("Error while serializing ProductStatistics.");
            }
            Connection2 productStatistics = (Connection2) src;

            JsonObject jsonElement = new JsonObject();

            // The four counts are written unconditionally and the reader requires all four keys: a
            // missing key makes `getAsJsonPrimitive` return null and the following `getAsInt`
            // throw.
            jsonElement.addProperty("jCnt", productStatistics.getToNumber());

            jsonElement.addProperty("jOnt", productStatistics.getFromIndex());

            jsonElement.addProperty("jCncl", productStatistics.getToIndex());

            jsonElement.addProperty("pOnt", productStatistics.getCount());

            jsonElement.addProperty("himText", productStatistics.getLabel());

            // The "himIcon" and "rtIcon" keys are always present, holding either an icon object or
            // JSON null, and the reader hands each to `HciUtils.getIcon`.
            JsonElement himIcoElement = getGson().toJsonTree(productStatistics.getToIcon(), Icon.class);
            if (himIcoElement == null)
            {
                himIcoElement = JsonNull.INSTANCE;
            }
            jsonElement.add("himIcon", himIcoElement);

            jsonElement.addProperty("rtText", productStatistics.getSummary());

            JsonElement rtIcoElement = getGson().toJsonTree(productStatistics.getFromIcon(), Icon.class);
            if (rtIcoElement == null)
            {
                rtIcoElement = JsonNull.INSTANCE;
            }
            jsonElement.add("rtIcon", rtIcoElement);

            return jsonElement;
        }

        @Override
        public Object deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context)
        {
            ProductStatisticsData i = new ProductStatisticsData();

            JsonObject obj = jsonElement.getAsJsonObject();
            // The reader maps "jCnt", "jOnt", "jCncl" and "pOnt" to `journeyCount`,
            // `journeyOnTime`, `journeyCancelled` and `onTime`, in the same key order the writer
            // uses.
            i.journeyCount = obj.getAsJsonPrimitive("jCnt").getAsInt();
            i.journeyOnTime = obj.getAsJsonPrimitive("jOnt").getAsInt();
            i.journeyCancelled = obj.getAsJsonPrimitive("jCncl").getAsInt();
            i.onTime = obj.getAsJsonPrimitive("pOnt").getAsInt();

            i.himText = HciUtils.getJsonString(obj, "himText");
            i.himIcon = HciUtils.getIcon(obj, "himIcon");

            i.rtText = HciUtils.getJsonString(obj, "rtText");
            i.rtIcon = HciUtils.getIcon(obj, "rtIcon");


            return i;
        }
    }

    /**
     * Writes a `SectionList` as two integers under "shortWT" and "longWT", plus an optional
     * "journeys" array whose elements go through `JourneyAdapter`; reading rebuilds a
     * `FrequencyData` from the same three parts.
     */
    public static class FrequencyAdapter implements JsonSerializer, JsonDeserializer
    {
        @Override
        public JsonElement serialize(
                Object src, Type typeOfSrc, JsonSerializationContext context)
        {
            if (!(src instanceof SectionList))
            {
                throw new IllegalArgumentException("Error while serializing JourneyFrequency.");
            }
            SectionList journeyFrequency = (SectionList) src;

            JsonObject jsonElement = new JsonObject();

            jsonElement.addProperty("shortWT", journeyFrequency.getCount());

            jsonElement.addProperty("longWT", journeyFrequency.getIndex());


            List<Part> journeyList = journeyFrequency.getItems();

            // "journeys" is written only for a non-null, non-empty list. Because the reader turns
            // a missing array into an empty list, both a null list and a list of zero items come
            // back as an empty list.
            if (journeyList != null)
            {
                if (journeyList.size() > 0)
                {
                    JsonArray transferList = new JsonArray();
                    jsonElement.add("journeys", transferList);

                    for (int i = 0; i < journeyList.size(); i++)
                    {
                        Part journeyItem = journeyList.get(i);
                        // Each element is serialized with `Part.class` as the declared type, so
                        // the context routes it to `JourneyAdapter` and keeps the elements in list
                        // order.
                        transferList.add(context.serialize(journeyItem, Part.class));
                    }
                }
            }


            return jsonElement;
        }

        @Override
        public Object deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context)
        {
            JsonObject obj = jsonElement.getAsJsonObject();
            // Both wait-time values are required on read; a missing key throws, because
            // `getAsJsonPrimitive` returns null.
            int shortWT = obj.getAsJsonPrimitive("shortWT").getAsInt();
            int longWT = obj.getAsJsonPrimitive("longWT").getAsInt();

            JsonArray journeyList = obj.getAsJsonArray("journeys");

            List<Part> journeys = new ArrayList();
            if (journeyList != null)
            {
                for (int i = 0; i < journeyList.size(); i++)
                {
                    JsonElement jsonItem = journeyList.get(i);
                    // The context routes each element back through `JourneyAdapter`, so every list
                    // entry becomes a `JsonLeg` wrapping its JSON object.
                    Part j = (Part) context.deserialize(jsonItem, Part.class);
                    journeys.add(j);
                }
            }

            FrequencyData fd = new FrequencyData(shortWT, longWT, journeys);

            return fd;
        }
    }

    /**
     * Hands a `Part` to `JsonLeg` in both directions: writing builds a `JsonLeg` from the object
     * and returns its `json` field, and reading wraps the incoming object in a new `JsonLeg`.
     */
    public static class JourneyAdapter implements JsonSerializer, JsonDeserializer
    {
        @Override
        public JsonElement serialize(
                Object src, Type typeOfSrc, JsonSerializationContext context)
        {
            if (!(src instanceof Part))
            {
                throw new IllegalArgumentException("Error while serializing Journey.");
            }
            Part j = (Part) src;

            JsonLeg sj = new JsonLeg(j);
            return sj.json;
        }

        @Override
        public Object deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context)
        {
            // Reading requires a JSON object, because `getAsJsonObject` throws for any other
            // element.
            return new JsonLeg(jsonElement.getAsJsonObject());
        }
    }

    /**
     * Writes an `Attribute` as "text", "id" and "prio", and reads them into a `RemarkAttribute`.
     */
    public static class AttributeAdapter implements JsonSerializer, JsonDeserializer
    {
        @Override
        public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context)
        {
            if (!(src instanceof Attribute))
            {
                throw new IllegalArgumentException("Error while serializing Attribute.");
            }

            Attribute attr = (Attribute) src;

            JsonObject j = new JsonObject();

            j.addProperty("text", attr.getText());
            j.addProperty("id", attr.getId());
            j.addProperty("prio", attr.getPriority());

            return j;
        }

        @Override
        public Object deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context)
        {
            JsonObject o = jsonElement.getAsJsonObject();

            // Every key is optional on read: missing text or id becomes null and a missing prio
            // becomes -1, so `{"id":"A1"}` gives `RemarkAttribute("A1", null, -1)`. Note the
            // constructor order: id first, then text.
            JsonPrimitive p = o.getAsJsonPrimitive("text");
            String text = p != null ? p.getAsString() : null;

            p = o.getAsJsonPrimitive("id");
            String id = p != null ? p.getAsString() : null;

            p = o.getAsJsonPrimitive("prio");
            int prio = p != null ? p.getAsInt() : -1;

            RemarkAttribute remarkAttribute = new RemarkAttribute(id, text, prio);

            return remarkAttribute;
        }
    }

    /**
     * Writes a `Location` as its name plus its string form under "data", and rebuilds it through
     * `Location.createLocation` from the same two strings.
     */
    public static class LocationAdapter implements JsonSerializer, JsonDeserializer
    {
        @Override
        public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context)
        {
            if (!(src instanceof Location))
            {
                throw new IllegalArgumentException("Error while serializing Location.");
            }

            Location days = (Location) src;

            JsonObject j = new JsonObject();

            j.addProperty("name", days.getName());
            j.addProperty("data", days.getLocationAsString());

            return j;
        }

        @Override
        public Object deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context)
        {
            JsonObject o = jsonElement.getAsJsonObject();
            // Both "name" and "data" must be present on read; a missing key throws before
            // `createLocation` is called.
            return Location.createLocation(o.getAsJsonPrimitive("name").getAsString(), o.getAsJsonPrimitive("data").getAsString());
        }
    }

    /**
     * Writes a `RouteMessage` with optional string fields, two parallel URL arrays and optional
     * tags, and reads it back through `MessageData.Builder`, ending with `build()`.
     */
    public static class MessageAdapter implements JsonSerializer, JsonDeserializer
    {
        @Override
        public JsonElement serialize(
                Object src, Type typeOfSrc, JsonSerializationContext context)
        {
            if (!(src instanceof RouteMessage))
            {
                throw new IllegalArgumentException("Error while serializing Message.");
            }
            RouteMessage remark = (RouteMessage) src;

            JsonObject m = new JsonObject();

            m.addProperty("type", remark.getIconName());

            // Each of these string keys is written only when its getter returns non-null, and the
            // reader sets the matching builder field only when the key is present, so absent
            // values stay at the builder's own values.
            if (remark.getId() != null)
            {
                m.addProperty("head", remark.getId());
            }
            if (remark.getLink() != null)
            {
                m.addProperty("lead", remark.getLink());
            }
            if (remark.getText() != null)
            {
                m.addProperty("text", remark.getText());
            }
            if (remark.getTitle() != null)
            {
                m.addProperty("id", remark.getTitle());
            }
            if (remark.getSummary() != null)
            {
                m.addProperty("reference", remark.getSummary());
            }
            // The getters feed these keys as written: `getType()` goes to "prio", `getId()` to
            // "head", `getTitle()` to "id" and `getSummary()` to "reference". The reader sets the
            // builder with the key's name (for example "head" through `setHead`), not with the
            // getter's.
            m.addProperty("prio", remark.getType());

            // The number of URL entries comes from `getPriority()`. Entry i of "url" is
            // `getLinkAt(i)` and entry i of "urlTxt" is `getLine(i)`, so both arrays always have
            // the same length; a value of 2 writes two elements into each.
            if (remark.getPriority() > 0)
            {
                JsonArray urls = new JsonArray();
                for (int i = 0; i < remark.getPriority(); i++)
                {
                    urls.add(new JsonPrimitive(remark.getLinkAt(i)));
                }
                m.add("url", urls);

                JsonArray urlTexts = new JsonArray();
                for (int i = 0; i < remark.getPriority(); i++)
                {
                    urlTexts.add(new JsonPrimitive(remark.getLine(i)));
                }
                m.add("urlTxt", urlTexts);
            }

            // "global" and "color" are written every time, and the reader requires both, like
            // "prio"; a message without them cannot be read back.
            m.addProperty("global", remark.isImportant());
            m.addProperty("color", remark.getLineCount());

            // `getTags()` must not be null, because its size is read here. Tags are written only
            // when there is at least one, and the reader skips a missing "tags" array.
            if (remark.getTags().size() > 0)
            {
                JsonElement el = context.serialize(remark.getTags());
                if (el == null)
                {
                    el = JsonNull.INSTANCE;
                }
                m.add("tags", el);
            }

            return m;
        }

        @Override
        public Object deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context)
        {
            JsonObject o = jsonElement.getAsJsonObject();

            MessageData.Builder b = new MessageData.Builder();

            if (o.getAsJsonPrimitive("type") != null) b.setType(o.getAsJsonPrimitive("type").getAsString());
            if (o.getAsJsonPrimitive("head") != null) b.setHead(o.getAsJsonPrimitive("head").getAsString());
            if (o.getAsJsonPrimitive("lead") != null) b.setLead(o.getAsJsonPrimitive("lead").getAsString());
            if (o.getAsJsonPrimitive("text") != null) b.setText(o.getAsJsonPrimitive("text").getAsString());
            if (o.getAsJsonPrimitive("id") != null) b.setId(o.getAsJsonPrimitive("id").getAsString());
            if (o.getAsJsonPrimitive("reference") != null) b.setReference(o.getAsJsonPrimitive("reference").getAsString());

            b.setPriority(o.getAsJsonPrimitive("prio").getAsInt());

            // "url" and "urlTxt" come as a pair: when "url" is present, a missing "urlTxt" throws
            // on the read of its size. Arrays of different lengths, such as two URLs with one
            // text, are rejected with `IllegalArgumentException`.
            if (o.getAsJsonArray("url") != null)
            {
                ArrayList<String> l1 = new ArrayList<>();
                for (int i = 0; i < o.getAsJsonArray("url").size(); i++)
                {
                    l1.add(o.getAsJsonArray("url").get(i).getAsString());
                }

                ArrayList<String> l2 = new ArrayList<>();
                for (int i = 0; i < o.getAsJsonArray("urlTxt").size(); i++)
                {
                    l2.add(o.getAsJsonArray("urlTxt").get(i).getAsString());
                }
                // The lists are assigned straight into the builder's message instead of through a
                // setter, so the built-state check and the size check are done here before the
                // assignment.
                if (b.built)
                {
                    throw new IllegalStateException("instance already built");
                }
                if (l1.size() != l2.size())
                {
                    throw new IllegalArgumentException("url arrays do not fit in size");
                }
                // New `ArrayList` copies are stored, so the message does not share the temporary
                // lists built above.
                b.message.urls = new ArrayList<>(l1);
                b.message.urlTexts = new ArrayList<>(l2);
            }

            b.setGlobal(o.getAsJsonPrimitive("global").getAsBoolean());
            b.setColor(o.getAsJsonPrimitive("color").getAsInt());

            JsonArray data = o.getAsJsonArray("tags");
            if (data != null)
            {
                for (int i = 0; i < data.size(); i++)
                {
                    b.addTag(data.get(i).getAsString());
                }
            }

            // `build()` comes last, after every field and tag is set; any setter call after it
            // would meet the builder's built state.
            return b.build();
        }
    }

    /**
     * Writes an `Identifier` as its origin enum name, its key, an optional stop and an optional
     * date; reading accepts either that object or a bare string.
     */
    public static class IdentifierAdapter implements JsonSerializer, JsonDeserializer
    {
        @Override
        public JsonElement serialize(
                Object src, Type typeOfSrc, JsonSerializationContext context)
        {
            // There is no type guard, so an object of any other type fails with
            // `ClassCastException`; a null origin throws on `name()`.
            Identifier id = (Identifier) src;

            JsonObject j = new JsonObject();

            j.addProperty("src", id.getOrigin().name());

            j.addProperty("data", id.getKey());

            if (id.getLocation() != null)
            {
                // The stop is written by `JsonStopover` rather than by a registered adapter, and
                // the reader wraps the "stop" object in `JsonStopover` again.
                JsonElement j2 = new JsonStopover(id.getLocation()).json;
                if (j2 == null)
                {
                    j2 = JsonNull.INSTANCE;
                }
                j.add("stop", j2);
            }
            if (id.getRoute() != null)
            {
                // Written with TalnolorDateTime as the declared type so DateAdapter formats it; the
                // reader decodes "date" the same way.
                JsonElement el = context.serialize(id.getRoute(), TalnolorDateTime.class);
                if (el == null)
                {
                    el = JsonNull.INSTANCE;
                }
                j.add("date", el);
            }

            return j;
        }

        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        {
            IdentifierData i;

            // A bare JSON string is accepted as a key with unknown origin, so `"abc"` gives
            // `IdentifierData(UNKNOWN, "abc")` with no stop and no date.
            if (json instanceof JsonPrimitive)
            {
                i = new IdentifierData(Identifier.Origin.UNKNOWN, json.getAsString());
            }
            else
            {
                Identifier.Origin origin = Identifier.Origin.UNKNOWN;

                JsonObject obj = json.getAsJsonObject();

                // A missing "src" leaves the origin as `UNKNOWN`, but a name that matches no
                // constant makes `valueOf` throw `IllegalArgumentException`.
                String s = HciUtils.getJsonString(obj, "src");
                if (s != null)
                {
                    origin = Identifier.Origin.valueOf(s);
                }

                // The stop is optional: without a "stop" object the identifier gets a null stop.
                JsonStopover j = obj.getAsJsonObject("stop") != null ? new JsonStopover(obj.getAsJsonObject("stop")) : null;


                TalnolorDateTime r = null;
                if (obj.get("date") != null)
                {
                    JsonElement r1 = obj.get("date");
                    r = (TalnolorDateTime) context.deserialize(r1, TalnolorDateTime.class);
                }

                // "data" is optional in object form and becomes a null key when absent.
                String data = obj.getAsJsonPrimitive("data") != null ? obj.getAsJsonPrimitive("data").getAsString() : null;
                i = new IdentifierData(origin, data, j, r);

            }

            return i;
        }
    }

    /**
     * Writes a `Holder` as {"restriction", "item"} and reads it back as a `ResultEntry`. The
     * item's declared type comes from the constructor, so one class serves every element type that
     * `getGson` registers.
     */
    public static class JourneyPropertyAdapter implements JsonSerializer, JsonDeserializer
    {
        /**
         * The declared type passed to the context for the item, which picks its adapter:
         * `RouteKey.class` sends it to `CalendarAdapter`, `Attribute.class` to `AttributeAdapter`,
         * and `String.class` to Gson's built-in string handling.
         */
        public Type elementType;

        public JourneyPropertyAdapter(Type type)
        {
            elementType = type;
        }

        @Override
        public JsonElement serialize(
                Object src, Type type, JsonSerializationContext context)
        {
            if (!(src instanceof Holder))
            {
                throw new IllegalArgumentException("Error while serializing JourneyProperty.");
            }
            Holder prop = (Holder) src;

            JsonObject j = new JsonObject();
            // The state is written with `Range.class` as the declared type, so
            // `RestrictionAdapter` formats it, and it is read back the same way as an
            // `IndexRange`.
            JsonElement rest = context.serialize(prop.getState(), Range.class);
            if (rest == null)
            {
                rest = JsonNull.INSTANCE;
            }
            j.add("restriction", rest);

            JsonElement data = context.serialize(prop.getItem(), elementType);
            if (data == null)
            {
                data = JsonNull.INSTANCE;
            }
            j.add("item", data);

            return j;
        }

        @Override
        public Object deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context)
        {
            JsonObject o = jsonElement.getAsJsonObject();
            // Both keys are read through the context, so a missing or null value reaches
            // `ResultEntry` as null.
            Object item = context.deserialize(o.get("item"), elementType);
            Range restriction = (Range) context.deserialize(o.get("restriction"), Range.class);
            return new ResultEntry(item, restriction);
        }
    }

    /**
     * Writes an `IndexedList` as a JSON array of holders and reads it back as a `ResultList`.
     * `elementType` here is the full `Holder<...>` type token, so each element goes through the
     * matching `JourneyPropertyAdapter`.
     */
    public static class JourneyPropertyListAdapter implements JsonSerializer, JsonDeserializer
    {
        public Type elementType;

        public JourneyPropertyListAdapter(Type type)
        {
            elementType = type;
        }

        @Override
        public JsonElement serialize(
                Object src, Type type, JsonSerializationContext context)
        {
            if (!(src instanceof IndexedList))
            {
                throw new IllegalArgumentException("Error while serializing JourneyProperty.");
            }
            IndexedList list = (IndexedList) src;

            JsonArray array = new JsonArray();

            // Elements are written in index order from 0 to size-1, so an empty list becomes `[]`
            // and reads back as an empty `ResultList`.
            for (int i = 0; i < list.size(); i++)
            {
                Holder h = list.get(i);
                array.add(context.serialize(h, elementType));
            }

            return array;
        }

        @Override
        public Object deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context)
        {
            // Reading requires a JSON array; any other element makes `getAsJsonArray` throw.
            JsonArray array = jsonElement.getAsJsonArray();

            ArrayList list = new ArrayList();

            for (int i = 0; i < array.size(); i++)
            {
                JsonElement item = array.get(i);

                list.add(context.deserialize(item, elementType));
            }

            return new ResultList(list);
        }
    }

    /**
     * Writes a `TalnolorDateTime` as one ISO-style string and parses it back with
     * `TalnolorDateTime.parseIso`; every date in this class goes through this adapter.
     */
    public static class DateAdapter implements JsonSerializer, JsonDeserializer
    {
        @Override
        public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context)
        {
            if (!(src instanceof TalnolorDateTime))
            {
                throw new IllegalArgumentException("Error while serializing MyCalendar.");
            }

            TalnolorDateTime cal = (TalnolorDateTime) src;
            // Written as date, "T", then time. For example, a formatDate() of "2020-01-02" and a
            // formatTimeOptional(true) of "10:30:00" give "2020-01-02T10:30:00". The reader relies on
            // parseIso accepting exactly what this produces.
            return new JsonPrimitive(cal.formatDate()+"T"+cal.formatTimeOptional(true));
        }

        @Override
        public Object deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context)
        {
            // Only JSON primitives are parsed; an object or array in a date slot is rejected with
            // a `RuntimeException` before `parseIso` is reached.
            if (!(jsonElement instanceof JsonPrimitive))
            {
                throw new RuntimeException("Invalid JSON format for MyCalendar");
            }
            return TalnolorDateTime.parseIso(jsonElement.getAsString());
        }
    }

    /**
     * Writes a `RouteKey` as its two end dates plus two strings, and reads them back into a
     * `DateRange(from, to, bits, desc)`.
     */
    public static class CalendarAdapter implements JsonSerializer, JsonDeserializer
    {
        @Override
        public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context)
        {
            if (!(src instanceof RouteKey))
            {
                throw new IllegalArgumentException("Error while serializing MyCalendar.");
            }

            RouteKey days = (RouteKey) src;

            JsonObject j = new JsonObject();

            // Both ends are written through DateAdapter with TalnolorDateTime as the declared type.
            // "bits" carries getName() and "desc" carries getCode(); both may be absent on read.
            JsonElement dateF = context.serialize(days.getStart(), TalnolorDateTime.class);
            if (dateF == null)
            {
                dateF = JsonNull.INSTANCE;
            }
            j.add("from", dateF);

            JsonElement dateT = context.serialize(days.getEnd(), TalnolorDateTime.class);
            if (dateT == null)
            {
                dateT = JsonNull.INSTANCE;
            }
            j.add("to", dateT);
            j.addProperty("bits", days.getName());
            j.addProperty("desc", days.getCode());

            return j;
        }

        @Override
        public Object deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context)
        {
            JsonObject o = jsonElement.getAsJsonObject();

            // Both dates are read through the context with `TalnolorDateTime.class`, so
            // `DateAdapter` parses each one.
            JsonElement jsonF = o.get("from");
            TalnolorDateTime dF = (TalnolorDateTime) context.deserialize(jsonF, TalnolorDateTime.class);

            JsonElement jsonT = o.get("to");
            TalnolorDateTime dT = (TalnolorDateTime) context.deserialize(jsonT, TalnolorDateTime.class);

            // A missing "bits" or "desc" becomes null instead of throwing.
            String bits = o.getAsJsonPrimitive("bits") != null ? o.getAsJsonPrimitive("bits").getAsString() : null;
            String desc = o.getAsJsonPrimitive("desc") != null ? o.getAsJsonPrimitive("desc").getAsString() : null;
            return new DateRange(dF, dT, bits, desc);
        }
    }

    /**
     * Writes a `Range` as integers "first" and "last" plus operating days under "opDays", and
     * reads them into an `IndexRange`.
     */
    public static class RestrictionAdapter implements JsonSerializer, JsonDeserializer
    {
        @Override
        public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context)
        {
            if (!(src instanceof Range))
            {
                throw new IllegalArgumentException("Error while serializing Restriction.");
            }

            Range restriction = (Range) src;

            JsonObject j = new JsonObject();

            j.addProperty("first", restriction.getMin());
            j.addProperty("last", restriction.getMax());

            // The days are written with `RouteKey.class` so that `CalendarAdapter` formats them;
            // that adapter in turn sends its dates to `DateAdapter`, which is why all three must
            // be registered together.
            JsonElement dauData = context.serialize(restriction.getVersion(), RouteKey.class);
            if (dauData == null)
            {
                dauData = JsonNull.INSTANCE;
            }
            j.add("opDays", dauData);

            return j;
        }

        @Override
        public Object deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context)
        {
            JsonObject o = jsonElement.getAsJsonObject();

            // "first" and "last" are required on read; `o.get` returns null for a missing key, and
            // the following `getAsInt` throws.
            int min = o.get("first").getAsInt();
            int max = o.get("last").getAsInt();

            JsonElement jv = o.get("opDays");
            RouteKey j = (RouteKey) context.deserialize(jv, RouteKey.class);
            return new IndexRange(min, max, j);
        }
    }

    /**
     * Returns the cached Gson when one exists; otherwise it registers every adapter, stores the
     * new instance in the static field and returns it.
     */
    public static Gson getGson()
    {
        Gson cachedGson = gson;
        if (cachedGson != null)
        {
            return cachedGson;
        }

        // `registerTypeAdapter` matches the exact declared type, which is why the callers in this
        // class pass the interface class (for example `Icon.class`) explicitly instead of relying
        // on runtime classes.
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(TalnolorDateTime.class, new DateAdapter());
        builder.registerTypeAdapter(Range.class, new RestrictionAdapter());
        builder.registerTypeAdapter(RouteKey.class, new CalendarAdapter());
        builder.registerTypeAdapter(Identifier.class, new IdentifierAdapter());
        builder.registerTypeAdapter(Location.class, new LocationAdapter());

        builder.registerTypeAdapter(RouteMessage.class, new MessageAdapter());
        builder.registerTypeAdapter(Attribute.class, new AttributeAdapter());


        builder.registerTypeAdapter(Part.class, new JourneyAdapter());


        builder.registerTypeAdapter(SectionList.class, new FrequencyAdapter());
        builder.registerTypeAdapter(Connection2.class, new ProductStatisticsAdapter());
        builder.registerTypeAdapter(Icon.class, new IconAdapter());
        builder.registerTypeAdapter(LineInfo.class, new LineStyleAdapter());


        // Generic property types are registered via TypeTokens; each list adapter delegates its elements to the holder type.
        Type strHolderType = new TypeToken<Holder<String>>()
        {
        }.getType();
        // A `Holder<String>` item is declared as `String.class`, so Gson's built-in string
        // handling writes it and no custom adapter is involved.
        builder.registerTypeAdapter(strHolderType, new JourneyPropertyAdapter(String.class));
        builder.registerTypeAdapter(new TypeToken<IndexedList<String>>()
        {
        }.getType(), new JourneyPropertyListAdapter(strHolderType));


        // Same pattern for operating days: each holder's item goes through `CalendarAdapter`, and
        // the list adapter is given the holder token, not `RouteKey.class`.
        Type rGroupHolderType = new TypeToken<Holder<RouteKey>>()
        {
        }.getType();
        builder.registerTypeAdapter(rGroupHolderType, new JourneyPropertyAdapter(RouteKey.class));
        builder.registerTypeAdapter(new TypeToken<IndexedList<RouteKey>>()
        {
        }.getType(), new JourneyPropertyListAdapter(rGroupHolderType));


        // Same pattern for attributes: each holder's item goes through `AttributeAdapter`.
        Type attrHolderType = new TypeToken<Holder<Attribute>>()
        {
        }.getType();
        builder.registerTypeAdapter(attrHolderType, new JourneyPropertyAdapter(Attribute.class));
        builder.registerTypeAdapter(new TypeToken<IndexedList<Attribute>>()
        {
        }.getType(), new JourneyPropertyListAdapter(attrHolderType));

        // The instance is stored before it is returned, so later calls, including those the
        // adapters make while serializing, reuse it.
        return gson = builder.create();
    }

    /**
     * Builds the top-level object by hand and returns it as compact JSON text. Nested values go
     * through `JsonStopover`, the section wrappers, or the cached Gson with explicit declared
     * types.
     */
    public static String toJson(Connection c)
    {

        final Gson gson = getGson();

        final JsonObject jsonElement = new JsonObject();

        // Departure and arrival stops are written by `JsonStopover` and stored under "depSt" and
        // "arrSt", with JSON null in place of a missing tree.
        JsonElement departureStop = new JsonStopover(c.getDepartureStop()).json;
        jsonElement.add("depSt", departureStop != null ? departureStop : JsonNull.INSTANCE);
        JsonElement arrivalStop = new JsonStopover(c.getArrivalStop()).json;
        jsonElement.add("arrSt", arrivalStop != null ? arrivalStop : JsonNull.INSTANCE);


        // Passing `TalnolorDateTime.class` routes the date through `DateAdapter`, so "depDate"
        // holds one date-time string.
        JsonElement departureDate = gson.toJsonTree(c.getDate(), TalnolorDateTime.class);
        jsonElement.add("depDate", departureDate != null ? departureDate : JsonNull.INSTANCE);


        jsonElement.addProperty("dur", c.getDuration());


        jsonElement.addProperty("useableTime", c.getPriceLevel());


        jsonElement.addProperty("dist", c.getDistance());


        jsonElement.addProperty("trCnt", c.getChangeCount());


        // Written with `RouteKey.class`, so "opDays" has the from/to/bits/desc form from
        // `CalendarAdapter`.
        JsonElement operatingDays = gson.toJsonTree(c.getServiceDays(), RouteKey.class);
        jsonElement.add("opDays", operatingDays != null ? operatingDays : JsonNull.INSTANCE);


        // getRoute() must be non-null here; its ratio is written as "ecoValue", and its value as
        // "ecoRating" only when set.
        jsonElement.addProperty("ecoValue", c.getCo2Emissions().getRatio());

        if (c.getCo2Emissions().getValue() != null)
        {
            jsonElement.addProperty("ecoRating", c.getCo2Emissions().getValue());
        }

        // "id" is left out entirely when the connection has no id.
        if (c.getId() != null) jsonElement.addProperty("id", c.getId());

        // The enum-typed fields below have no custom adapter, so Gson's default enum handling
        // writes them, and JSON null takes the place of a missing tree.
        JsonElement json15 = gson.toJsonTree(c.getGisType(), TalnolorDataTypes.ConnectionGisType.class);
        jsonElement.add("gisType", json15 != null ? json15 : JsonNull.INSTANCE);


        jsonElement.addProperty("impAttrAvail", c.isRealtime());

        // The string fields "recKey", "checksum" and "checksumAnyDay" go through
        // `HciUtils.putString` rather than `addProperty`.
        HciUtils.putString(jsonElement, "recKey", c.getReconstructionKey());


        jsonElement.addProperty("badElIdx", c.getRating());


        JsonElement json19 = gson.toJsonTree(c.getProblemState(), TalnolorDataTypes.ProblemState.class);
        jsonElement.add("problemState", json19 != null ? json19 : JsonNull.INSTANCE);


        JsonElement json20 = gson.toJsonTree(c.getAlternatives(), TalnolorDataTypes.Alternatives.class);
        jsonElement.add("altState", json20 != null ? json20 : JsonNull.INSTANCE);


        JsonElement json21 = gson.toJsonTree(c.getChangeRating(), TalnolorDataTypes.ChangeRating.class);
        jsonElement.add("chgRating", json21 != null ? json21 : JsonNull.INSTANCE);


        jsonElement.addProperty("hint", c.getTransfers());


        jsonElement.addProperty("sotAllowed", c.isBookable());


        HciUtils.putString(jsonElement, "checksum", c.getChecksum());
        HciUtils.putString(jsonElement, "checksumAnyDay", c.getAnyDayChecksum());


        JsonElement json26 = gson.toJsonTree(c.getErrorType(), TalnolorDataTypes.ConnectionErrorType.class);
        jsonElement.add("error", json26 != null ? json26 : JsonNull.INSTANCE);


        JsonElement json27 = gson.toJsonTree(c.getReservationState(), TalnolorDataTypes.ReservationState.class);
        jsonElement.add("reservationState", json27 != null ? json27 : JsonNull.INSTANCE);


        // "cs" is always present, even when there are no sections.
        JsonArray sectionList = new JsonArray();
        jsonElement.add("cs", sectionList);
        for (int i = 0; i < c.getSectionCount(); i++)
        {
            JsonSectionBase jsonSection;
            Leg internalSection = c.getSection(i);

            // `ExtendedSection` is tested first, so a section that is also a `TransportSection` is
            // written as `JsonJourneyConSection`; any other subtype stops serialization with
            // `IllegalStateException`.
            if (internalSection instanceof ExtendedSection)
            {
                jsonSection = new JsonJourneyConSection((ExtendedSection) internalSection);
            }
            else if (internalSection instanceof TransportSection)
            {
                jsonSection = new JsonIvSection((TransportSection) internalSection);
            }
            else
            {
                throw new java.lang.IllegalStateException("Unknown ConSection subtype");
            }
            sectionList.add(jsonSection.json);
        }


        // Messages are written in index order through `MessageAdapter`, and "msg" is always
        // present, even when empty.
        JsonArray messageList = new JsonArray();
        jsonElement.add("msg", messageList);
        for (int i = 0; i < c.getMessageCount(); i++)
        {
            messageList.add(gson.toJsonTree(c.getMessage(i), RouteMessage.class));
        }

        // `toString()` on the tree produces compact JSON without pretty-printing.
        return jsonElement.toString();
    }
}
