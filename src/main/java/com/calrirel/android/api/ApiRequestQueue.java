/*
 * Runs login-related LoginFlow tasks one at a time on a single worker thread, drawing from two
 * lock-guarded queues: pendingQueue, where priority work enters at the front, and delayedQueue,
 * used only when the pending head cannot run. Submissions reset the task and go through
 * enqueueTask, which drops them until startListening sets running, and otherwise starts a worker
 * if none exists. The worker pulls tasks with takeNextTask and exits when nothing runnable
 * remains; a preference listener starts it again on any preference change. Each task's
 * LoginOutcome decides whether the worker re-logs in, flushes the queues, pauses until
 * resumeQueue, or fails the remaining tasks.
 */
package com.calrirel.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calrirel.android.PmApplication;
import com.calrirel.android.http.request.InitialRequestState;
import com.calrirel.android.login.AccountSyncTask;
import com.calrirel.android.login.ConnectionLoginFlow;
import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.login.LoginFlow.LoginOutcome;
import com.calrirel.android.login.PushRegistrationRetryTask;
import com.calrirel.android.login.PushRegistrationTask;
import com.calrirel.android.login.TokenRegistrationTask;
import com.calrirel.android.messaging.ResultCallbackHandler;
import com.calrirel.android.messaging.SignalHandler;
import com.calrirel.android.messaging.StatusIntHandler;
import com.calrirel.android.messaging.StatusListener;
import com.calrirel.android.messaging.TaskState;
import com.calrirel.android.model.status.LoginRequest;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.status.ResponseCallback;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.notifications.DeviceInfo;
import com.calrirel.android.appstate.AppStateStore;
import com.calrirel.android.ui.controllers.ActivityStackManager;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Queues API tasks and runs them on a background worker thread.
 */
public final class ApiRequestQueue implements Runnable {

    /**
     * Single shared queue; the constructor is private, so getInstance is the only way to reach it.
     */
    private static final ApiRequestQueue instance = new ApiRequestQueue();

    /***************************************************************************
     * Synchronized section, all access to the queues must be synchronized
     * with lock
     ***************************************************************************/
    private final Object lock = new Object();

    /**
     * Tasks waiting to run; the worker always tries this head before delayedQueue. Priority and
     * isLoggedIn() tasks are added at the front, others at the back.
     */
    private final LinkedList<LoginFlow> pendingQueue = new LinkedList<>();
    /**
     * Tasks submitted with delayed set; they run only when pendingQueue's head is missing or not
     * runnable, or after promoteTask moves them into pendingQueue.
     */
    private final LinkedList<LoginFlow> delayedQueue = new LinkedList<>();

    /**
     * While true, takeNextTask blocks in lock.wait(), so the worker holds every queued task until
     * resumeQueue clears the flag and calls notifyAll.
     */
    private boolean paused;

    private ApiRequestQueue() {
    }

    /**
     * Determines the executability of a task: a task flagged by isOnline()
     * can only run while logged in.
     */
    public static boolean canRun(final LoginFlow task) {
        // Tasks whose isOnline() is false do not depend on the session, so they are always
        // runnable.
        if (!task.isOnline()) return true;

        // Online tasks wait while logged out: takeNextTask leaves them queued and the worker
        // exits, and a later preference change such as a login starts it again.
        return PmPreferences.isLoggedIn();
    }

    /**
     * Removes every TokenRegistrationTask and PushRegistrationRetryTask the iterator reaches, so a
     * newly submitted task of one of these kinds replaces any queued one instead of running after
     * it.
     */
    private static void removeReauthTasks(final ListIterator<LoginFlow> it) {
        while (it.hasNext()) {
            final LoginFlow task = it.next();
            if (task instanceof TokenRegistrationTask
                || task instanceof PushRegistrationRetryTask) {
                it.remove();
            }
        }
    }

    private void purgeStaleTasks() {
        synchronized (lock) {
            removeReauthTasks(pendingQueue.listIterator());
            removeReauthTasks(delayedQueue.listIterator());
        }
    }

    /**
     * Cancels every queued task: both queues are copied and emptied under lock, then each task,
     * pending ones before delayed ones, gets onAppUpdateRequired. Because the queues are emptied
     * first, a task resubmitted from that callback is not swept up in the same flush.
     */
    private void runPendingTasks() {
        final LinkedList<LoginFlow> pendingTasks;

        synchronized (lock) {
            pendingTasks = new LinkedList<>(pendingQueue);
            pendingTasks.addAll(delayedQueue);

            pendingQueue.clear();
            delayedQueue.clear();
        }

        for (final LoginFlow task : pendingTasks) {
            task.onAppUpdateRequired();
        }
    }

