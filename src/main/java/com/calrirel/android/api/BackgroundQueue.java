/*
 * Runs posted Runnables one at a time, in posting order, on a lazily created daemon thread; two
 * shared instances each own a separate list and worker. post starts the worker on first use and
 * wakes it, and the worker runs each task outside the lock, logging any Throwable so one failing
 * task does not stop the rest. stop clears unrun tasks and makes post drop new ones until start is
 * called.
 */
package com.calrirel.android.api;

import com.calrirel.android.logging.Log2;

import java.util.ArrayList;
import java.util.List;

public class BackgroundQueue {
    private static final String TAG = "b";

    public static final BackgroundQueue backgroundQueue = new BackgroundQueue();
    public static final BackgroundQueue secondaryQueue = new BackgroundQueue();

    private final List<Runnable> tasks = new ArrayList<Runnable>();

    private Thread worker;
    private boolean running = true;

    // Worker
    private Runnable takeNext() {
        synchronized (tasks) {
            try {
                while (tasks.isEmpty()) tasks.wait();

                // remove(0) takes the oldest task, keeping first-in first-out order.
                return tasks.remove(0);
            }
            catch (final InterruptedException unused) { }

            // Reached only after an interrupt; the worker then loops back and rechecks running.
            return null;
        }
    }

    // Queue
    public void post(final Runnable task) {

        synchronized (tasks) {
            if (running) {
                if (worker == null) {
                    worker = new Thread(new Runnable() {
                        public void run() {
                            while (true) {
                                synchronized (tasks) {
                                    if (!running) {
                                        // Cleared under the lock so a later post creates a fresh
                                        // worker.
                                        worker = null;
                                        break;
                                    }
                                }

                                final Runnable task = takeNext();
                                if (task == null) continue;

                                try {
                                    task.run();
                                }
                                catch (final Throwable error) {
                                    Log2.logErrorWithCause(TAG + "::queue error", error);
                                }
                            }
                        }
                    }, "BackgroundService");
                    worker.setDaemon(true);
                    worker.start();
                }

                // While running is false the task is dropped without being run or reported.
                tasks.add(task);
                tasks.notifyAll();
            }
        }
    }

    // Activators
    public void start() {
        synchronized (tasks) {
            running = true;
        }
    }

    public void stop() {
        synchronized (tasks) {
            tasks.clear();
            running = false;
        }
    }
}
