// Stand-in for the Matomo (Piwik) Android tracker SDK's TrackMe: the parameters of one tracking
// request. A null value removes the parameter.
package m.a.a;

import java.util.LinkedHashMap;
import java.util.Map;

public class c_2 {
    public final Map<String, String> params = new LinkedHashMap<>();

    public c_2() {
    }

    public c_2(c_2 base) {
        if (base != null) {
            params.putAll(base.params);
        }
    }

    public c_2 c(b param, String value) {
        return put(param.key, value);
    }

    public String a(b param) {
        return params.get(param.key);
    }

    public synchronized c_2 put(String key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return this;
    }
}
