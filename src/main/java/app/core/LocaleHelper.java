/*
 * Chooses the app locale from the colon-separated LANGS list and applies it to a context. It first
 * takes the first locale in AppUtils.defaultLocales that matches LANGS. If that match is English
 * but LANGS lacks en, it matches again against every locale the platform offers. The choice
 * becomes the JVM default. If the context's resources already use it, the context is returned
 * unchanged. Otherwise the resources' configuration is updated in place and a LocaleContextWrapper
 * carrying the new configuration is returned.
 */
package app.core;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import androidx.core.os.LocaleListCompat;

import app.util.AppUtils;
import de.talnolor.app.MainConfig;
import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class LocaleHelper {

    public static final Context applyLocale(Context base) {
        Locale locale;

        List<String> languages = Arrays.asList(MainConfig.instance2.getStringArray("LANGS", ""));
        String[] requestedLanguages = languages.toArray(new String[languages.size()]);
        locale = AppUtils.defaultLocales.getFirstMatch(requestedLanguages);

        if (!languages.contains("en") && locale != null && locale.getLanguage().equals("en")) {
            // match again against all available locales
            locale = LocaleListCompat.create(Locale.getAvailableLocales()).getFirstMatch(requestedLanguages);
        }

        Locale.setDefault(locale);
        Resources res = base.getResources();

        Locale currentLocale;
        // From API 24 the first entry of the configuration's locale list is compared; older
        // releases have only the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            Configuration configuration = res.getConfiguration();
            currentLocale = configuration.getLocales().get(0);
        } else {
            currentLocale = res.getConfiguration().locale;
        }

        if (Intrinsics.areEqual(currentLocale, locale)) {
            return base;
        }

        Configuration newConfig = new Configuration(res.getConfiguration()); // copy existing config, so we keep all available values
        newConfig.setLocale(locale);

        res.updateConfiguration(newConfig, res.getDisplayMetrics());

        return new LocaleContextWrapper(base, newConfig, base);
    }
}
