/*
 * Callback that receives the request code, result code and returned Intent of an activity launched
 * for a result.
 */
package app.core;

import android.content.Intent;

public interface ActivityResultListener {

    public void onActivityResult(int requestCode, int resultCode, Intent data);
}
