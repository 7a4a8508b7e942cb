package app.talnolor.trip;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

/**
 * Reads an offline timetable plan (the relation data stored for a request) straight from its
 * bytes. All numbers are big-endian; readShort reads an unsigned 16-bit value, readInt a signed
 * 32-bit value, and a string is a 16-bit byte length followed by UTF-8 bytes (offset 0 is the
 * empty string).
 *
 * The header holds, as ints: 0 first day and 4 last day of the plan (days since 1980), 8 number
 * of connections, 12 flags (bit 0 extended realtime data, bit 1 direction records), 16 offset of
 * the day bitfields (one per connection, a bit per day of the plan), 20 offset of the attribute
 * record table (a count, then one offset per record), 24 offset of the journey records, 28 their
 * size per section, 32 offset of the per-stop entries, 36 their size (0 when the plan has none),
 * 40 offset of the message table (0 when there is none). The shorts at 54, 62 and 66 (stop
 * records, coordinate block, stop flags) and the 12-byte connection headers from 74 are read by
 * the sections themselves. A connection header holds at +0 the offset of its journey records
 * (from the journey record offset), at +2 the offset of its 20-byte section records (from 74)
 * and at +6 its section count. A section record holds departure time (+0, HHMM), departure stop
 * record (+2), arrival time (+4, HHMM plus 2400 per day), arrival stop record (+6), type (+8),
 * texts (+10, +12, +16), coordinates (+14) and its attribute record number plus one (+18, 0 for
 * none). An attribute record is a count followed by key and value string offsets.
 */
public class ResponseReader {
    public final byte[] data;
    /** Set once the plan is fully there (an offline plan is always read whole). */
    public boolean complete;

    public ResponseReader(byte[] data) {
        this.data = data != null ? data : new byte[0];
    }

    public int readShort(int offset) {
        if (offset < 0 || offset + 2 > data.length) {
            return 0;
        }
        return ((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff);
    }

    public int readInt(int offset) {
        if (offset < 0 || offset + 4 > data.length) {
            return 0;
        }
        return ((data[offset] & 0xff) << 24) | ((data[offset + 1] & 0xff) << 16) | ((data[offset + 2] & 0xff) << 8)
                | (data[offset + 3] & 0xff);
    }

    public String readString(int offset) {
        if (offset <= 0) {
            return "";
        }
        int length = readShort(offset);
        if (offset + 2 + length > data.length) {
            return "";
        }
        return new String(data, offset + 2, length, StandardCharsets.UTF_8);
    }

    public int getFirstIndex() {
        return readInt(0);
    }

    public int getLastIndex() {
        return readInt(4);
    }

    public int getConnectionCount() {
        return readInt(8);
    }

    public boolean hasExtended() {
        return (readInt(12) & 1) != 0;
    }

    public boolean hasDirection() {
        return (readInt(12) & 2) != 0;
    }

    public int getBaseOffset() {
        return readInt(24);
    }

    public int getRecordSize() {
        return readInt(28);
    }

    public int getSectionOffset() {
        return readInt(32);
    }

    public int getEntryCount() {
        return readInt(36);
    }

    public int getMessageTableOffset() {
        return readInt(40);
    }

    /** Whether connection conn runs on the day dayIndex days after the plan's first day. */
    public boolean isStopSet(int conn, int dayIndex) {
        int days = getLastIndex() - getFirstIndex() + 1;
        if (dayIndex < 0 || dayIndex >= days) {
            return false;
        }
        int offset = readInt(16) + conn * ((days + 7) / 8) + dayIndex / 8;
        return offset >= 0 && offset < data.length && (data[offset] & (0x80 >> (dayIndex % 8))) != 0;
    }

    /** Whether connection conn runs on the day dayIndex of the plan; days outside it never run. */
    public boolean accepts(int conn, int dayIndex) {
        return isStopSet(conn, dayIndex);
    }

    public int getSectionCount(int conn) {
        return readInt(74 + conn * 12 + 6);
    }

    /** Offset of the journey records of connection conn, as Departure and Leg take it. */
    public int getJourneyOffset(int conn) {
        return readShort(74 + conn * 12);
    }

    public int readRecordField(int conn, int section, int field) {
        return readShort(74 + readShort(74 + conn * 12 + 2) + section * 20 + field);
    }

    public String readRecordString(int conn, int section, int field) {
        return readString(readRecordField(conn, section, field));
    }

    /** Stop record number of the stop-th intermediate stop of a journey section. */
    public int getStopRecord(int journey, int section, int stop) {
        int first = readInt(getBaseOffset() + journey + section * getRecordSize() + 12);
        return readShort(getSectionOffset() + getEntryCount() * (first + stop) + 24);
    }

    /** The key-value pairs of attribute record recIndex, or null when there is no such record. */
    public Hashtable<String, String> getAttributeRecord(int recIndex) {
        int table = readInt(20);
        if (table <= 0 || recIndex < 0 || recIndex >= readInt(table)) {
            return null;
        }
        int offset = readInt(table + 4 + recIndex * 4);
        int count = readShort(offset);
        Hashtable<String, String> values = new Hashtable<>();
        for (int i = 0; i < count; i++) {
            String key = readString(readInt(offset + 2 + i * 8));
            String value = readString(readInt(offset + 2 + i * 8 + 4));
            values.put(key, value);
        }
        return values;
    }

    public String getAttributeValue(int recIndex, String name) {
        Hashtable<String, String> values = getAttributeRecord(recIndex);
        return values != null ? values.get(name) : null;
    }

    public Hashtable<String, String> getRecordAttributes(int conn, int section) {
        return getAttributeRecord(readRecordField(conn, section, 18) - 1);
    }

    public Hashtable<String, String> getAttributes(int conn, int section) {
        return getRecordAttributes(conn, section);
    }

    /** The attributes of a message table entry (its record number plus one at +6); empty when none. */
    public Hashtable<String, String> getProperties(int entry) {
        Hashtable<String, String> values = getAttributeRecord(readShort(entry + 6) - 1);
        return values != null ? values : new Hashtable<>();
    }
}
