package de.talnolor.reviews.view;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.core.TalnolorBaseActivity;
import app.core.review.ReviewManager;
import app.push.subscription.TalnolorDateTime;
import app.startup.tasks.RatingReminderTask;
import app.startup.tasks.SmartReviewTask;
import app.storage.SharedPrefsStorage;
import app.util.AppUtils;
import de.talnolor.main.TalnolorApp;
import start.TestApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/**
 * On the fifth start the rating reminder asks to rate the app and "remind me later" plans
 * it SHOW_RATING_REMINDER_DAYS_LATER (7) days ahead; the fifth use shows the review prompt on the
 * trip planner, and closing it ends the prompt for good.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewJobTest {
    @Test
    public void fifthStartAsksForRatingAndReview() throws Exception {
        // four earlier starts of the app, in an earlier process
        TalnolorBaseActivity.initConfig(RuntimeEnvironment.getApplication());
        SharedPrefsStorage rating = (SharedPrefsStorage) AppUtils.getProfileByName("rating");
        rating.prefs.edit().putString("numberofstarts", "4").apply();
        ReviewManager.getInstance(RuntimeEnvironment.getApplication()).prompt(4);
        RatingReminderTask.shownThisSession = true;
        SmartReviewTask.reviewPrompted = false;

        TalnolorApp app = TestApp.start();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(TestApp.find(app, "Rate Talnolor"));
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestApp.settle();
        assertEquals(TalnolorDateTime.fromDays(new TalnolorDateTime().daysSince1980() + 7).formatIso(),
                rating.prefs.getString("showNext", null));

        SmartReviewView review = app.findViewById(de.talnolor.common.R.id.view_smartreview);
        assertEquals(View.VISIBLE, review.getVisibility());
        assertNotNull(TestApp.find(app, "How do you like the app?"));
        review.closeButton.performClick();
        TestApp.settle();
        assertEquals(View.GONE, review.getVisibility());
        assertFalse(ReviewManager.getInstance(app).isReviewAvailable());
    }
}
