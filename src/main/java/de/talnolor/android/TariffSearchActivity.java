/*
 * Opens the tariff search when the activity is started with the tariff search action. The filter
 * string from the intent's extra decides one of three outcomes: an error toast and close, a
 * background search whose results go to a ResultHandler, or a standalone TariffSearchFragment
 * pushed onto the "tariffsearch" stack. The drawer and toolbar are switched off and the stack is
 * selected before the search is started on the main thread.
 */
package de.talnolor.android;

import android.content.Intent;
import android.widget.Toast;

import app.common.AppUtils;
import app.common.ViewUtilsKt;
import app.tariff.search.ResultHandler;
import app.tariff.search.SearchState;
import app.tariff.search.SearchTask;
import app.tariff.search.TariffFilterString;
import app.tariff.search.TariffSearchFragment;

import de.talnolor.main.TalnolorApp;

public class TariffSearchActivity extends TalnolorApp {

    @Override
    public boolean handleIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getAction() != null) {
                // Any other action, or an intent without an action, falls through and returns
                // false, so this activity takes no part in it.
                if ("de.talnolor.android.ACTION_TARIFFSEARCH".equals(intent.getAction())) {

                    final TariffFilterString tariffFilter = new TariffFilterString(intent.getStringExtra("de.talnolor.android.EXTRA_TARIFF_FILTER"));

                    drawerAllowed = false;
                    toolbarVisible = false;
                    setCurrentStack("tariffsearch", false);

                    // Blocks until runTariffSearch has finished on the main thread, so the
                    // fragment push or thread start is done before true is returned.
                    AppUtils.runOnMainThreadAndWait(() -> runTariffSearch(tariffFilter));

                    return true;
                }
            }
        }

        return false;
    }

    public void runTariffSearch(TariffFilterString filter) {
        // A start flag is only honoured with the default filter; a start flag on any other filter
        // ends with an error toast and the activity closing.
        if (filter.startFlag && !filter.isDefault) {
            ViewUtilsKt.showToastOnUiThread(this, getString(R.string.haf_error_caption), Toast.LENGTH_LONG);
            finish();
        } else if (filter.startFlag) {
            SearchState searchState = new SearchState(filter.contextFilter);
            SearchTask searchTask = new SearchTask(searchState, filter, new ResultHandler(this, true, null));
            // The search runs on its own plain thread, and results arrive through the
            // ResultHandler created with this activity.
            new Thread(searchTask).start();
        } else {
            TariffSearchFragment fragment = new TariffSearchFragment();
            fragment.applyFilter(filter);
            fragment.standalone = true;
            // Without a start flag the user gets the search form, pre-filled from the filter,
            // instead of an immediate search.
            push(fragment, null, "tariffsearch", 12);
        }
    }


}
