/*
 * Binds a list of offline network maps to a RecyclerView that mixes three row kinds: map entries,
 * group headers and text rows. The kind of a position comes from groupPositions and
 * webviewPositions, and any other position is a map entry. Binding casts each item to NetworkMap,
 * ResourceNetworkInfo or TextResources, so items must match their positions. Both framework bind
 * callbacks lead into the typed onBindViewHolder, which does a full bind when payloads are empty
 * and redraws only the download state when the refreshMarker payload is present. Clicks and the
 * cancel button go to the listener fields, which are checked for null only when clicked.
 */
package app.map.network;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.common.ViewUtilsKt;
import app.map.overlay2.NetworkMap;
import app.map.overlay2.NetworkPreviewLoader;
import app.map.overlay2.ResourceNetworkInfo;

import de.talnolor.common.R;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NetworkAdapter extends RecyclerView.Adapter {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_GROUP = 1;
    private static final int TYPE_WEBVIEW = 2;

    /**
     * A payload equal to this object makes a bind redraw only the download state and leave images,
     * texts and click handlers alone.
     */
    public static final Object refreshMarker = new Object();
    /**
     * Formats valid-since dates as day, short month and year in the locale in effect when the
     * class loads.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("d. MMM yyyy", Locale.getDefault());
    public Context context;
    public String label;
    public String title;
    public boolean isGrouped;

    public int placeholderResId = 0;
    public int fallbackImageResId = 0;

    public List<Object> items = new LinkedList<>();

    /**
     * Positions shown as group headers; getItemViewType checks this list first, so a position in
     * both lists is a group.
     */
    public List<Integer> groupPositions = new LinkedList<>();
    /**
     * Positions shown as text rows, whose items must be TextResources.
     */
    public List<Integer> webviewPositions = new LinkedList<>();


    public ItemClickListener selectListener;
    public ItemClickListener itemClickListener;
    public ItemClickListener itemLongClickListener;
    /**
     * Download percentage by map id, where a missing key means no download is running. It starts
     * as an immutable empty map, so it must be replaced, not filled.
     */
    public Map<String, Integer> downloadProgress = Collections.emptyMap();


    public NetworkAdapter(Context context, String title, boolean isGrouped, @DrawableRes int placeholderResId, @DrawableRes int fallbackImageResId) {
        // Stable ids are on, and getItemId uses the position itself as the id.
        setHasStableIds(true);
        this.context = context;
        this.title = title;
        this.label = null;
        this.isGrouped = isGrouped;
        this.placeholderResId = placeholderResId;
        this.fallbackImageResId = fallbackImageResId;
    }


    /**
     * Picks one of three states. An inactive map with no progress entry, or with progress at 100,
     * is shown as available with its size. A map with any other progress value shows that
     * percentage. Every remaining case is shown as active with its size. The size is divided by
     * 1024 twice, so 5242880 becomes 5.0.
     */
    public final void bindDownloadState(@NonNull NetworkViewHolder holder, NetworkMap item) {
        Integer progress = downloadProgress.get(item.getId());

        if (holder.stateView != null && item.getSize() > 0) {
            if (!item.isActive() && (progress == null || progress == 100)) {
                holder.stateView.setText(holder.stateView.getResources().getString(
                        R.string.haf_network_state_inactive, (item.getSize() / 1024.0) / 1024
                ));
                holder.stateView.setTextColor(ContextCompat.getColor(context, R.color.haf_map_download_available));
            } else if (progress != null) {
                holder.progressBar.setProgress(progress);
                holder.stateView.setText(holder.stateView.getResources().getString(R.string.haf_network_downloading_item, progress));
                holder.stateView.setTextColor(ContextCompat.getColor(context, R.color.haf_map_download_complete));
            } else {
                holder.stateView.setText(holder.stateView.getResources().getString(
                        R.string.haf_network_state_active, (item.getSize() / 1024.0) / 1024
                ));
                holder.stateView.setTextColor(ContextCompat.getColor(context, R.color.haf_map_download_complete));
            }
        }
        // The progress bar and cancel button appear only while a progress entry exists, even when
        // the size check above left the text untouched.
        ViewUtilsKt.setVisibleSimple(holder.progressBar, progress != null);
        ViewUtilsKt.setVisibleSimple(holder.cancelButton, progress != null);


        // Cancel reports through selectListener, not itemClickListener, so the owner can tell a
        // cancel apart from a row tap.
        holder.cancelButton.setOnClickListener(v -> {
            if (selectListener != null) {
                selectListener.onItemClick(item);
            }
        });
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Returns 0 for an empty name, and getIdentifier also returns 0 when no string with that name
     * exists in the app package.
     */
    public final int getStringResourceId(String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        String packageName = context.getApplicationInfo().packageName;
        return context.getResources().getIdentifier(name, "string", packageName);
    }

    public void onBindViewHolder(@NonNull NetworkViewHolder holder, int position, @NonNull List<Object> payloads) {
        Object item = items.get(position);
        // Group rows go to the last else branch; map and text rows are handled in here.
        if (getItemViewType(position) != NetworkAdapter.TYPE_GROUP) {

            if (getItemViewType(position) == NetworkAdapter.TYPE_ITEM && payloads.isEmpty()) {


                NetworkMap selected = (NetworkMap) item;

                // The listener fields are read when the click happens, so replacing them later
                // also changes rows that are already bound.
                holder.itemView.setOnClickListener(v -> {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(selected);
                    }
                });
                holder.itemView.setOnLongClickListener(v -> {
                    if (itemLongClickListener != null) {
                        itemLongClickListener.onItemClick(selected);
                    }
                    // Returning true consumes the long press, so it does not also count as a
                    // normal click.
                    return true;
                });

                Resources res = context.getResources();
                ImageView imagePreview = holder.previewImage;
                if (imagePreview != null) {

                    // When a placeholder is set, the row shows only that static image and starts
                    // no preview load.
                    if (placeholderResId != 0) {
                        imagePreview.setImageResource(placeholderResId);
                        imagePreview.setScaleType(ImageView.ScaleType.CENTER);
                    } else {
                        imagePreview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        if (fallbackImageResId != 0) {
                            imagePreview.setImageResource(fallbackImageResId);
                        } else {
                            imagePreview.setImageResource(de.talnolor.android.R.drawable.haf_bg_network_preview);
                        }
                        // cancel a preview still loading for the previously bound item
                        if (imagePreview.getTag() instanceof AsyncTask) {
                            ((AsyncTask) imagePreview.getTag()).cancel(false);
                        }
                        // A new loader starts on each full bind, and the fallback image set above
                        // shows until it has loaded. It is stored in the tag so the next bind of
                        // this recycled view can find it.
                        NetworkPreviewLoader t = new NetworkPreviewLoader(selected, imagePreview);
                        imagePreview.setTag(t);
                        t.execute();
                    }
                }

                ViewUtilsKt.setTextIfPresent(holder.titleView, selected.getTitle(holder.titleView.getContext()));

                // Uses the same helper as the partial refresh below, so both paths draw the
                // download state the same way.
                bindDownloadState(holder, selected);

                if (holder.validationView != null) {
                    // Hiding the line when there is no date keeps a recycled row from showing the
                    // date of the map it held before.
                    if (selected.getValidSince() != null) {
                        holder.validationView.setText(res.getString(
                                R.string.haf_network_valid_since,
                                dateFormat.format(selected.getValidSince().getTime())
                        ));
                        ViewUtilsKt.setVisibleSimple(holder.validationView, true);

                    } else {
                        ViewUtilsKt.setVisibleSimple(holder.validationView, false);
                    }
                }

                if (holder.authorView != null) {
                    if (selected.getAuthor() != null) {
                        holder.authorView.setText(res.getString(
                                R.string.haf_network_author, selected.getAuthor()
                        ));
                        ViewUtilsKt.setVisibleSimple(holder.authorView, true);
                    } else {
                        ViewUtilsKt.setVisibleSimple(holder.authorView, false);
                    }
                }
            } else if (getItemViewType(position) == NetworkAdapter.TYPE_ITEM && payloads.contains(NetworkAdapter.refreshMarker)) {
                // Only the download state is redrawn. A map row whose non-empty payloads lack
                // refreshMarker falls to the next branch, which changes nothing for map rows.
                NetworkMap selected = (NetworkMap) item;

                bindDownloadState(holder, selected);
            } else {

                // Text rows read title and subtitle from string resources on the item's own
                // context; a view missing from the layout is skipped.
                if (getItemViewType(position) == NetworkAdapter.TYPE_WEBVIEW) {
                    TextResources selected = (TextResources) item;

                    if (holder.titleView != null) {
                        if (selected.context.getString(selected.titleResId) != null) {
                            holder.titleView.setText(selected.context.getString(selected.titleResId));
                        }
                    }
                    if (holder.validationView != null) {
                        if (selected.context.getString(selected.subtitleResId) != null) {
                            holder.validationView.setText(selected.context.getString(selected.subtitleResId));
                        }
                    }
                }
            }
        } else {
            // Group headers show the title, or the name when the title is null.
            ResourceNetworkInfo selected = (ResourceNetworkInfo) item;
            if (holder.titleView != null) {
                if (selected.getTitle() != null) {
                    holder.titleView.setText(selected.getTitle());
                } else {
                    holder.titleView.setText(selected.getName());
                }

            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Both lists are searched one entry at a time; a position in neither list is a map entry.
        if (groupPositions.contains(position)) {
            return TYPE_GROUP;
        }
        if (webviewPositions.contains(position)) {
            return TYPE_WEBVIEW;
        }
        return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // An empty payload list makes the typed bind do a full bind.
        onBindViewHolder((NetworkViewHolder) holder, position, Collections.emptyList());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row kind inflates its own layout, and the view holder looks up the same view ids in
        // all of them.
        int layoutResId = viewType == TYPE_GROUP ? de.talnolor.android.R.layout.haf_view_network_group
                : viewType == TYPE_WEBVIEW ? de.talnolor.android.R.layout.haf_view_network_webview
                : de.talnolor.android.R.layout.haf_view_network_line;
        View view = LayoutInflater.from(context).inflate(layoutResId, parent, false);
        return new NetworkViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        onBindViewHolder((NetworkViewHolder) holder, position, payloads);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow positions, not the maps, so a map that moves to another position gets a
        // different id.
        return position;
    }

    public interface ItemClickListener {
        void onItemClick(NetworkMap item);
    }

    /**
     * Holds a context and two string resource ids that a text row shows as title and subtitle.
     */
    public class TextResources {

        public Context context;
        public int titleResId;
        public int subtitleResId;

        public TextResources(Context ctx, int aRes, int bRes, String cString) {
            this.context = ctx;
            this.titleResId = aRes;
            this.subtitleResId = bRes;
        }
    }

    /**
     * A group header whose title is read from a string resource through the adapter's context each
     * time it is asked for.
     */
    public class ResourceNetworkItem extends ResourceNetworkInfo {

        public int titleResId;

        public ResourceNetworkItem(Context ctx, int titleResId) {
            super(ctx, null);
            this.titleResId = titleResId;
        }

        @Override
        public String getTitle() {
            return NetworkAdapter.this.context.getString(this.titleResId);
        }
    }

    /**
     * Looks up each child view once; a view missing from a layout stays null, and the bind code
     * checks for null on several of them.
     */
    public class NetworkViewHolder extends RecyclerView.ViewHolder {

        public ImageView previewImage;
        public TextView titleView;
        public TextView stateView;
        public TextView validationView;
        public TextView authorView;
        public ProgressBar progressBar;
        public View cancelButton;

        public NetworkViewHolder(View v) {
            super(v);

            previewImage = v.findViewById(R.id.image_network_preview);
            titleView = v.findViewById(R.id.text_network_title);
            stateView = v.findViewById(R.id.text_network_state);
            validationView = v.findViewById(R.id.text_network_validation);
            authorView = v.findViewById(R.id.text_network_author);
            progressBar = v.findViewById(R.id.progress_network_loading);
            cancelButton = v.findViewById(R.id.progress_network_cancel);
        }
    }
}
