package app.talnolor.trip;

import app.display.RemarkAttribute;
import app.display.ResultList;
import app.push.subscription.Attribute;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

/**
 * The attributes of one section of an offline plan connection: each key-value pair of the
 * section's attribute record becomes an attribute whose code is the key and whose text is the
 * value, in the order of the keys. A section without a record has none.
 */
public class SectionAttributes extends ResultList<Attribute> {

    public SectionAttributes(ResponseReader data, int connIndex, int sectionIndex) {
        Hashtable<String, String> record = data.getRecordAttributes(connIndex, sectionIndex);
        if (record != null) {
            List<String> keys = new ArrayList<>(record.keySet());
            Collections.sort(keys);
            for (String key : keys) {
                add(new RemarkAttribute(key, record.get(key), -1));
            }
        }
    }
}
