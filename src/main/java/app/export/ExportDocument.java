package app.export;

import android.content.Context;

import app.push.subscription.Connection;

/**
 * A trip export that can also be rendered on the device: render makes the content, share hands
 * it on.
 */
public abstract class ExportDocument extends ExportData {
    public ExportDocument(Connection connection) {
        super(connection);
    }

    public abstract void render(Context context) throws Exception;

    public abstract void share(Context context) throws Exception;
}
