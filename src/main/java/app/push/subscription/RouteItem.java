/*
 * Mutable subscription item mapping its fields onto PushAboData. key backs getId and getUrl, code
 * backs the description, name backs the subject and name, label backs setKey and getStatus, and
 * selected backs the active flag. Getters for parameters and event types return copies.
 */
package app.push.subscription;

import java.util.ArrayList;
import java.util.List;

public class RouteItem implements PushAboData {

    public final String key;
    public String code;

    public String name;
    public String label;

    public boolean selected;
    public final List<PushAboData.AboParameter> attributes;

    public final PushAboData.ClientPlatform type;

    public List<PushAboData.SubscriptionType> parts;

    public RouteItem(String key, String name, String label, boolean selected, PushAboData.ClientPlatform type, List<SubscriptionType> parts, String code, List<PushAboData.AboParameter> attributes) {
        this.key = key;
        this.name = name;
        this.label = label;
        this.selected = selected;
        this.type = type;
        this.parts = parts;
        this.code = code;
        this.attributes = attributes;
    }

    /**
     * The id is the key, as readChannel and the subscription parser construct it.
     */
    @Override
    public String getId() {
        return key;
    }

    /**
     * Returns code, the same field that setDescription writes.
     */
    @Override
    public String getDescription() {

        return code;
    }

    @Override
    public ClientPlatform getPlatform() {

        return type;
    }

    @Override
    public void setDescription(String code) {
        this.code = code;
    }

    @Override
    public void setActive(boolean active) {
        selected = active;
    }

    @Override
    public void setTypes(List<SubscriptionType> types) {
        this.parts = new ArrayList<>(types);
    }

    @Override
    public boolean isActive() {
        return selected;
    }

    @Override
    public void setSubject(String subject) {
        name = subject;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setKey(String subject) {
        label = subject;
    }

    @Override
    public List<PushAboData.AboParameter> getParameters() {
        return new ArrayList<>(attributes);
    }

    @Override
    public void setParameters(List<PushAboData.AboParameter> parameters) {
        // Replaces the contents in place, so the list given to the constructor must support clear
        // and addAll.
        attributes.clear();
        attributes.addAll(parameters);
    }

    @Override
    public String getStatus() {

        return label;
    }

    @Override
    public String getUrl() {
        // Returns the same key that getId returns.
        return key;
    }

    @Override
    public List<SubscriptionType> getEventTypes() {
        return new ArrayList<>(parts);
    }
}
