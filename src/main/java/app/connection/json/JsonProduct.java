/*
 * Line product backed by JSON, with each getter caching the value it reads in a public field. A
 * field is filled on a call only while it still holds its unset marker (null, or a negative
 * productClass), so an absent key is looked up again on every call. getIcon merges a stored
 * "style" with the loose "icon", "cfg", "cbg", "rbg", "itxt" and "itxtS" keys. The copy
 * constructor writes another LineProduct's values under the keys these getters read; messages are
 * not kept.
 */
package app.connection.json;

import app.push.subscription.Connection2;
import app.push.subscription.Icon;
import app.push.subscription.RouteMessage;
import app.push.subscription.LineProduct;
import app.push.subscription.display.IconStyle;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import app.hci.util.HciUtils;

public class JsonProduct implements LineProduct {
    public final JsonObject json;
    public final Gson mapper = ConnectionJson.getGson();

    /**
     * Wraps without copying; the cache fields start empty, and values read once are not refreshed
     * if json changes later.
     */
    public JsonProduct(JsonObject json) {
        this.json = json;
    }

    @Override
    public RouteMessage getMessage(int idx) {
        return null;
    }

    @Override
    public int getMessageCount() {
        return 0;
    }

    /**
     * Lazily filled caches for the getters below; they are public, so setting one directly
     * overrides what json holds.
     */
    public String name;
    public String id;
    public String nameS;
    public String category;
    public Connection2 stats;
    public Icon icon;
    public String number;
    public String operator;
    /**
     * -1 means not read yet. The getter stores "cls", or 0 when it is absent, so the lookup
     * usually happens once; a stored negative "cls" stays below zero and is read again on each
     * call.
     */
    public int productClass = -1;
    public String admin;
    public String line;
    public String lineId;

    @Override
    public String getAdminCode() {
        if (admin == null) {
            admin = HciUtils.getJsonString(json, "admin");
        }
        return admin;
    }

    @Override
    public Connection2 getProductStatus() {
        if (stats == null) {
            // Stays null when "stats" is absent, so the lookup repeats on later calls.
            stats = mapper.fromJson(json.get("stats"), Connection2.class);
        }
        return stats;
    }

    @Override
    public String getDescription() {
        if (nameS == null) {
            nameS = HciUtils.getJsonString(json, "nameS");
        }
        return nameS;
    }

    @Override
    public int getProductClass() {
        if (productClass < 0) {
            productClass = HciUtils.getJsonInt(json, "cls", 0);
        }
        return productClass;
    }

    @Override
    public String getNumber() {
        if (number == null) {
            number = HciUtils.getJsonString(json, "nr");
        }
        return number;
    }

    @Override
    public String getCode() {
        if (id == null) {
            id = HciUtils.getJsonString(json, "id");
        }
        return id;
    }

    @Override
    public String getOperator() {
        if (operator == null) {
            operator = HciUtils.getJsonString(json, "op");
        }
        return operator;
    }

    @Override
    public Icon getIcon() {
        if (icon == null) {
            // First tries a full style under "style", the key the copy constructor writes.
            icon = HciUtils.getIcon(json, "style");
            if (icon == null) {
                // no stored style: build one from the single color/icon fields
                IconStyle is = new IconStyle();
                if (json.has("icon"))
                    is.icon = HciUtils.getJsonString(json, "icon");
                if (json.has("cfg"))
                    is.textColor = HciUtils.getJsonInt(json, "cfg", 0);
                if (json.has("cbg"))
                    is.backgroundColor = HciUtils.getJsonInt(json, "cbg", 0);
                if (json.has("rbg"))
                    is.rowBackground = HciUtils.getJsonString(json, "rbg");
                // One non-default field is enough to use the built style; otherwise a blank
                // IconStyle is cached, so this branch never leaves icon null. Example: only "cbg"
                // with a non-zero value gives a style carrying that background and nothing else.
                if (is.icon != null || is.backgroundColor != 0 || is.textColor != 0 || is.rowBackground != null) {
                    icon = is;
                } else {
                    icon = new IconStyle();
                }
            } else {
                // With a stored style, any "itxtS" and "itxt" texts are laid over a new IconStyle
                // built from it, so the cached icon is a copy rather than the object
                // HciUtils.getIcon returned.
                String text_s = HciUtils.getJsonString(json, "itxtS");
                String text = HciUtils.getJsonString(json, "itxt");
                if (text_s != null || text != null) {
                    IconStyle istyle = new IconStyle(icon);
                    if (text_s != null) {
                        istyle.textS = text_s;
                    }
                    if (text != null) {
                        istyle.text = text;
                    }
                    icon = istyle;
                }
            }
        }
        return icon;
    }

    @Override
    public String getName() {
        if (name == null)
            name = HciUtils.getJsonString(json, "name");
        return name;
    }

    @Override
    public String getLineId() {
        if (lineId == null) {
            lineId = HciUtils.getJsonString(json, "lineId");
        }
        return lineId;
    }

    @Override
    public String getLine() {
        if (line == null) {
            line = HciUtils.getJsonString(json, "line");
        }
        return line;
    }

    @Override
    public String getCategory() {
        if (category == null) {
            category = HciUtils.getJsonString(json, "cat");
        }
        return category;
    }

    /**
     * Copy constructor: reads each value from tic once and writes it under the matching key. "cls"
     * is always written, so the copy's getProductClass returns tic's class rather than the 0
     * default.
     */
    public JsonProduct(LineProduct tic) {
        this.json = new JsonObject();
        HciUtils.putString(json, "name", tic.getName());
        HciUtils.putString(json, "id", tic.getCode());
        HciUtils.putString(json, "nameS", tic.getDescription());
        HciUtils.putString(json, "cat", tic.getCategory());
        HciUtils.putString(json, "nr", tic.getNumber());
        HciUtils.putString(json, "lineId", tic.getLineId());
        HciUtils.putString(json, "line", tic.getLine());
        json.addProperty("cls", tic.getProductClass());
        json.add("style", mapper.toJsonTree(tic.getIcon(), Icon.class));
        HciUtils.putString(json, "admin", tic.getAdminCode());
        HciUtils.putString(json, "op", tic.getOperator());
        if ("NahreisezugASDF".equals(getOperator()))
            System.out.println();
        // "stats" is written only when tic has a status; otherwise the copy's getProductStatus
        // stays null.
        if (tic.getProductStatus() != null) {
            json.add("stats", mapper.toJsonTree(tic.getProductStatus(), Connection2.class));
        }
    }
}
