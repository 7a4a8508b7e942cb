/*
 * Base row for one push entry in a group: it wraps a data object as the tree node content and
 * exposes abstract getters that the adapter's subscription holder reads to bind the row.
 * isSameItem and hasSameContent feed the adapter's diffing, and click actions go to the
 * actionListener that PushGroup assigns.
 */
package app.push.list;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import app.connection.details.TreeAdapter;

import de.talnolor.ui.view.OnlineImageView;

public abstract class PushItem<T> extends TreeAdapter.TreeNode {

    /**
     * Row types returned by getRowType; the adapter picks the subtitle text style from them.
     */
    public static final int TYPE_REGULAR = 0;
    public static final int TYPE_RSS = 1;

    /**
     * Toggled by the adapter on row clicks and restored by PushGroup.setItems across rebuilds.
     */
    public boolean expanded;
    public boolean showDivider;
    public ExpandListener expandListener;
    public PushItemActions<T> actionListener;

    /**
     * The wrapped item, the same object as content.
     */
    @Nullable
    public final T data;

    public PushItem(@Nullable  T item) {
        super(PushSubscriptionAdapter.TYPE_SUBSCR, item);
        this.data = item;
    }
    
    public abstract Drawable getImage();

    @Nullable
    public abstract String getImageUrl();

    @Nullable
    public abstract OnlineImageView.DownloadCompleteListener getImageListener();
    
    @Nullable
    public abstract String getTitle();
    
    @Nullable
    public abstract String getArrival();

    @Nullable
    public abstract String getSubtitle();

    @Nullable
    public abstract CharSequence getFlagText();

    public abstract int getFlagVisibility();

    @Nullable
    public abstract CharSequence getOptionsText();

    public abstract int getOptionsVisibility();

    public abstract int getBadgeBackground();

    public abstract boolean hasExtraInfo();

    public abstract boolean hasMessages();

    public abstract String getContentDescription();

    public abstract boolean isDeletable();

    public abstract boolean isEditable();

    public abstract boolean isDetailsEnabled();

    public abstract boolean isAlternativesVisible();

    public abstract int getRowType();

    /**
     * Identity test used by the adapter diff and by PushGroup to restore expansion; the
     * implementations here return false for null.
     */
    public abstract boolean isSameItem(PushItem otherItem);

    public abstract boolean hasSameContent(PushItem otherItem);

    /**
     * Does nothing while actionListener is null.
     */
    public void triggerDetails() {
        if (actionListener != null) {
            actionListener.onDetailsClicked(data);
        }
    }

    public void triggerAlternatives() {
        if (actionListener != null) {
            actionListener.onAlternativesClicked(data);
        }
    }

    public interface PushItemActions<T> {

        void onMessagesClicked(T item);

        void onDetailsClicked(T item);

        void onEditClicked(T item);

        void onDeleteClicked(T item);

        void onAlternativesClicked(T item);
    }

    /**
     * Has no methods; the adapter casts it to PushGroup.GroupExpandListener to reach the owning
     * group.
     */
    public interface ExpandListener {
    }
}
