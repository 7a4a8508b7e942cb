/*
 * Finds the content authority under which this FileProvider subclass is declared. It asks the
 * package manager for the provider's manifest entry. If the provider is not registered, it logs
 * the error and returns null, which callers must handle.
 */
package de.talnolor.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.util.Log;

import androidx.annotation.NonNull;

import androidx.core.content.FileProvider;

public class TalnolorFileProvider extends FileProvider {

    public static String getAuthority(@NonNull Context context) {
        // The component is built from the application context, so any context from this app finds
        // the same provider entry.
        ComponentName comp = new ComponentName(context.getApplicationContext(), TalnolorFileProvider.class.getName());

        try {
            ProviderInfo provider = context.getPackageManager().getProviderInfo(comp, 0);

            return provider.authority;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TalnolorFileProvider.class.getSimpleName(), "getAuthority: ", e);
            return null;
        }

    }

}
