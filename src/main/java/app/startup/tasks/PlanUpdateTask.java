/*
 * Installs or rolls back offline plan data and loads the native core at startup, then picks the
 * next startup task. Three directories take part: the current plan dir, a new dir where a finished
 * update waits, and an old dir that keeps the previous data as a backup. A "starttest" file in the
 * current dir marks installed data whose start has not yet been confirmed. The first part rolls
 * such data back or installs a waiting update, the core is loaded next, and the second part
 * confirms the update. Errors and hints are collected as queued messages and passed to the chosen
 * follow-up task.
 */
package app.startup.tasks;

import android.app.Activity;
import android.util.Log;

import app.core.AppConfig;
import app.data.offline.TestFlags;
import app.hci.util.HciUtils;
import app.permission.StoragePermissionChecker;
import c.a.n.startup.StartupTask;
import c.a.n.startup.TaskCallback;
import c.a.n.startup.TaskType;

import de.talnolor.android.R;
import de.talnolor.app.MainConfig;

import java.io.File;
import java.util.ArrayList;

public class PlanUpdateTask extends StartupTask {
    public boolean forceUpdate;

    public PlanUpdateTask(TaskCallback callback, boolean forceUpdate) {
        super(TaskType.NORMAL, callback);
        this.forceUpdate = forceUpdate;
    }

