/*
 * Shows an in-app rating prompt whose text and buttons follow a small state machine kept in the
 * state field. From the launch prompt the positive and negative buttons move to a positive or
 * negative follow-up. The follow-up buttons either open the store review or the feedback path, or
 * they dismiss. The close button always dismisses. When SMARTREVIEW_GOOGLE_CONFORM is set, the
 * view instead starts in a single-step state whose positive button goes straight to the store
 * review and whose negative button is hidden. Each state change calls updateTexts and notifies the
 * optional StateChangedListener, and dismiss also resets the ReviewManager.
 */
package de.talnolor.reviews.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import app.core.AppConfig;
import app.store.PlatformKitLoader;
import app.core.review.ReviewManager;
import app.common.ViewUtilsKt;

import de.talnolor.android.R;
import de.talnolor.tracking.Webbug;

public class SmartReviewView extends RelativeLayout {

    /**
     * The state constants are distinct values that are only compared for equality in the switches
     * below; no other value is accepted.
     */
    public static final int STATE_LAUNCH = 1;
    public static final int STATE_POSITIVE_RATED = 2;
    public static final int STATE_NEGATIVE_RATED = 4;
    public static final int STATE_GOOGLE_CONFORM = 16;
    public static final int STATE_DISMISSED = 8;
    private final static String TRACKING_TAG = "smartratings";
    /**
     * Read once in the constructor; it decides the start state, which buttons are shown and
     * whether the cancel button is forced on.
     */
    public boolean googleConformMode;
    /**
     * Replaced by STATE_GOOGLE_CONFORM in the constructor when the conform mode is on.
     */
    public int state = STATE_LAUNCH;

    public TextView messageView;
    public Button positiveButton;
    public Button negativeButton;
    public ImageButton closeButton;

    public boolean showCancelButton;
    public ReviewManager reviewManager;

    /**
     * Optional. It is told each new state after the change has been applied and updateTexts has
     * run.
     */
    public StateChangedListener stateListener;

    public SmartReviewView(Context context, AttributeSet attrs) {
        // The themed wrapper is passed up before anything else runs, so getContext(), the styled
        // attributes and the inflated layout all use the smart review theme.
        super(new ReviewThemeContext(context), attrs, 0);

        TypedArray attributeArray = getContext().getTheme()
                .obtainStyledAttributes(attrs, R.styleable.SmartReviewView, 0, 0);

        googleConformMode = AppConfig.instance.getBoolean("SMARTREVIEW_GOOGLE_CONFORM", true);
        try {
            // Index 0 is the first attribute of the SmartReviewView styleable. The conform mode
            // turns the cancel button on even when the attribute is false.
            showCancelButton = attributeArray.getBoolean(0, false) || googleConformMode;
        } finally {
            // Recycling in finally releases the TypedArray even if reading it throws.
            attributeArray.recycle();
        }

        // In the layout editor no ReviewManager is created, so dismiss and getCloseVisibility can
        // only work at runtime.
        if (!isInEditMode()) {
            this.reviewManager = ReviewManager.getInstance(getContext());
        }

        if (googleConformMode) {
            state = STATE_GOOGLE_CONFORM;
        }

        LayoutInflater inf = LayoutInflater.from(getContext());
        inf.inflate(R.layout.haf_view_smart_review, this, true);

        // Any of these lookups can be null if the layout lacks the id, which is why the listeners
        // and texts are guarded.
        messageView = findViewById(de.talnolor.common.R.id.text_smartreview_message);
        positiveButton = findViewById(de.talnolor.common.R.id.button_smartreview_positive);
        negativeButton = findViewById(de.talnolor.common.R.id.button_smartreview_negative);
        closeButton = findViewById(de.talnolor.common.R.id.button_smartreview_close);

        if (this.positiveButton != null) {
            this.positiveButton.setOnClickListener(new PositiveClickListener());
        }

        if (this.negativeButton != null) {
            this.negativeButton.setOnClickListener(new DislikeClickListener());
        }

        if (this.closeButton != null) {
            this.closeButton.setOnClickListener(new CloseClickListener());
        }

        // Both calls depend on the views found above and on the final start state, so they must
        // stay after the lookups and the state switch.
        updateButtons();
        updateTexts();
    }

