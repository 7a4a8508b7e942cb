/*
 * Shows one row per permission group, with its system label and a check box. Each item's state is
 * read once when the adapter is made and then held in a LiveData. A bound row observes that
 * LiveData under the owner, so later state changes update the check box without a rebind. Taps on
 * a row go to permissionListener when it is set.
 */
package app.ui.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.common.PermissionUtils;

/**
 * The permissions the app asks for, each with a mark showing whether it is granted (a half-
 * granted group shows unmarked). Tapping an entry goes to the permission listener.
 */
public class PermissionAdapter extends RecyclerView.Adapter<PermissionAdapter.PermissionHolder> {

    public interface PermissionListener {
        void onPermissionClick(PermissionItem item);
    }

    public final Context context;
    public final LifecycleOwner owner;
    public final List<PermissionItem> items = new ArrayList<>();
    public PermissionListener permissionListener;

    public PermissionAdapter(List<String[]> permissions, Context context, LifecycleOwner owner) {
        this.context = context;
        this.owner = owner;
        for (String[] permission : permissions) {
            PermissionItem item = new PermissionItem(permission);
            item.state.setValue(PermissionUtils.getStatus(context, permission));
            items.add(item);
        }
    }

    /** The system's name of the permission, or its short name. */
    public CharSequence label(String permission) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PermissionInfo info = packageManager.getPermissionInfo(permission, 0);
            CharSequence label = info.loadLabel(packageManager);
            if (label != null && label.length() > 0) {
                return label;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // unknown to the system: the short name is shown
        }
        // The fallback is the text after the last dot, so "android.permission.CAMERA" gives
        // "CAMERA"; a name without a dot is shown whole.
        return permission.substring(permission.lastIndexOf('.') + 1);
    }

    @NonNull
    @Override
    public PermissionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PermissionHolder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(@NonNull PermissionHolder holder, int position) {
        final PermissionItem item = items.get(position);
        holder.name.setText(label(item.permission[0]));
        // Holders are reused, so the observer left on the previously bound item is removed first;
        // otherwise that item would keep updating this row.
        if (holder.bound != null) {
            holder.bound.state.removeObserver(holder.observer);
        }
        holder.bound = item;
        // Also drops every observer the item has under this owner, such as one from another holder
        // that showed it earlier, so only this row follows the item.
        item.state.removeObservers(owner);
        // Only GRANTED checks the box; any other state leaves it unchecked.
        holder.observer = state -> holder.granted.setChecked(state == PermissionUtils.PermissionState.GRANTED);
        item.state.observe(owner, holder.observer);
        holder.itemView.setOnClickListener(v -> {
            if (permissionListener != null) {
                permissionListener.onPermissionClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class PermissionHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final CheckBox granted;
        PermissionItem bound;
        Observer<PermissionUtils.PermissionState> observer;

        public PermissionHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout row = (LinearLayout) itemView;
            // The padding is 12dp on every side, converted to pixels for this display.
            int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics()));
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            name = new TextView(context);
            // A zero width with weight 1 lets the name take all the width the check box leaves.
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            granted = new CheckBox(context);
            // The check box only shows the state; because it is neither clickable nor focusable,
            // taps reach the row's click listener.
            granted.setClickable(false);
            granted.setFocusable(false);
            row.addView(granted);
        }
    }
}
