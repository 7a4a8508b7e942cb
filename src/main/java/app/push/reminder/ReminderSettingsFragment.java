/*
 * Screen for editing a connection reminder's lead times for boarding, changing, leaving and
 * checking out. Opened with a connection and request, it creates a new reminder in onAttach;
 * opened with an existing reminder, it edits that object and shows delete. Each time button opens
 * a picker whose choice sets the minutes and the enabled flag, then refreshes the summaries. Save
 * stores the reminder through ReminderManager only if some time is above zero. Save, delete and
 * back all navigate to the host with code 9.
 */
package app.push.reminder;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;


import app.connection.ConnectionRequest;
import app.push.subscription.Connection;
import app.pushservice.manager.ReminderManager;
import app.pushservice.reminder.Reminder;
import app.push3.PushStorage;
import app.storage.SharedPrefsStorage;
import app.ui.base.BaseFragment;
import app.ui.base.FragmentRunnable;
import app.util.AppUtils;

import de.talnolor.common.R;
import de.talnolor.ui.view.ComplexButton;

import java.util.ArrayList;

public class ReminderSettingsFragment extends BaseFragment
{
    public ComplexButton boardButton;
    public ComplexButton changeButton;
    public ComplexButton leaveButton;
    public ComplexButton checkOutButton;
    public Button saveButton;
    public Button deleteButton;
    public BaseFragment host;
    public Reminder reminder;
    /**
     * True when built from a connection. It decides whether onAttach creates a reminder, whether
     * delete is hidden, and whether save reports tracking action 1 or 2.
     */
    public boolean isNew;
    public Connection connection;
    public ConnectionRequest connectionRequest;

    /**
     * For a new reminder. The reminder itself is created in onAttach, once a context exists.
     */
    public ReminderSettingsFragment(BaseFragment host, Connection connection, ConnectionRequest connectionRequest)
    {
        this.host = host;
        this.connection = connection;
        this.connectionRequest = connectionRequest;
        this.isNew = true;
    }