    /**
     * Visibility is refreshed at once; in conform mode the close button stays visible even when
     * showCancel is false.
     */
    public void setShowCancelButton(boolean showCancel) {
        showCancelButton = showCancel;
        updateButtons();
    }

    /**
     * Returns GONE when the prompt is configured as a dialog, when no review is available, or once
     * the view is dismissed, and VISIBLE otherwise.
     */
    public int getCloseVisibility() {
        return (AppConfig.instance.getBoolean("SMARTREVIEW_AS_DIALOG", false) || !reviewManager.isReviewAvailable() || state == STATE_DISMISSED) ? View.GONE : View.VISIBLE;
    }

    public final void updateTexts() {
        // Only the five state constants are valid here; any other value throws, so the state field
        // must never be given a different number.
        switch (state) {
            case STATE_NEGATIVE_RATED:
                if (this.messageView != null) {
                    this.messageView.setText(de.talnolor.common.R.string.haf_smartreview_prompt_feedback_question);
                }
                if (this.positiveButton != null) {
                    this.positiveButton.setText(de.talnolor.common.R.string.haf_smartreview_prompt_feedback_positive_answer);
                }
                if (this.negativeButton != null) {
                    this.negativeButton.setText(de.talnolor.common.R.string.haf_smartreview_prompt_feedback_negative_answer);
                }
                break;
            case STATE_POSITIVE_RATED:
                if (this.messageView != null) {
                    this.messageView.setText(de.talnolor.common.R.string.haf_smartreview_prompt_store_question);
                }
                if (this.positiveButton != null) {
                    this.positiveButton.setText(de.talnolor.common.R.string.haf_smartreview_prompt_store_positive_answer);
                }
                if (this.negativeButton != null) {
                    this.negativeButton.setText(de.talnolor.common.R.string.haf_smartreview_prompt_store_negative_answer);
                }
                break;
            case STATE_LAUNCH:
                if (this.messageView != null) {
                    this.messageView.setText(de.talnolor.common.R.string.haf_smartreview_prompt_start_question);
                }
                if (this.positiveButton != null) {
                    this.positiveButton.setText(de.talnolor.common.R.string.haf_smartreview_prompt_start_positive_answer);
                }
                if (this.negativeButton != null) {
                    this.negativeButton.setText(de.talnolor.common.R.string.haf_smartreview_prompt_start_negative_answer);
                }
                break;
            // Only the message and positive button get text here, because updateButtons hides the
            // negative button in this mode.
            case STATE_GOOGLE_CONFORM:
                if (this.messageView != null) {
                    this.messageView.setText(de.talnolor.common.R.string.haf_smartreview_googleconform_text);
                }
                if (this.positiveButton != null) {
                    this.positiveButton.setText(de.talnolor.common.R.string.haf_smartreview_googleconform_positive_button);
                }
                break;
            // Leaves the current texts as they are.
            case STATE_DISMISSED:
                break;
            default:
                throw new IllegalArgumentException("Illegal value for state: " + state);
        }
    }

    /**
     * updates the visibility of the close button, the negative button and the icon according to the current smart review styling mode
     */
    public final void updateButtons() {
        // The close button shows in conform mode or when a cancel button was requested; the
        // negative button and the icon are mutually exclusive, depending on the conform mode.
        ViewUtilsKt.setVisibleSimple(closeButton, googleConformMode || showCancelButton);
        ViewUtilsKt.setVisibleSimple(negativeButton, !googleConformMode);
        ViewUtilsKt.setVisibleSimple(findViewById(de.talnolor.common.R.id.image_smartreview_icon), googleConformMode);
    }

    /**
     * Changing the state and notifying the listener happen only once, but reset() on the
     * ReviewManager runs on every call, so a repeated dismiss still resets it.
     */
    public static void dismiss(SmartReviewView view) {
        if (STATE_DISMISSED != view.state) {
            view.state = STATE_DISMISSED;
            view.updateTexts();

            StateChangedListener listener = view.stateListener;
            if (listener != null) {
                listener.onStateChanged(STATE_DISMISSED);
            }
        }
        view.reviewManager.reset();
    }