    // Log out immediately
    private void handleLogoutTask(final PushRegistrationTask task) {
        // Order matters: the session is marked signed out and the application notified before
        // queued tasks are cancelled, and push unregistration comes last, once the queues are
        // empty.
        PmPreferences.loggedOut = true;
        PmApplication.onSignOut();
        runPendingTasks();
        task.unregisterPush();
    }

    public static ApiRequestQueue getInstance() {
        return instance;
    }

    /**
     * A null active NetworkInfo counts as unavailable; otherwise the network must be both
     * available and connected.
     */
    public static boolean isNetworkAvailable() {
        final ConnectivityManager cm = (ConnectivityManager) PmApplication
            .getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo ni = cm.getActiveNetworkInfo();

        return ni != null && ni.isAvailable() && ni.isConnected();
    }

    /**
     * Every public submission path goes through here: reset() clears the task's earlier state so
     * the same object can be queued again, and it is never enqueued with priority.
     */
    private void submitNow(final LoginFlow task, final boolean delayed) {
        task.reset();
        enqueueTask(task, false, delayed);
    }

    private void enqueueTask(final LoginFlow task, final boolean priority, final boolean delayed) {
        synchronized (lock) {
            // Before startListening or after stopListening the task is dropped with no callback,
            // so its listener never hears back.
            if (!running) return; // Not started

            // A PushRegistrationTask first cancels everything already queued via runPendingTasks,
            // so it is queued behind no older task.
            if (task instanceof PushRegistrationTask) {
                runPendingTasks();
            }
            if (task instanceof PushRegistrationRetryTask
                || task instanceof TokenRegistrationTask) {
                // Drop queued tasks of these kinds
                purgeStaleTasks();
            }

            // Example: a task with isLoggedIn() false submitted with delayed false lands at the
            // back of pendingQueue, and with delayed true at the back of delayedQueue; priority
            // from enqueueFirst or isLoggedIn() true puts it at the front, ahead of everything
            // else.
            if (priority
                || task.isLoggedIn()) {
                pendingQueue.addFirst(task);
            }
            else {
                if (!delayed) {
                    pendingQueue.addLast(task);
                }
                else {
                    delayedQueue.addLast(task);
                }
            }

            // Called while still holding lock; a worker started here blocks in takeNextTask until
            // this block exits.
            startWorkerIfNeeded();
        }
    }

    /**
     * Used by the worker to run a task next, after a successful re-login or while the queue is
     * paused for a Wi-Fi login.
     */
    private void enqueueFirst(final LoginFlow task) {
        enqueueTask(task, true, false);
    }

    /***************************************************************************
     * Promote a delayed task to pending so it will be executed ASAP
     ***************************************************************************/
    public void promoteTask(final LoginFlow task) {
        // Matches by identity and moves only the first match to the back of pendingQueue; a task
        // not found in delayedQueue is left alone, and no worker is started here.
        synchronized (lock) {
            final ListIterator<LoginFlow> it = delayedQueue.listIterator();
            while (it.hasNext()) {
                final LoginFlow currTask = it.next();
                if (currTask == task) {
                    it.remove();
                    pendingQueue.addLast(currTask);
                    break;
                }
            }
        }
    }

    /***************************************************************************
     * Queue and execute a login request with the specified credentials
     ***************************************************************************/
    public void requestLogin(final String accountName, final String accountToken,
                             final ResponseCallback listener) {
        // Missing credentials are reported synchronously with MISSING_PARAM and nothing is queued.
        if (TextUtils2.isNullOrEmpty(accountName) ||
            TextUtils2.isNullOrEmpty(accountToken)) {
            listener.onResult(ResponseCallback.ResultCode.MISSING_PARAM, null);
            return;
        }

        // Sets BackgroundQueue.backgroundQueue's running flag again, which stop() may have
        // cleared, before the login is queued.
        BackgroundQueue.backgroundQueue.start();
        final ResultCallbackHandler status = new ResultCallbackHandler(listener);

        submitNow(new AccountSyncTask(
            accountName, accountToken, status), false);
    }

    /***************************************************************************
     * Queue and execute a login request
     ***************************************************************************/
    public void requestSession(final boolean notifyPersonChange, final SignalHandler status) {
        // Queued as a PushRegistrationTask, so enqueueTask cancels every queued task first, and
        // the worker signs out through handleLogoutTask whatever its outcome.
        submitNow(new PushRegistrationTask(notifyPersonChange, status), false);
    }

