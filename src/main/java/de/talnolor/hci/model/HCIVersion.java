/*
 * Wraps a version text in an immutable value type that Gson reads and writes as a bare JSON string
 * through the nested adapter. Equality and hash code follow the text, so versions compare by exact
 * characters: "1.35" and "1.350" are different.
 */
package de.talnolor.hci.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Version of the request and result format, such as "1.35".
 * It travels in JSON as its plain text value.
 */
@JsonAdapter(HCIVersion.Adapter.class)
public final class HCIVersion {

    private final String value;

    private HCIVersion(String value) {
        this.value = value;
    }

    /**
     * Returns the value for the given text; null gives null.
     */
    public static HCIVersion fromValue(String value) {
        // Keeping null as null means an instance's value is never null, which equals and hashCode
        // rely on.
        return value == null ? null : new HCIVersion(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof HCIVersion && value.equals(((HCIVersion) o).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }

    static final class Adapter extends TypeAdapter<HCIVersion> {
        @Override
        public void write(JsonWriter out, HCIVersion v) throws IOException {
            if (v == null) {
                out.nullValue();
            } else {
                out.value(v.value);
            }
        }

        @Override
        public HCIVersion read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            // nextString also accepts a JSON number, so 1.35 written without quotes is read as
            // "1.35"; an object or array throws instead.
            return new HCIVersion(in.nextString());
        }
    }
}
