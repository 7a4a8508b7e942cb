/*
 * Draws the trip as a PNG picture and shares it as a file. render sets key to the title and paints
 * three lines (title, date, and departure and arrival time) in black on a white bitmap. share
 * writes that bitmap to connection.png in the cache directory and offers it through a chooser as a
 * FileProvider URI. share reads bitmap and key, so render must run first.
 */
package app.export;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;

import app.push.subscription.Connection;
import de.talnolor.app.TalnolorFileProvider;

/**
 * The trip as picture: its text lines drawn on a white image, shared as PNG.
 */
public class ImageExportDocument extends ExportDocument {
    public Bitmap bitmap;

    public ImageExportDocument(Connection connection) {
        super(connection);
    }

    @Override
    public String getRequestParams() {
        return "IMAGE";
    }

    @Override
    public String getMimeType() {
        return "image/png";
    }

    @Override
    public void render(Context context) {
        key = getTitle();
        String[] lines = {getTitle(), getDepartureTime().formatDate(),
                getDepartureTime().formatTime() + " - " + getArrivalTime().formatTime()};
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(32);
        // The width is the widest line plus a 20 px margin on each side, and at least 40, so a
        // line measuring 300 px gives 340.
        int width = 40;
        for (String line : lines) {
            width = Math.max(width, (int) paint.measureText(line) + 40);
        }
        // The height is 44 px per line plus 40, so three lines make 172 px. Line i's baseline sits
        // at 52 + 44·i, which gives 52, 96 and 140.
        bitmap = Bitmap.createBitmap(width, 40 + lines.length * 44, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 20, 52 + i * 44, paint);
        }
    }

    @Override
    public void share(Context context) throws Exception {
        File file = new File(context.getCacheDir(), "connection.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = FileProvider.getUriForFile(context, TalnolorFileProvider.getAuthority(context), file);
        Intent send = new Intent(Intent.ACTION_SEND).setType(getMimeType()).putExtra(Intent.EXTRA_STREAM, uri);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(send, key).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