    public void setStateChangedListener(StateChangedListener listener) {
        this.stateListener = listener;
    }

    /**
     * Picks the dark or light smart review theme from SMARTREVIEW_STYLE_DARK, using dark when the
     * key is missing.
     */
    public static class ReviewThemeContext extends ContextThemeWrapper {

        public ReviewThemeContext(Context context) {
            super(context, AppConfig.instance.getBoolean("SMARTREVIEW_STYLE_DARK", true) ? R.style.HaConTheme_DarkSmartReviewStyle : R.style.HaConTheme_LightSmartReviewStyle);
        }

    }

    public class PositiveClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // LAUNCH moves to the positive follow-up. The conform and positive states open the
            // store review and then dismiss. The negative state opens the feedback path and then
            // dismisses. A dismissed view ignores the tap.
            switch (state) {
                case STATE_LAUNCH:
                    Webbug.trackEvent(TRACKING_TAG + "-like-pressed");
                    if (STATE_POSITIVE_RATED != state) {
                        state = STATE_POSITIVE_RATED;
                        updateTexts();

                        if (stateListener != null) {
                            stateListener.onStateChanged(STATE_POSITIVE_RATED);
                        }
                    }
                    break;
                case STATE_GOOGLE_CONFORM:
                case STATE_POSITIVE_RATED:
                    Webbug.trackEvent(TRACKING_TAG + "-willrate-pressed");

                    // find the activity hosting this view
                    Context context = getContext();
                    Activity activity = null;
                    // getContext() returns the ReviewThemeContext wrapper, so the loop unwraps
                    // base contexts until it meets an Activity, and it stops at the first context
                    // that is not a wrapper.
                    while (context instanceof ContextWrapper) {
                        if (context instanceof Activity) {
                            activity = (Activity) context;
                            break;
                        }
                        context = ((ContextWrapper) context).getBaseContext();
                    }

                    // Without a hosting Activity the store review is skipped, but the view is
                    // still dismissed below.
                    if (activity != null) {
                        PlatformKitLoader.platformKit.openStoreReview(activity);
                    }

                    dismiss(SmartReviewView.this);
                    break;
                case STATE_NEGATIVE_RATED:
                    Webbug.trackEvent(TRACKING_TAG + "-willgivefeedback-pressed");
                    ReviewManager.openReview(SmartReviewView.this.getContext());
                    dismiss(SmartReviewView.this);
                    break;
                case STATE_DISMISSED:
                    break;
                default:
                    throw new IllegalArgumentException("Illegal value for state: " + state);
            }
        }
    }

    public class DislikeClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // In either follow-up state the negative answer only dismisses, and in LAUNCH it moves
            // to the negative follow-up. STATE_GOOGLE_CONFORM is not listed, so it reaches the
            // default branch and throws; in that mode the button is hidden by updateButtons.
            switch (state) {
                case STATE_NEGATIVE_RATED:
                case STATE_POSITIVE_RATED:
                    dismiss(SmartReviewView.this);
                    break;
                case STATE_LAUNCH:
                    Webbug.trackEvent(TRACKING_TAG + "-dislike-pressed");
                    if (STATE_NEGATIVE_RATED != state) {
                        state = STATE_NEGATIVE_RATED;
                        updateTexts();

                        if (stateListener != null) {
                            stateListener.onStateChanged(STATE_NEGATIVE_RATED);
                        }
                    }
                    break;
                case STATE_DISMISSED:
                    break;
                default:
                    throw new IllegalArgumentException("Illegal value for state: " + state);
            }
        }
    }

    public class CloseClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Dismisses from any state, including states where the positive and negative buttons
            // would do something else.
            dismiss(SmartReviewView.this);
        }
    }

    /**
     * Receives the new state constant, either STATE_POSITIVE_RATED, STATE_NEGATIVE_RATED or
     * STATE_DISMISSED.
     */
    public interface StateChangedListener {
        void onStateChanged(int state);
    }

}
