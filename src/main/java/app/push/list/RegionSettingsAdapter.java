/*
 * Binds a list of push channels to checkbox rows, one row per channel, and ties each enabled
 * channel's checkbox to its enabledState under a lifecycle owner.
 */
package app.push.list;

import static app.common.ViewUtilsKt.setTextIfPresent;
import static app.util.AppUtils.bindCompoundButton;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import app.connection.details.ItemAdapter;
import app.push.center.PushChannel;

import de.talnolor.android.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class RegionSettingsAdapter extends ItemAdapter {

    public List<PushChannel> regions;

    public RegionSettingsAdapter(List<PushChannel> regions, LifecycleOwner owner) {
        super(R.layout.haf_view_region_settings_entry);
        this.regions = regions;
        // The owner is held weakly, so the adapter does not keep it alive.
        lifecycleOwnerRef = new WeakReference<>(owner);
    }
    
    @Override
    public void bindView(View view, int position) {
        final PushChannel pushChannel = regions.get(position);
    
        TextView regionChannelName = view.findViewById(R.id.text_region_channel_name);
        setTextIfPresent(regionChannelName, pushChannel.title);
        
        CheckBox checkbox = view.findViewById(R.id.checkbox_region_channel);
        // Rows without a checkbox view show only the title.
        if (checkbox != null) {
            checkbox.setEnabled(pushChannel.enabled);
            // Disabled channels get a disabled checkbox and no binding, so no owner is needed for
            // them.
            if (pushChannel.enabled) {
                LifecycleOwner owner = lifecycleOwnerRef.get();
                if (owner == null) {
                    // Binding an enabled channel after the owner has been collected fails with
                    // this exception.
                    throw new IllegalStateException("LifecycleOwner must not be null");
                }
                bindCompoundButton(checkbox, owner, pushChannel.enabledState);
            }
        }
    }

    @Override
    public int getItemCount() {
        return regions.size();
    }
    
}
