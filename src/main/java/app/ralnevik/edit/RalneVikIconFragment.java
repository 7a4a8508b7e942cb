/*
 * Icon picker screen that lists icon keys from a RalneVikIcons catalog in a four-column grid and
 * reports the tapped key through IconSelectionListener. The adapter starts from every catalog key.
 * Unless icon reuse is enabled in the app config, it drops keys already used by items in the
 * RalneVikStore but keeps the one passed in as selected. Each bound cell gets an
 * IconClickListener, which navigates back to the host through getPresenterOf and then calls the
 * listener.
 */
package app.ralnevik.edit;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.BitmapUtils;
import app.common.RalneVikIcons;
import app.core.AppConfig;
import app.core.ConfigBase;
import app.core.Navigator;
import app.ui.base.BaseFragment;

import de.talnolor.common.R;
import de.talnolor.data.ralnevik.RalneVikItem;
import de.talnolor.data.ralnevik.RalneVikStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fragment implementing RalneVik icon selection.
 */
public class RalneVikIconFragment extends BaseFragment {

    public interface IconSelectionListener {
        void onIconSelected(String emojiIcon);
    }

    public class IconAdapter extends RecyclerView.Adapter {

        /**
         * The ViewHolder, containing the actual icon view.
         */
        public class IconViewHolder extends RecyclerView.ViewHolder {
            public TextView label;

            public IconViewHolder(TextView v) {
                super(v);
                this.label = v;
            }
        }

        /**
         * Exposed so IconClickListener can reach the host, the navigator and the listener from the
         * adapter.
         */
        public final RalneVikIconFragment fragment = RalneVikIconFragment.this;
        public List<String> iconKeys;
        public RalneVikIcons iconCatalog;

        public IconAdapter() {
            iconCatalog = new RalneVikIcons(RalneVikIconFragment.this.requireContext());
            RalneVikStore store = RalneVikStore.getInstance();
            //copy the full set of defined icon keys into the internal list of the adapter
            iconKeys = new ArrayList<>(Arrays.asList(iconCatalog.iconIds));
            //filter the icons that are already assigned to other items of the store
            ConfigBase config = AppConfig.instance;
            boolean icons_reuse_enabled = config.getBoolean("RALNEVIK_ICONS_REUSE_ENABLED", false);
            if (!icons_reuse_enabled) {
                for (int i = 0; i < store.getItemCount(); i++) {
                    RalneVikItem item = store.getItem(i);
                    // The currently selected key is kept so the present choice can still be
                    // picked. Example: catalog a, b, c; store items use b and c; selected c; the
                    // list becomes a, c. Items with no key are skipped.
                    if ((item != null) && (item.getIconKey() != null) && !item.getIconKey().equals(selectedIconKey)) {
                        iconKeys.remove(item.getIconKey());
                    }
                }
            }
        }

        @NonNull
        @Override
        public IconViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The fragment must be attached here, as in the adapter constructor and
            // onBindViewHolder, since all three call requireContext.
            LayoutInflater inflater = LayoutInflater.from(requireContext());
            TextView t = (TextView) inflater.inflate(de.talnolor.android.R.layout.haf_ralnevik_iconpicker_item, parent, false);
            t.setClickable(true);
            return new IconViewHolder(t);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            IconViewHolder ivh = (IconViewHolder) holder;
            ivh.label.setText(iconCatalog.getText(iconKeys.get(position)));
            // Scales the emoji drawable to the icon size dimension and shows it above the label
            // text as the top compound drawable.
            Bitmap emojiIconBitmap = BitmapUtils.drawableToScaledBitmap(
                    RalneVikIconFragment.this.requireContext(),
                    iconCatalog.getEmojiDrawable(iconKeys.get(position)),
                    (int) getResources().getDimension(R.dimen.haf_ralnevik_icon_size));
            ivh.label.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    new BitmapDrawable(RalneVikIconFragment.this.getResources(), emojiIconBitmap),
                    null,
                    null);
            // A new listener is set on every bind, and it reads the holder position at click time,
            // so recycled cells report their current key.
            ivh.label.setOnClickListener(new IconClickListener(this, ivh));
        }

        @Override
        public int getItemCount() {
            return iconKeys.size();
        }
    }

    public IconSelectionListener listener;
    public final BaseFragment host;
    public final String selectedIconKey;
    public RecyclerView recyclerView;

    public RalneVikIconFragment(BaseFragment host, String selectedIconKey) {
        this.host = host;
        this.selectedIconKey = selectedIconKey;
        setTitleFromResource(R.string.haf_ralnevik_image_option_icon);
        disableMenu();
        // Going back this way returns to the host without calling the listener.
        backAction = () -> pushFragment(host);
    }

    public static Navigator getPresenterOf(RalneVikIconFragment fragment) {
        return fragment.getNavigator();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated and the adapter built only once per fragment instance, so the
        // filtered key list is not computed again when the view is requested again.
        if (recyclerView == null) {
            recyclerView = (RecyclerView) inflater.inflate(de.talnolor.android.R.layout.haf_screen_ralnevik_icon_selection, container, false);
            IconAdapter adapter = new IconAdapter();
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 4));
        }
        return recyclerView;
    }

    public boolean isSubScreen() {
        return true;
    }

}
