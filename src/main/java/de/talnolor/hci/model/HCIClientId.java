package de.talnolor.hci.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Id of the client that the server knows it by, from the HCI_CLIENT_ID setting.
 * It travels in JSON as its plain text value.
 */
@JsonAdapter(HCIClientId.Adapter.class)
public final class HCIClientId {

    private final String value;

    private HCIClientId(String value) {
        this.value = value;
    }

    /**
     * Returns the value for the given text; null gives null.
     */
    public static HCIClientId fromValue(String value) {
        return value == null ? null : new HCIClientId(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof HCIClientId && value.equals(((HCIClientId) o).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }

    static final class Adapter extends TypeAdapter<HCIClientId> {
        @Override
        public void write(JsonWriter out, HCIClientId v) throws IOException {
            if (v == null) {
                out.nullValue();
            } else {
                out.value(v.value);
            }
        }

        @Override
        public HCIClientId read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            return new HCIClientId(in.nextString());
        }
    }
}
