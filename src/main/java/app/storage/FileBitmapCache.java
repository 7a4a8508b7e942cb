/*
 * Stores bitmaps as PNG-compressed files in the app's private "bitmaps" directory, one file per
 * random integer id. put picks the id, writes the file and returns the id, or 0 on any write or
 * close failure. get decodes the file for an id and remove deletes it. All three locate the file
 * through fileFor.
 */
package app.storage;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class FileBitmapCache implements BitmapCache {
    public final Context context;

    public FileBitmapCache(Context context) {
        this.context = context;
    }

    @Override
    public void remove(int id) {
        // The delete result is ignored, so removing a missing id does nothing.
        File bitmapfile = fileFor(id);
        bitmapfile.delete();
    }

    @Override
    public Bitmap get(int id) {
        File bitmapfile = fileFor(id);

        // Stays null if the file is missing or BitmapFactory cannot decode it.
        Bitmap result = null;

        try {
            FileInputStream stream = new FileInputStream(bitmapfile);
            try {
                result = BitmapFactory.decodeStream(stream);
            } finally {
                stream.close();
            }
        } catch (FileNotFoundException e) {
            // this will leave result empty
        } catch (IOException e) {
            // closing failed; result keeps the decoded bitmap
        }

        return result;
    }

    @Override
    public int put(Bitmap bm) {
        Random random = new Random();
        // nextInt(MAX_VALUE - 1) yields 0 to MAX_VALUE - 2, so after adding 1 the id runs from 1
        // to MAX_VALUE - 1. It is never 0, which leaves 0 free to mean failure.
        int id = random.nextInt(Integer.MAX_VALUE - 1) + 1;

        File bitmapfile = fileFor(id);

        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(bitmapfile);
            bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (Exception e) {
            id = 0;
        } finally {
            try {
                // If opening the file failed, stream is null here. The resulting exception is
                // caught too, so the id is 0.
                stream.close();
            } catch (Exception e) {
                id = 0;
            }
        }

        return id;
    }

    public final File fileFor(int id) {
        // getDir creates the directory if needed. For example, id 255 maps to the file ff.jpg
        // inside it.
        File bitmapdirectory = new ContextWrapper(context).getDir("bitmaps", Context.MODE_PRIVATE);
        String hexId = Integer.toHexString(id);
        return new File(bitmapdirectory, hexId + ".jpg");
    }
}
