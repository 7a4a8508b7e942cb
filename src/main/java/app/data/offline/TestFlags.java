package app.data.offline;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.core.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The offline plan's state: its directories (each named by a config key, relative paths under the
 * app's files directory), the plan file the core reads and whether the core is loaded.
 */
public final class TestFlags {
    /** Whether the offline core is loaded with a plan. */
    public static boolean loaded;
    /** The plan file the loaded core reads; null until prepareLibrary found a plan directory. */
    public static File libraryFile;

    private TestFlags() {
    }

    /** The directory named by the config key, or null when the key is not set. */
    public static File getDirectory(Context context, String key) {
        String path = AppConfig.instance.getString(key);
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File dir = new File(path);
        return dir.isAbsolute() ? dir : new File(context.getFilesDir(), path);
    }

    /** The active plan. */
    public static File getPlanDataDir(Context context) {
        return getDirectory(context, "OFFLINE_PLAN_DIR");
    }

    /** The previous plan, kept until the active one is confirmed. */
    public static File getOldPlanDataDir(Context context) {
        return getDirectory(context, "OFFLINE_PLAN_DIR_OLD");
    }

    /** Where a plan download is unpacked before it is staged. */
    public static File getTempDir(Context context) {
        return getDirectory(context, "OFFLINE_PLAN_DIR_TEMP");
    }

    /** Deletes the file or directory with all it holds; true when nothing of it is left. */
    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                if (!deleteRecursively(child)) {
                    return false;
                }
            }
        }
        return file.delete();
    }

    /**
     * Copies the native libraries of the device's ABI out of the installed package into the app's
     * "lib" directory, for installs that keep them packed.
     */
    public static void extractNativeLibs(Context context) {
        String apk = context.getApplicationInfo().sourceDir;
        if (apk == null || !new File(apk).isFile() || Build.SUPPORTED_ABIS.length == 0) {
            return;
        }
        String prefix = "lib/" + Build.SUPPORTED_ABIS[0] + "/";
        File target = context.getDir("lib", Context.MODE_PRIVATE);
        try (ZipFile zip = new ZipFile(apk)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory() || !entry.getName().startsWith(prefix)) {
                    continue;
                }
                File out = new File(target, entry.getName().substring(prefix.length()));
                if (out.exists() && out.length() == entry.getSize()) {
                    continue;
                }
                try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("TestFlags", "extracting native libraries failed", e);
        }
    }

    /** Finds the plan file in the active plan directory; the core counts as loaded when it is there. */
    public static void prepareLibrary(Context context) {
        File dir = getPlanDataDir(context);
        libraryFile = dir == null ? null : new File(dir, "plan");
        loaded = libraryFile != null && libraryFile.exists();
    }

    /** Lets go of the plan, so its directories may be swapped. */
    public static void unloadLibrary(Context context) {
        loaded = false;
        libraryFile = null;
    }
}
