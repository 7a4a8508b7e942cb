package de.talnolor.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import de.talnolor.main.TalnolorApp;

/**
 * Starts the app anew: opens the main activity in a fresh task. A restart passes the id of the
 * process that asked for it ("RestartProcess"); where that process is another one, it is ended
 * first, so that the app comes up from a clean state.
 */
public class TalnolorStarter extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int restartProcess = getIntent().getIntExtra("RestartProcess", -1);
        if (restartProcess > 0 && restartProcess != android.os.Process.myPid()) {
            android.os.Process.killProcess(restartProcess);
        }
        Intent intent = new Intent(this, TalnolorApp.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("RestartProcess", restartProcess);
        startActivity(intent);
        finish();
    }
}