    /**
     * Shows a list dialog built from an int array resource, labelling 0 with the disabled text and
     * any other value with the plural minutes text. For options 0, 5 and 10 the list reads the
     * disabled text, then the 5 and 10 minute texts. The callback gets the chosen index, which
     * each listener maps back through the same array.
     */
    public static void showMinutesPicker(ReminderSettingsFragment delegate, int stringArrayId, int titleId, DialogInterface.OnClickListener callback)
    {
        int[] minutesList = delegate.getContext().getResources().getIntArray(stringArrayId);
        String[] minutesTexts = new String[minutesList.length];

        for(int i = 0; i < minutesList.length; ++i)
        {
            if(minutesList[i] == 0)
            {
                minutesTexts[i] = delegate.getContext().getResources().getString(R.string.haf_push_reminder_disabled);
            }
            else
            {
                minutesTexts[i] = delegate.getContext().getResources().getQuantityString(R.plurals.haf_push_reminder_x_min_before, minutesList[i], minutesList[i]);
            }
        }

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(delegate.getContext());
        builder.setTitle(builder.getContext().getText(titleId));
        builder.setItems(minutesTexts, callback);
        builder.show();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        setTitleText(getContext().getString(R.string.haf_pushdialog_title_reminders));
        // Back goes through onPickerResult, so leaving without saving returns to the host in the
        // same way save does.
        backAction = this::onPickerResult;

        // Reminder.create needs a context, which is why a new reminder is built here and not in
        // the constructor.
        if(isNew)
        {
            reminder = Reminder.create(getContext(), connection, connectionRequest, Reminder.ReminderType.CONNECTION_REMINDER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(de.talnolor.android.R.layout.haf_screen_reminder_settings, container, false);

        boardButton = view.findViewById(R.id.button_reminder_board);
        changeButton = view.findViewById(R.id.button_reminder_change);
        leaveButton = view.findViewById(R.id.button_reminder_leave);
        saveButton = view.findViewById(R.id.button_reminder_save);
        deleteButton = view.findViewById(R.id.button_reminder_delete);
        checkOutButton = view.findViewById(R.id.button_reminder_check_out);

        // Any button may be absent from the layout, so each is checked. An absent button gets no
        // listener, and updateSummaries skips it.
        if(boardButton != null)
        {
            boardButton.setOnClickListener(new BoardClickListener());
        }

        if(changeButton != null)
        {
            changeButton.setOnClickListener(new ChangeClickListener());
        }

        if(leaveButton != null)
        {
            leaveButton.setOnClickListener(new LeaveClickListener());
        }

        if(saveButton != null)
        {
            saveButton.setOnClickListener(new SaveClickListener());
        }

        if(deleteButton != null)
        {
            deleteButton.setOnClickListener(new DeleteClickListener());
        }

        if(checkOutButton != null)
        {
            checkOutButton.setOnClickListener(new CheckOutClickListener());
        }

        // Reminder is already set here, because onAttach runs before onCreateView.
        updateSummaries();

        return view;
    }

    /**
     * Gives the same label the picker shows: 0 maps to the disabled text, and 15 maps to the
     * plural text for 15 minutes.
     */
    public final String minutesLabel(int minutes)
    {
        return minutes == 0 ? getString(R.string.haf_push_reminder_disabled) : getResources().getQuantityString(R.plurals.haf_push_reminder_x_min_before, minutes, minutes);
    }

    public final void onPickerResult()
    {
        // Request code 9 matches the one used by save and delete.
        getNavigator().navigateTo(host, this, 9);
    }

    public final void updateSummaries()
    {
        if(boardButton != null)
        {
            boardButton.setSummaryText(minutesLabel(reminder.boardMinutes));
        }

        if(changeButton != null)
        {
            changeButton.setSummaryText(minutesLabel(reminder.changeMinutes));
        }

        if(leaveButton != null)
        {
            leaveButton.setSummaryText(minutesLabel(reminder.leaveMinutes));
        }

        if(saveButton != null)
        {
            // Enabled when at least one button present in the layout has a time above zero, so an
            // all-disabled reminder cannot be saved from this screen.
            saveButton.setEnabled((boardButton != null && reminder.boardMinutes > 0) ||
                    (changeButton != null && reminder.changeMinutes > 0) ||
                    (leaveButton != null && reminder.leaveMinutes > 0) ||
                    (checkOutButton != null && reminder.checkOutMinutes > 0));
        }

        if(deleteButton != null)
        {
            // Only an existing reminder can be deleted.
            deleteButton.setVisibility(isNew ? View.GONE : View.VISIBLE);
        }

        if(checkOutButton != null)
        {
            checkOutButton.setSummaryText(minutesLabel(reminder.checkOutMinutes));
        }
    }

    /**
     * For an existing reminder, whose fields the pickers change directly; delete is shown.
     */
    public ReminderSettingsFragment(BaseFragment host, Reminder reminder)
    {
        this.host = host;
        this.reminder = reminder;
        this.isNew = false;
    }

    @Override
    public boolean isMenuDisabled()
    {
        return true;
    }

    /**
     * Picks the check-out lead time. Choosing 0 turns the check-out alert off, and any other value
     * turns it on with that many minutes.
     */
    public class CheckOutClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            showMinutesPicker(ReminderSettingsFragment.this, R.array.haf_push_reminder_time_check_out_minutes, R.string.haf_push_reminder_check_out, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Maps the chosen index back through the array the picker was built from, so
                    // the stored value matches the label the user tapped.
                    int minutes = getContext().getResources().getIntArray(R.array.haf_push_reminder_time_check_out_minutes)[which];
                    reminder.checkOutEnabled = minutes > 0;
                    reminder.checkOutMinutes = minutes;
                    updateSummaries();
                }
            });
        }
    }

    /**
     * Deletes the reminder, reports tracking action 4 and returns to the host.
     */
    public class DeleteClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            ReminderManager.getInstance(getContext()).delete(reminder);
            AppUtils.trackReminder(4, Reminder.ReminderType.CONNECTION_REMINDER);

            getNavigator().navigateTo(ReminderSettingsFragment.this.host, ReminderSettingsFragment.this, 9);
        }
    }

    /**
     * Stores the reminder only when at least one lead time is above zero. Whether or not it was
     * stored, the snackbar is shown and the screen returns to the host.
     */
    public class SaveClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            if(reminder.boardMinutes > 0 || reminder.changeMinutes > 0 || reminder.leaveMinutes > 0 || reminder.checkOutMinutes > 0)
            {
                /* saved active connection alerts become connection reminders */
                if(reminder.type == Reminder.ReminderType.ACTIVE_CONNECTION_ALERT)
                {
                    reminder.type = Reminder.ReminderType.CONNECTION_REMINDER;
                }

                ReminderManager manager = ReminderManager.getInstance(getContext());

                getContext();
                new ArrayList<>();
                new ArrayList<>();
                new ArrayList<>();
                new ArrayList<>();

                boolean globalPause;
                // The push profile's GLOBAL_PAUSE counts as paused only when its value is exactly
                // "1", so a missing value means not paused. It is read under the PushStorage class
                // lock.
                synchronized(PushStorage.class)
                {
                    globalPause = "1".equals(((SharedPrefsStorage) AppUtils.getProfileByName("push")).preferences.getString("GLOBAL_PAUSE", null));
                }
                manager.update(reminder, true, true, globalPause);

                int action;
                // Action 1 reports a new reminder and 2 an edit, next to 4 for delete.
                if(isNew)
                {
                    action = 1;
                }
                else
                {
                    action = 2;
                }

                AppUtils.trackReminder(action, Reminder.ReminderType.CONNECTION_REMINDER);
            }

            // Runs on the main thread through a FragmentRunnable tied to host, and shows the
            // snackbar only while host still has a view.
            app.common.AppUtils.runOnMainThread(new FragmentRunnable(host, new Runnable()
            {
                @Override
                public void run()
                {
                    if(host.getView() != null)
                    {
                        AppUtils.showSnackbar(host.getView(), isNew);
                    }
                }
            }));

            getNavigator().navigateTo(ReminderSettingsFragment.this.host, ReminderSettingsFragment.this, 9);
        }
    }

    /**
     * Picks the leave lead time: 0 turns the leave alert off, and any other value turns it on.
     */
    public class LeaveClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            showMinutesPicker(ReminderSettingsFragment.this, R.array.haf_push_reminder_time_leave_minutes, R.string.haf_push_reminder_leave, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    int minutes = getContext().getResources().getIntArray(R.array.haf_push_reminder_time_leave_minutes)[which];
                    reminder.leaveEnabled = minutes > 0;
                    reminder.leaveMinutes = minutes;
                    updateSummaries();
                }
            });
        }
    }

    /**
     * Picks the change lead time: 0 turns the change alert off, and any other value turns it on.
     */
    public class ChangeClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            showMinutesPicker(ReminderSettingsFragment.this, R.array.haf_push_reminder_time_change_minutes, R.string.haf_push_reminder_change, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    int minutes = getContext().getResources().getIntArray(R.array.haf_push_reminder_time_change_minutes)[which];
                    reminder.changeEnabled = minutes > 0;
                    reminder.changeMinutes = minutes;
                    updateSummaries();
                }
            });
        }
    }

    /**
     * Picks the board lead time: 0 turns the board alert off, and any other value turns it on.
     */
    public class BoardClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            showMinutesPicker(ReminderSettingsFragment.this, R.array.haf_push_reminder_time_board_minutes, R.string.haf_push_reminder_board, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    int minutes = getContext().getResources().getIntArray(R.array.haf_push_reminder_time_board_minutes)[which];
                    reminder.boardEnabled = minutes > 0;
                    reminder.boardMinutes = minutes;
                    updateSummaries();
                }
            });
        }
    }
}
