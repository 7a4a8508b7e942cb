/*
 * Editor screen that lets the user name and pin a home-screen shortcut for a ShortcutTarget.
 * onCreateView fills the name field with a default built from the target, setupResumedState
 * enables the add button only for a non-empty name, and the add button pins the shortcut and then
 * closes the screen. The two check boxes are copied into the target only when the shortcut is
 * built, so the target's flags stay unchanged if pinning is not supported.
 */
package app.datetime;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ShortcutManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.core.graphics.drawable.IconCompat;

import app.common.AppUtils;
import app.push.subscription.TalnolorDateTime;
import app.shortcut.ShortcutTarget;
import app.ui.base.BaseFragment;

import de.talnolor.common.R;


public class ShortcutEditorScreen extends BaseFragment {
    public ShortcutTarget shortcutTarget;

    public View rootView;
    public EditText nameInput;
    public Button addButton;
    public CheckBox checkCurrentTime;
    public CheckBox checkAutoRequest;

    /**
     * Erstellt einen neuen Screen mit dem Editor für Shortcuts.
     * Wird der Screen mit dem Zurück-Button verlassen, gelangt man zurück
     * zum übergebenen {@code parent}.
     * 
     * @param parent Der Screen, der geöffnet werden soll
     * @param target Ein definiertes Ziel, für das der Shortcut erzeugt wird
     */
    public ShortcutEditorScreen(BaseFragment parent, ShortcutTarget target) {
        shortcutTarget = target;
        
        // Back hands the keyboard-hiding action and the parent to pushFragmentAfter; rootView is
        // read when the action runs, not here in the constructor.
        Runnable hideKeyboardAction = () -> AppUtils.hideKeyboard(getContext(), rootView);
        // push the parent fragment
        backAction = () -> pushFragmentAfter(hideKeyboardAction, parent);
    }

    @Override
    public void setupResumedState() {
        super.setupResumedState();
        // Needs nameInput and addButton from onCreateView; the default name is set before
        // ShortcutNameWatcher is attached, so this line gives the button its state for that text.
        addButton.setEnabled(nameInput.getText().length()!=0);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        requestMenuSetup();

        setTitleText(context.getString(R.string.haf_shortcut_editor_screen_title));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(de.talnolor.android.R.layout.haf_screen_shortcut_editor, container, false);

        checkAutoRequest = rootView.findViewById(R.id.check_auto_request);
        checkCurrentTime = rootView.findViewById(R.id.check_current_time);

        addButton = rootView.findViewById(R.id.btn_shortcut_add);
        nameInput = rootView.findViewById(R.id.input_shortcut_name);

        // default name
        ShortcutTarget target = shortcutTarget;
        Context context = requireContext();
        int type = target.type;
        String defaultName;
        // Type 1 gives "<start> - <depart or arrival text>", type 2 gives start and target names
        // joined by the arrow string, e.g. "A <arrow> B"; any other type leaves the name empty and
        // the button disabled.
        if (type != 1) {
            defaultName = type != 2 ? ""
                    : target.connectionRequest.start.getName() + " "
                    + context.getString(de.talnolor.android.R.string.haf_arrow_right) + " "
                    + target.connectionRequest.target.getName();
        } else {
            String direction = context.getString(target.stationRequest.departure
                    ? R.string.haf_shortcut_editor_screen_depart
                    : R.string.haf_shortcut_editor_screen_arrival);
            defaultName = target.stationRequest.start.getName() + " - " + direction;
        }
        nameInput.setText(defaultName);

        nameInput.addTextChangedListener(new ShortcutNameWatcher(this));

        addButton.setOnClickListener(view -> {
            addShortcut();
            closeScreen();
        });

        return rootView;
    }

    /**
     * Erzeugt den Shortcut und fügt ihn einem System-Broadcast hinzu.
     */
    public final void addShortcut() {
        // When the launcher cannot pin shortcuts nothing is created, yet the click handler still
        // closes the screen.
        if (androidx.core.content.pm.ShortcutManagerCompat.isRequestPinShortcutSupported(requireContext())) {
            shortcutTarget.autoRequest = checkAutoRequest.isChecked();
            shortcutTarget.useCurrentTime = checkCurrentTime.isChecked();

            Context context = requireContext();

            // The shortcut ID is the current time in milliseconds, so each add gets a new ID
            // unless two happen in the same millisecond; the builder below picks the connection
            // icon for type 2 and the station icon for any other type.
            String id = Long.toString(new TalnolorDateTime().getMillis());

            // build() throws IllegalArgumentException out of the click handler: the label must
            // be non-empty and at least one intent must be set.
            androidx.core.content.pm.ShortcutInfoCompat shortcutInfo = new androidx.core.content.pm.ShortcutInfoCompat.Builder(context, id)
                    .setShortLabel(nameInput.getText().toString())
                    .setIcon(IconCompat.createWithResource(requireContext(),
                    shortcutTarget.type == 2 ? de.talnolor.android.R.mipmap.haf_icon_connection
                    : de.talnolor.android.R.mipmap.haf_icon_station))
                    .setIntents(new Intent[]{shortcutTarget.createIntent(requireContext())})
                    .build();

            // The result intent is wrapped in a broadcast PendingIntent with request code 0; it is
            // made immutable from API 23 on, where that flag exists.
            Intent intent = androidx.core.content.pm.ShortcutManagerCompat.createShortcutResultIntent(context, shortcutInfo);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), 0, intent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

            IntentSender intentSender = pendingIntent.getIntentSender();

            Context context2 = requireContext();

            // API 26+ pins through requestPinShortcut. Older versions send the launcher
            // INSTALL_SHORTCUT broadcast, with the sender called back when it is done.
            androidx.core.content.pm.ShortcutManagerCompat.requestPinShortcut(context2, shortcutInfo, intentSender);
        }
    }

}
