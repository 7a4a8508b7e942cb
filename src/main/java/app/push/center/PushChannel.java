/*
 * Holds one notification channel's title and key, plus a LiveData switch state.
 */
package app.push.center;

import androidx.lifecycle.MutableLiveData;

public class PushChannel {

    public PushChannel(final String title, final String key, final boolean enabled, final boolean alwaysOn) {
        this.title = title;
        this.channelKey = key;
        // enabled receives alwaysOn, while enabledState starts from the enabled argument, so the
        // two can differ.
        this.enabled = alwaysOn;
        this.enabledState = new MutableLiveData<>(enabled);
    }

    public final String title;
    public final String channelKey;
    public final boolean enabled;
    public final MutableLiveData<Boolean> enabledState;
}
