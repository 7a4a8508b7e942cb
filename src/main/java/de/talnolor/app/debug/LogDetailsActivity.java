/*
 * Shows one request-log entry on two tabbed pages, with the layout built in code like the debug
 * info screen. The pages share one LogDetailsViewModel, reached through getViewModel. onCreate
 * wires a MutableLiveData to a LogDetailsObserver, then starts a background thread whose
 * RequestLoader reads the entry named by EXTRA_ENTRY from the request log and is handed that same
 * LiveData. Nothing is loaded unless the intent carries the extra and LogSink.instance is a
 * RequestLogStore. findCachedViewById keeps each found view for later calls.
 */
package de.talnolor.app.debug;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import app.debug.LogDetailsObserver;
import app.debug.LogDetailsPagerAdapter;
import app.debug.LogDetailsTabListener;
import app.debug.LogDetailsViewModel;
import app.requestlog.LogSink;
import app.requestlog.RequestLoader;
import app.requestlog.RequestLogStore;

import com.google.android.material.tabs.TabLayout;

import de.talnolor.android.R;

/**
 * Shows one logged request: the request page and the response page, chosen by tabs. The entry
 * is named by the extra "logEntryTimestamp" and read from the request log in the background.
 */
public class LogDetailsActivity extends AppCompatActivity {
    /**
     * Despite the key's name, its value is read with getStringExtra and passed on as a string id.
     */
    public static final String EXTRA_ENTRY = "logEntryTimestamp";

    private final SparseArray<View> viewCache = new SparseArray<>();

    /** The view model the log details pages share. */
    public static LogDetailsViewModel getViewModel(LogDetailsActivity activity) {
        // A provider scoped to the activity returns the same instance to each caller for that
        // activity, including after a configuration change, which is what lets the pages share it.
        return new ViewModelProvider(activity).get(LogDetailsViewModel.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TabLayout tabs = new TabLayout(this);
        root.addView(tabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ViewPager pager = new ViewPager(this);
        pager.setId(R.id.pager_log_details_view);
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        // Only two tabs are added below, one for each page, request first.
        pager.setAdapter(new LogDetailsPagerAdapter(getSupportFragmentManager()));
        tabs.addTab(tabs.newTab().setText(R.string.haf_debug_tab_request));
        tabs.addTab(tabs.newTab().setText(R.string.haf_debug_tab_response));
        tabs.addOnTabSelectedListener(new LogDetailsTabListener(this));
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));

        // The observer is bound to the activity's lifecycle, so values set after the activity is
        // destroyed reach no one.
        MutableLiveData<Object> entry = new MutableLiveData<>();
        entry.observe(this, new LogDetailsObserver<>(this));
        String requestId = getIntent().getStringExtra(EXTRA_ENTRY);
        // Without the extra, or with another kind of log sink, no loader starts and the pages get
        // no entry.
        if (requestId != null && LogSink.instance instanceof RequestLogStore) {
            // The application context is passed instead of the activity, so the loader's thread
            // does not reference this activity.
            RequestLoader loader = new RequestLoader((RequestLogStore) LogSink.instance, getApplicationContext(), requestId, entry);
            // Reading the log runs off the main thread. Each onCreate starts a new thread, so a
            // recreated activity loads the entry again.
            new Thread(loader::invoke, "log-details").start();
        }
    }

    /** The view of that id, looked up once and then kept. */
    public View findCachedViewById(int id) {
        // Views that were not found are not stored and are looked up again on the next call.
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                viewCache.put(id, view);
            }
        }
        return view;
    }
}
