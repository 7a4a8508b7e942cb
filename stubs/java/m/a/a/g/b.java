// Stand-in for the Matomo (Piwik) Android tracker SDK's CustomVariables: numbered name/value pairs,
// written as the JSON the tracking API takes: {"1":["name","value"],...}.
package m.a.a.g;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class b {
    public final Map<String, JSONArray> a_4 = new LinkedHashMap<>();

    public b a(int index, String name, String value) {
        if (index > 0 && name != null && value != null) {
            JSONArray pair = new JSONArray();
            pair.put(name);
            pair.put(value);
            a_4.put(Integer.toString(index), pair);
        }
        return this;
    }

    @Override
    public String toString() {
        return new JSONObject(a_4).toString();
    }
}
