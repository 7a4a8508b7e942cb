/*
 * Wraps one message tag text in an immutable object that Gson reads and writes through the nested
 * Adapter, which the class-level JsonAdapter annotation binds. The constructor is private, so in
 * the shown code only the Adapter's read method creates tags, and equality, hashing and toString
 * all go through the wrapped text.
 */
package de.talnolor.hci.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Tag of a message, which the configured message tags are matched against.
 * It travels in JSON as its plain text value.
 */
@JsonAdapter(HCIMessageTagType.Adapter.class)
public final class HCIMessageTagType {

    private final String value;

    private HCIMessageTagType(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        // Compares the texts exactly and case-sensitively; null or another type gives false. value
        // is never null here because read only passes it the result of nextString.
        return o instanceof HCIMessageTagType && value.equals(((HCIMessageTagType) o).value);
    }

    @Override
    public int hashCode() {
        // Uses the text's hash, so equal tags hash alike in sets and maps.
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }

    static final class Adapter extends TypeAdapter<HCIMessageTagType> {
        @Override
        public void write(JsonWriter out, HCIMessageTagType v) throws IOException {
            if (v == null) {
                out.nullValue();
            } else {
                out.value(v.value);
            }
        }

        @Override
        public HCIMessageTagType read(JsonReader in) throws IOException {
            // A JSON null is consumed and mapped to a null tag; otherwise nextString also accepts
            // a number token and returns its text, so 5 becomes the tag "5", while an object or
            // array throws IllegalStateException.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            return new HCIMessageTagType(in.nextString());
        }
    }
}
