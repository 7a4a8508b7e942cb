/*
 * Kotlin zero-argument function that parses the more screen's group list from a raw JSON resource.
 * invoke reads the resource given at construction as UTF-8 through an 8192-character buffer, maps
 * it to MoreScreenBase and returns its groups. The reader is closed on both paths: on failure
 * closeWithSuppressed gets the throwable before it is rethrown, on success it gets null.
 */
package app.datetime;

import android.content.res.Resources;

import app.json.JsonMapper;
import app.util.AppUtils;

import de.talnolor.data.more.MoreScreenBase;
import de.talnolor.data.more.MoreScreenGroup;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class MoreScreenGroupsLoader
extends Lambda<List<? extends MoreScreenGroup>>
implements Function0<List<? extends MoreScreenGroup>> {
    public final MoreScreen moreScreen;
    public final int resId;

    public MoreScreenGroupsLoader(MoreScreen moreScreen, int n2) {
        // Arity 0 matches Function0.
        super(0);
        this.moreScreen = moreScreen;
        this.resId = n2;
    }

    @Override
    public List<? extends MoreScreenGroup> invoke() {
        MoreScreenBase moreScreenBase;
        Resources resources = this.moreScreen.getResources();
        int n2 = this.resId;
        InputStream inputStream = resources.openRawResource(n2);
        Charset charset = kotlin.text.Charsets.UTF_8;
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream, charset);
        BufferedReader reader = new BufferedReader(inputStreamReader, 8192);
        try {
            moreScreenBase = new JsonMapper().fromJson(reader, MoreScreenBase.class);
        }
        catch (Throwable throwable) {
            try {
                throw throwable;
            }
            finally {
                AppUtils.closeWithSuppressed(reader, throwable);
            }
        }
        AppUtils.closeWithSuppressed(reader, null);
        // Parsing finishes before the reader is closed, so the returned list is built from the
        // whole resource.
        return moreScreenBase.getGroupList();
    }
}
