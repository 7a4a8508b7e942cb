/*
 * Opens named storages as private shared-preferences files with a "storage_" prefix, and wipes all
 * such files at once. getStorage turns any name into a safe file name. clearStorage empties and
 * deletes every matching file in the app's shared_prefs directory.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public final class StorageFactory {
    public final Context context;

    public StorageFactory(Context context) {
        this.context = context;
    }

    public Storage getStorage(String name) {
        // every character that is not a letter or digit becomes '_'
        StringBuilder sanitizedName = new StringBuilder(name);
        for (int i = 0; i < sanitizedName.length(); i++) {
            if (!Character.isLetterOrDigit(sanitizedName.charAt(i))) {
                sanitizedName.setCharAt(i, '_');
            }
        }
        // For example, "user.meta" opens the file "storage_user_meta". Different names such as
        // "a.b" and "a-b" share one file.
        SharedPreferences preferences = context.getSharedPreferences("storage_" + sanitizedName.toString(), Context.MODE_PRIVATE);
        return new SharedPrefsStorage(preferences);
    }

    public void clearStorage() {
        // shared_prefs sits beside the files directory in the app's data directory. listFiles
        // gives null when it does not exist.
        File profilesFile = new File(context.getFilesDir().getParentFile(), "shared_prefs");
        File[] files = profilesFile.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            String fileName = file.getName();
            if (!file.isFile() || !fileName.startsWith("storage_"))
                continue;
            if (fileName.endsWith(".xml")) {
                fileName = fileName.substring(0, fileName.lastIndexOf('.'));
                // Clearing through the API with commit empties the copy the framework keeps in
                // memory, so an open storage does not keep serving old values after the file is
                // deleted.
                SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
                preferences.edit().clear().commit();
            }
            if (!file.delete()) {
                // A file that cannot be deleted stops the loop with an exception, and any later
                // files are left untouched.
                throw new RuntimeException("unable to delete file");
            }
        }
    }
}
