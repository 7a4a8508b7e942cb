package de.talnolor.hci.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Name of the server-side extension of the format that a client uses.
 * It travels in JSON as its plain text value.
 */
@JsonAdapter(HCIExtension.Adapter.class)
public final class HCIExtension {

    private final String value;

    private HCIExtension(String value) {
        this.value = value;
    }

    /**
     * Returns the value for the given text; null gives null.
     */
    public static HCIExtension fromValue(String value) {
        return value == null ? null : new HCIExtension(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof HCIExtension && value.equals(((HCIExtension) o).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }

    static final class Adapter extends TypeAdapter<HCIExtension> {
        @Override
        public void write(JsonWriter out, HCIExtension v) throws IOException {
            if (v == null) {
                out.nullValue();
            } else {
                out.value(v.value);
            }
        }

        @Override
        public HCIExtension read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            return new HCIExtension(in.nextString());
        }
    }
}
