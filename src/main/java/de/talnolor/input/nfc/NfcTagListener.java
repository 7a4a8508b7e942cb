/*
 * Connects NFC NDEF discovery to the app. The constructor checks that NFC is permitted, configured
 * and switched on, then creates a handler that unwraps NDEF messages and hands them to the
 * ConfiguredNfcTagListener. enableForeground registers that handler in the base activity's
 * actionHandlers and turns on foreground dispatch if the lifecycle is resumed. If it is not
 * resumed, it installs an observer that retries on the next resume. disableForeground removes the
 * observer and the handler registrations, and it stops dispatch when resumed.
 */
package de.talnolor.input.nfc;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Parcelable;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import app.common.AppUtils;
import app.core.AppComponents;
import app.core.AppConfig;
import app.core.TalnolorBaseActivity;
import app.core.IntentHandler;
import app.nfc.base.ConfiguredNfcTagListener;

import de.talnolor.main.TalnolorApp;

/**
 * Routes NDEF tags to the activity from talnolorContext.getEventBus() through foreground dispatch,
 * and only while that activity is resumed.
 */
@SuppressLint("MissingPermission")
public class NfcTagListener {
  public AppComponents talnolorContext;
  public Context appContext;
  public NfcAdapter nfcAdapter;
  public IntentHandler ndefListener;
  public ActivityResumeListener resumeListener;
  public ConfiguredNfcTagListener locationListener;

  public NfcTagListener(AppComponents talnolorContext, ConfiguredNfcTagListener locationListener) {
    this.talnolorContext = talnolorContext;
    this.appContext = talnolorContext.getContext();
    this.locationListener = locationListener;

    // Fails fast with NfcException when isNfcEnabled is false, so callers should check
    // isNfcEnabled before constructing.
    if (!NfcTagListener.isNfcEnabled(talnolorContext.getContext()))
      throw new NfcException("LocationInputNFC created without enabled NFC-Support!");

    if (talnolorContext.getNavigator() == null)
      throw new IllegalArgumentException("TalnolorContext MUST provide TalnolorApp!");

    // The adapter is fetched with the context held in appContext.
    nfcAdapter = NfcAdapter.getDefaultAdapter(appContext);

    ndefListener = new NdefIntentListener();
  }

  public final void enableForeground() {
    // RESUMED is the highest lifecycle state, so compareTo >= 0 only holds while the activity is
    // resumed.
    if (talnolorContext.getEventBus().getLifecycle().getCurrentState().compareTo(Lifecycle.State.RESUMED) >= 0) {
      String[] actions = getDiscoveryActions();
      IntentFilter[] intentFilters = new IntentFilter[actions.length];

      // Each action gets its own filter, and the same handler is stored under that action in
      // actionHandlers; disableForeground removes those same keys.
      for (int i = 0; i < actions.length; i++) {
        intentFilters[i] = new IntentFilter(actions[i]);
        ((TalnolorBaseActivity) talnolorContext.getPlaceholder()).actionHandlers.put(actions[i], ndefListener);

        try {
          // Matches NDEF payloads of any MIME type; the checked exception is rethrown as an
          // unchecked one.
          intentFilters[i].addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
          throw new RuntimeException("LocationInputNFC.createIntentFilter failed!", e);
        }
      }

      // SINGLE_TOP delivers the tag intent to the running TalnolorApp instance instead of stacking a
      // new one.
      nfcAdapter.enableForegroundDispatch(talnolorContext.getEventBus(),
                                          PendingIntent.getActivity(appContext, 0, new Intent(appContext, TalnolorApp.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE),
                                          intentFilters,
                                          new String[][]{{
                                              NfcA.class.getName(),
                                              NfcB.class.getName(),
                                              NfcF.class.getName(),
                                              NfcV.class.getName()}});
    } else {
      // The null check keeps a second call from adding a duplicate observer. The observer stays
      // registered, so every later resume calls enableForeground again until disableForeground
      // removes it.
      if (resumeListener == null) {
        resumeListener = new ActivityResumeListener();
        talnolorContext.getEventBus().getLifecycle().addObserver(resumeListener);
      }
    }
  }

  public void disableForeground() {
    if (resumeListener != null) {
      talnolorContext.getEventBus().getLifecycle().removeObserver(resumeListener);
    }

    // Cleared so that a later enableForeground, called while not resumed, adds a fresh observer.
    resumeListener = null;

    for (String action : getDiscoveryActions()) {
      ((TalnolorBaseActivity) talnolorContext.getPlaceholder()).actionHandlers.remove(action);
    }

    // Dispatch is only turned off while resumed, because the platform accepts
    // disableForegroundDispatch only from a resumed activity.
    if (talnolorContext.getEventBus().getLifecycle().getCurrentState().compareTo(Lifecycle.State.RESUMED) >= 0) {
      nfcAdapter.disableForegroundDispatch(talnolorContext.getEventBus());
    }
  }

  /**
   * One array source serves both filter setup and teardown, so the keys added and removed always
   * match.
   */
  public final String[] getDiscoveryActions() {
    return new String[]{NfcAdapter.ACTION_NDEF_DISCOVERED};
  }

  public static boolean isNfcEnabled(Context context) {
    // There are three gates: the NFC permission, the NFC_ENABLED config flag (false when absent),
    // and an adapter that is present and switched on. A device without an adapter gives false.
    if (AppUtils.hasPermission(context, android.Manifest.permission.NFC)
        && AppConfig.instance.getBoolean("NFC_ENABLED", false)) {
      NfcAdapter adapter = ((NfcManager) context.getSystemService(Context.NFC_SERVICE)).getDefaultAdapter();
      return adapter != null && adapter.isEnabled();
    }
    return false;
  }

  /**
   * Calls enableForeground on each ON_RESUME for as long as it is registered.
   */
  public class ActivityResumeListener implements LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
      enableForeground();
    }
  }

  public class NdefIntentListener implements IntentHandler {

    @Override
    public void handleIntent(Intent intent) {
      NdefMessage[] messages = null;
      // Only NDEF_DISCOVERED intents are unpacked; any other action leaves messages null, and
      // nothing is forwarded.
      if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
        Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);

        // A missing extra also leaves messages null, so locationListener is never called with
        // null. Each Parcelable is cast to NdefMessage in intent order.
        if (rawMsgs != null) {
          messages = new NdefMessage[rawMsgs.length];
          for (int i = 0; i < rawMsgs.length; i++) {
            messages[i] = (NdefMessage) rawMsgs[i];
          }
        }
      }

      if (messages != null) {
        if (AppUtils.isDebugBuild()){
          for (NdefMessage message : messages)
            message.toString();
        }
        // Forwards every message read from the tag in a single call.
        locationListener.onMessages(messages);
      }
    }
  }

  public static class NfcException extends RuntimeException {
    public NfcException(String message) {
      super(message);
    }
  }
}
