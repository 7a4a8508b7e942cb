package app.data.info;

import android.content.Context;
import android.content.res.Resources;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * The notes on third parties (data and service providers) that the imprint lists: each a name and
 * its text, from the string arrays haf_info_third_party_names and haf_info_third_party_texts
 * (looked up by name, so an app without them lists none).
 */
public final class ThirdPartyInfo {

    private ThirdPartyInfo() {
    }

    /** The entries as (name, text) pairs, or null when the app has none. */
    public static List<Pair<String, String>> getEntries(Context context) {
        Resources res = context.getResources();
        int namesId = res.getIdentifier("haf_info_third_party_names", "array", context.getPackageName());
        int textsId = res.getIdentifier("haf_info_third_party_texts", "array", context.getPackageName());
        if (namesId == 0 || textsId == 0) {
            return null;
        }
        String[] names = res.getStringArray(namesId);
        String[] texts = res.getStringArray(textsId);
        List<Pair<String, String>> entries = new ArrayList<>();
        for (int i = 0; i < names.length && i < texts.length; i++) {
            entries.add(new Pair<>(names[i], texts[i]));
        }
        return entries.isEmpty() ? null : entries;
    }
}
