package app.proxy;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import java.util.List;
import java.util.concurrent.ExecutorService;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A camera preview that recognises texts. An optional module supplies it and is loaded by class
 * name; the camera screen closes when it is absent.
 */
public interface CameraInputViewProxy {

    /** The preview view, put in place of the screen's placeholder. */
    View createView(Context context);

    /**
     * Starts the camera for the owner's lifecycle; each batch of recognised texts is handed to
     * onTexts, analysis running on the executor.
     */
    void startCamera(Context context, ExecutorService executor, LifecycleOwner owner, Function1<List<String>, Unit> onTexts);
}
