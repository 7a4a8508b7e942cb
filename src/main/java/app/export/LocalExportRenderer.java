package app.export;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Renders exports on the device, for the context it was made with while that lives.
 */
public class LocalExportRenderer {
    public final WeakReference<Context> contextRef;

    public LocalExportRenderer(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    public void render(Context context, ExportDocument document) throws Exception {
        document.render(context);
    }
}