    @Override
    public void run() {
        if (!AppConfig.instance.isOfflineDataEnabled() && !AppConfig.instance.isOfflineStationsOnly()) {
            complete();
            return;
        }

        Activity activity = getActivity();
        if (activity == null) {
            complete();
            return;
        }

        if (forceUpdate && !TestFlags.loaded) {
            TestFlags.deleteRecursively(TestFlags.getTempDir(activity));
        }

        boolean permission = true;
        // Permission is only checked when a plan data dir exists. Without permission,
        // UpdateRestartTask asks for it and, once it is granted, runs a new PlanUpdateTask with
        // the same forceUpdate.
        if (TestFlags.getPlanDataDir(activity) != null) {
            StoragePermissionChecker checker = new StoragePermissionChecker(activity);
            if (!checker.isAllGranted()) {
                permission = false;
            }
        }
        if (!permission) {
            complete(new UpdateRestartTask(null, forceUpdate));
            return;
        }

        // Messages are only collected here; which task shows them is decided at the end.
        ArrayList<MessageQueueTask.QueuedMessage> messages = new ArrayList<MessageQueueTask.QueuedMessage>();

        boolean talnolorExit = false;
        boolean doRestart = false;
        boolean sdInitialized = true;

        // ----------------------------------------------------------------------------------------------------
        // first part, before loading talnolor
        // ----------------------------------------------------------------------------------------------------

        int exitState = 0;  // 0: ok, 1: iofail, 2: restart

        // plan is the current data, tplan the new dir holding an update, and oplan the old dir
        // holding a backup.
        File plan = TestFlags.getPlanDataDir(activity);
        File tplan = TestFlags.getDirectory(activity, "OFFLINE_PLAN_DIR_NEW");
        File oplan = TestFlags.getOldPlanDataDir(activity);
        // The first part runs only when all three directories can be resolved; otherwise exitState
        // stays 0 and loading goes ahead.
        if (plan != null && tplan != null && oplan != null) {
            Log.i("update", "---update first part begin");

            boolean hasUpdate = false;

            Log.i("update", "checking for problem");
            // A starttest file still present here means the last install was never confirmed by
            // the second part.
            if (new File(plan, "starttest").exists()) { // problem detected
                Log.i("update", "starttest found");
                // With the core already loaded in this process, no files are moved here; a restart
                // is requested instead.
                if (TestFlags.loaded){
                    // still running, restart required
                    Log.i("update", "talnolor still loaded, restart required");
                    exitState = 2;
                } else {
                    Log.i("update", "rollback");
                    // Rollback first takes the unconfirmed data out of the current dir: it is
                    // deleted if the new dir already exists, otherwise moved into it. Then the
                    // backup in the old dir is moved back.
                    if (tplan.exists()) {
                        Log.i("update", tplan + " exists, delete plandata dir " + plan);
                        if (!TestFlags.deleteRecursively(plan)) {
                            Log.i("update", "fail!!!!!");
                            exitState = 1;
                        }
                    }
                    else {
                        // The move keeps the starttest file inside the new dir, so the update
                        // check below will not treat that data as installable again. Trace: the
                        // install moves new to current and creates starttest, and the second part
                        // does not run. On the next start, current moves back to new and old moves
                        // back to current.
                        Log.i("update", "move " + plan + " to " + tplan);
                        if (!plan.renameTo(tplan)) {
                            Log.i("update", "fail!!!!!");
                            exitState = 1;
                        }
                    }

                    if (exitState != 1) {
                        Log.i("update", "check for old plandata");
                        if (oplan.exists()) {
                            Log.i("update", "move " + oplan + " to " + plan);
                            // Without an old backup, no current plan data remains after the
                            // rollback.
                            if (!oplan.renameTo(plan)) {
                                Log.i("update", "fail!!!!!");
                                exitState = 1;
                            }
                        }
                    }
                }
            }

            if (exitState == 0) {
                Log.i("update", "checking for updates");
                if (new File(tplan, "finish").exists() && !new File(tplan, "starttest").exists()) {
                    Log.i("update", "new update found");
                    hasUpdate = true;
                } else {
                    Log.i("update", "---update first part end");
                }
            }

            if (exitState == 0) {
                if (hasUpdate) {
                    if (TestFlags.loaded) {
                        // still running, restart required
                        Log.i("update", "talnolor still loaded, restart required");
                        exitState = 2;
                    } else {
                        // Install order: drop the old backup, move the current data to old as the
                        // new backup, move the new dir into place, then create starttest. Each
                        // step runs only if every step before it succeeded.
                        Log.i("update", "install update");
                        if (oplan.exists()) {
                            Log.i("update", "old dir found, delete");
                            if (!TestFlags.deleteRecursively(oplan)) {
                                Log.i("update", "fail!!!!!");
                                exitState = 1;
                            }
                        }
                        if (exitState == 0 && plan.exists()) {
                            Log.i("update", "move " + plan + " to " + oplan);
                            if (!plan.renameTo(oplan)) {
                                Log.i("update", "fail!!!!!");
                                exitState = 1;
                            }
                        }
                        if (exitState == 0) {
                            Log.i("update", "move " + tplan + " to " + plan);
                            if (!tplan.renameTo(plan)) {
                                Log.i("update", "fail!!!!!");
                                exitState = 1;
                            }
                            else {
                                try {
                                    Log.i("update", "createfile starttest");
                                    // createNewFile returns false when the file already exists,
                                    // which also counts as a failure here.
                                    if (!new File(plan, "starttest").createNewFile()) {
                                        Log.i("update", "fail!!!!!");
                                        exitState = 1;
                                    }
                                } catch (Exception e) {
                                    Log.i("update", "Exception " + e.getMessage());
                                    exitState = 1;
                                }
                                if (exitState == 0) {
                                    Log.i("update", "---update first part end");
                                }
                            }
                        }
                    }
                }
            }
        }

        // A file error skips loading the core and adds an error message; a restart request still
        // lets the core load.
        if (exitState == 1) {
            messages.add(new MessageQueueTask.QueuedMessage(activity.getResources().getString(R.string.haf_error_caption), "File error (1)"));
            sdInitialized = false;
        } else if (exitState == 2) {
            doRestart = true;
        }

        // ----------------------------------------------------------------------------------------------------
        // load core
        // ----------------------------------------------------------------------------------------------------

        if (sdInitialized) {
            // Locks on TestFlags.class, so the check of TestFlags.loaded and the loading steps
            // happen together.
            synchronized (TestFlags.class) {
                if (!TestFlags.loaded) {
                    System.loadLibrary("talnolor");

                    TestFlags.extractNativeLibs(activity);
                    TestFlags.prepareLibrary(activity);

                    // Without a prepared library file, sdInitialized takes the current value of
                    // TestFlags.loaded and HciUtils.initHci is not called.
                    if (TestFlags.libraryFile == null || !TestFlags.libraryFile.exists())
                        sdInitialized = TestFlags.loaded;
                    else {
                        TestFlags.libraryFile.getAbsolutePath();
                        HciUtils.initHci();
                        TestFlags.loaded = true;
                    }
                } else {
                    HciUtils.initHci();
                }
            }

            // Missing core or plan data adds a hint. In offline search mode the app is shut down
            // when any of the three plan directories cannot be resolved.
            if (!sdInitialized) {
                messages.add(new MessageQueueTask.QueuedMessage(activity.getResources().getString(de.talnolor.common.R.string.haf_hint), activity.getResources().getString(R.string.haf_core_plan_missing)));
                if (AppConfig.instance.getSearchMethod() == MainConfig.SearchMethod.OFFLINE) {
                    if (TestFlags.getPlanDataDir(activity) == null || TestFlags.getDirectory(activity, "OFFLINE_PLAN_DIR_NEW") == null || TestFlags.getOldPlanDataDir(activity) == null)
                        talnolorExit = true;
                }
            }
        }

        // ----------------------------------------------------------------------------------------------------
        // second part, normal start
        // ----------------------------------------------------------------------------------------------------

        exitState = 0; // 0: ok, 1: iofail, 2: restart, 3: updaterequired
        // If starttest is present and the core is loaded, the installed update is confirmed by
        // deleting starttest and then the old backup. If starttest is present without the core, a
        // restart is requested.
        File start = TestFlags.getPlanDataDir(activity);
        File uplan = TestFlags.getOldPlanDataDir(activity);
        if (start != null && uplan != null) {
            Log.i("update", "---update second part begin");
            Log.i("update", "checking for starttest");
            if (new File(start, "starttest").exists()) { // problem detected
                Log.i("update", "starttest found");
                if (TestFlags.loaded) {
                    Log.i("update", "talnolor is running, cleanup");
                    // The marker goes first; if deleting the backup then fails, the update stays
                    // confirmed and only an error message is added.
                    if (!new File(start, "starttest").delete()) {
                        Log.i("update", "fail!!!!!");
                        exitState = 1;
                    }
                    if (exitState == 0) {
                        if (uplan.exists()) {
                            if (!TestFlags.deleteRecursively(uplan)) {
                                Log.i("update", "fail!!!!!");
                                exitState = 1;
                            }
                        }
                    }
                    if (exitState == 0) {
                        Log.i("update", "---update second part end");
                    }
                } else {
                    Log.i("update", "talnolor not initialized, trigger restart");
                    exitState = 2;
                }
            } else {
                if (!TestFlags.loaded) {
                    Log.i("update", "talnolor not initialized");
                    exitState = 3;
                } else {
                    Log.i("update", "---update second part end");
                }
            }
        }

        if (exitState == 1) {
            messages.add(new MessageQueueTask.QueuedMessage(activity.getResources().getString(R.string.haf_error_caption), "File error (2)"));
        } else if (exitState == 2) {
            doRestart = true;
        } else if (exitState == 3) {
            // exitState 3 asks via UpdateDialogTask whether to update and returns at once, so
            // collected messages and a pending restart are not passed on.
            complete(new UpdateDialogTask(null, de.talnolor.common.R.string.haf_hint, de.talnolor.common.R.string.haf_deprecated_update_askmanager));
            return;
        }

        // The follow-up is chosen in priority order: shutdown, then restart, then a
        // MessageQueueTask carrying the messages, else plain completion. The shutdown and restart
        // tasks are shared instances that receive the messages through their queues.
        if (talnolorExit) {
            for (MessageQueueTask.QueuedMessage message : messages) {
                ShutdownTask.INSTANCE.messages.offer(message);
            }
            complete(ShutdownTask.INSTANCE);
        } else if (doRestart) {
            for (MessageQueueTask.QueuedMessage message : messages) {
                RestartTask.INSTANCE.messages.offer(message);
            }
            complete(RestartTask.INSTANCE);
        } else if (!messages.isEmpty()) {
            MessageQueueTask next = new MessageQueueTask(TaskType.NORMAL, null);
            for (MessageQueueTask.QueuedMessage message : messages) {
                next.messages.offer(message);
            }
            complete(next);
        } else {
            complete();
        }
    }
}