    /***************************************************************************
     * Monitor the preferences and start the worker on changes
     ***************************************************************************/
    public void startListening(final Context context) {

        // Start the worker on any preference change
        PmPreferences.registerPrefListener(
            connectivityListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(final SharedPreferences prefs, final String key) {
                    // A change such as the logged-in state flipping can make a queued online task
                    // runnable, so a worker is started if any task is queued.
                    startWorkerIfNeeded();
                }
            });

        // Activate now
        running = true;
    }

    /**
     * Clears running first so enqueueTask rejects new tasks, then cancels everything queued; a
     * running worker leaves its loop at its next pass through the outer while check.
     */
    public void stopListening(final Context context) {
        // Deactivate when signing out
        running = false;
        runPendingTasks();

        // Remove preference listener
        PmPreferences.unregisterPrefListener(connectivityListener);
    }

    /**
     * Returns the same task object so the caller keeps a reference in one expression.
     */
    public LoginFlow submit(final LoginFlow task) {
        submitWithFlag(task, false);

        return task;
    }

    /***************************************************************************
     * Submit a login request to the queue with a conditional flag
     ***************************************************************************/
    public LoginFlow submitWithFlag(final LoginFlow task, final boolean delayed) {
        submitNow(task, delayed);

        return task;
    }

    /***************************************************************************
     * Network Background Worker
     ***************************************************************************/
    private volatile boolean running;
    /**
     * The current worker or null; read and written only under lock, and cleared by takeNextTask
     * when nothing runnable remains so startWorkerIfNeeded can create a new one.
     */
    private Thread workerThread;
    /**
     * Kept so stopListening can unregister the exact listener startListening registered.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener connectivityListener;

    @Override
    public void run() {
        // Set after a successful re-login so the re-queued task, if it asks for AUTO_LOGIN again,
        // is retried with a fresh InitialRequestState instead of logging in again.
        boolean reLoggedIn = false;

        // Keep the thread running until there is no more work to be done
        done_search:
        while (running) {
            try {
                // A null result means nothing runnable is queued; takeNextTask has already cleared
                // workerThread, so a later enqueue can start a new worker.
                final LoginFlow task = takeNextTask();
                if (task == null) {
                    break done_search; // Shutting down
                }

                // The first attempt passes no request state; its LoginOutcome picks one of the
                // branches below.
                LoginOutcome result = task.attemptLogin(null);
                if (LoginOutcome.AUTO_LOGIN == result) {
                    if (reLoggedIn) {
                        // Already re-logged in for this task
                        result = task.attemptLogin(new InitialRequestState());
                    }
                    else {
                        // Cookies are cleared before the LoginRequest runs on this worker thread,
                        // so the new login starts without the previous session's cookies.
                        PmApplication.clearCookies();

                        final LoginRequest request = new LoginRequest();
                        request.run(null);

                        // A failed re-login cancels every queued task, marks the session signed
                        // out and posts RELOGIN; the current task gets no further call.
                        if (request.hadError()) {
                            runPendingTasks(); // Clean up
                            PmPreferences.loggedOut = true;
                            PmApplication.getInstance().getController().postEvent(ActivityStackManager.AppEventType.RELOGIN);
                            continue done_search;
                        }
                        // Example: OK sets reLoggedIn and puts the task at the front, so the next
                        // pass runs it again; if it returns AUTO_LOGIN a second time, the
                        // reLoggedIn branch retries it with a fresh InitialRequestState.
                        if (request.getRequestResult() == ResponseStatus.OK) {
                            reLoggedIn = true;
                            enqueueFirst(task); // Login success, proceed
                            continue done_search;
                        }

                        // Situation has changed, requery
                        result = task.attemptLogin(request);
                    }
                }

                // A re-login only carries over to the re-queued task
                reLoggedIn = false;

                // A PushRegistrationTask always signs out here, and the other outcomes are not
                // checked for it.
                if (task instanceof PushRegistrationTask) {
                    handleLogoutTask((PushRegistrationTask)task);
                }
                else if (LoginOutcome.APP_UPDATE_REQUIRED == result) {
                    // Only the UI is notified; the task is not re-queued.
                    PmApplication.getInstance().getController().postEvent(ActivityStackManager.AppEventType.UPDATE_REQUIRED);
                }
                else if (LoginOutcome.WIFI_LOGIN_REQUIRED == result) {
                    // The task goes back to the front of pendingQueue and the paused flag makes
                    // the next takeNextTask wait, so it runs first after resumeQueue; workerThread
                    // is still this thread, so enqueueTask starts no second worker.
                    pauseQueue(); // Hold the queue until resumed
                    enqueueFirst(task);
                    PmApplication.getInstance().getController().postEvent(ActivityStackManager.AppEventType.WIFI_LOGIN_REQUIRED);
                }
                else if (LoginOutcome.NO_CONNECTIVITY == result) {
                    // Inject NC to all the pending tasks
                    final InitialRequestState rs = new InitialRequestState();
                    // Drains every runnable task, handing each the same InitialRequestState; the
                    // loop ends only when takeNextTask returns null, which also ends the worker.
                    // PushRegistrationTasks still sign out.
                    while (true) {
                        final LoginFlow nextTask = takeNextTask();
                        if (nextTask == null) {
                            break done_search; // Shutting down
                        }

                        if (nextTask instanceof PushRegistrationTask) {
                            handleLogoutTask((PushRegistrationTask)nextTask);
                        }
                        else {
                            if (Log2.isVerboseEnabled()) {
                                Log2.logLong("INJECT NO CONNECTIVITY: " +
                                    nextTask.getClass().getSimpleName());
                            }

                            // Reset before each task so state left by the previous task's attempt
                            // does not carry over.
                            rs.reset();
                            nextTask.attemptLogin(rs);
                        }
                    }
                }
            }
            catch (final InterruptedException interrupt) {
                // Go on with the next task
            }
        }

        // Leaving the loop because running was cleared must also release the worker slot
        synchronized (lock) {
            // When takeNextTask returned null it already cleared workerThread, so this runs only
            // when running was cleared; a new worker starts only if running was set again in the
            // meantime.
            if (workerThread == Thread.currentThread()) {
                workerThread = null;
                if (running) {
                    startWorkerIfNeeded();
                }
            }
        }
    }

    /**
     * Wakes a worker blocked in takeNextTask; it does not start a worker if none exists.
     */
    public void resumeQueue() {
        synchronized (lock) {
            paused = false;
            lock.notifyAll();
        }
    }

    /**
     * DeviceInfo(true) is compared with the stored one; when matches() is true nothing is sent and
     * a non-null listener gets onDone at once.
     */
    public void registerDevice(final StatusListener listener) {
        final DeviceInfo deviceInfo = new DeviceInfo(true);
        if (AppStateStore.getInstance().getDeviceInfo().matches(deviceInfo)) {
            if (listener != null) { // No actual update
                listener.onDone();
            }

            return;
        }

        submitNow(new ConnectionLoginFlow(deviceInfo, new StatusIntHandler() {
            @Override
            public void onPair(final TaskState state, final Integer progress) {
                // The new device info is stored only on SUCCESS, so after a failure the next
                // registerDevice call sends it again; every state and progress value is still
                // forwarded.
                if (state == TaskState.SUCCESS) {
                    AppStateStore.getInstance().saveDeviceInfo(deviceInfo);
                }

                if (listener != null) {
                    listener.onStatus(state, progress);
                }
            }
        }), false);
    }

    /**
     * Does not notify; a worker already running a task finishes it and blocks at its next
     * takeNextTask.
     */
    public void pauseQueue() {
        synchronized (lock) {
            paused = true;
        }
    }

    private LoginFlow takeNextTask()
        throws InterruptedException {
        synchronized (lock) {
            while (paused) lock.wait();

            // Only each queue's head is checked, so a non-runnable head keeps the tasks behind it
            // waiting. Example: with an online task heading pendingQueue while logged out, the
            // delayedQueue head is tried, and if that cannot run either the worker exits.
            if (!pendingQueue.isEmpty()
                && canRun(pendingQueue.getFirst())) {
                return pendingQueue.removeFirst();
            }
            if (!delayedQueue.isEmpty()
                && canRun(delayedQueue.getFirst())) {
                return delayedQueue.removeFirst();
            }

            // Nothing runnable, let the worker exit
            workerThread = null;
            return null;
        }
    }

    private void startWorkerIfNeeded() {
        synchronized (lock) {
            // A worker starts even when no queued task is runnable; it then finds nothing in
            // takeNextTask and exits at once.
            if (workerThread == null
                && (!pendingQueue.isEmpty() || !delayedQueue.isEmpty())) {
                workerThread = new Thread(this, "ApiService");
                workerThread.start();
            }
        }
    }
}
