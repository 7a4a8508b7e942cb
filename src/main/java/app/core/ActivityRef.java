package app.core;

import android.app.Activity;

/**
 * Gives access to the activity that owns an object, e.g. a widget configuration callback that
 * finishes its activity when done.
 */
public interface ActivityRef {

    Activity getActivity();
}
