/*
 * Makes the app's AsyncTask and Room work deterministic under Robolectric. hold blocks
 * AsyncTask.SERIAL_EXECUTOR with a task waiting on a latch, so later tasks queue behind it. drain
 * queues a marker behind them and waits for it. settle alternates drain with idling the main
 * looper, which runs what the tasks posted. start combines these to lay a screen out before its
 * first read completes, and forgetDatabase clears the static AppDatabase instance between tests.
 */
package com.jalravex.inventorybarcode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Runs the app's background work to its end, and gives each test a database of its own. */
final class TestSupport {
    private TestSupport() {
    }

    static AppDatabase db() {
        // Goes through the app's own accessor, whose instance is the INSTANCE field that
        // forgetDatabase clears.
        return AppDatabase.getAppDatabase(RuntimeEnvironment.getApplication());
    }

    /** Room refuses the main thread, which is the test's. */
    static <T> T inBackground(Callable<T> work) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            // A fresh executor per call; the 10-second limit turns a hang into a TimeoutException,
            // and a failure in the work surfaces as an ExecutionException.
            return executor.submit(work).get(10, TimeUnit.SECONDS);
        } finally {
            executor.shutdown();
        }
    }

    /** Keeps the AsyncTasks' executor busy, as a slow device may, until the latch is counted down. */
    static CountDownLatch hold() {
        CountDownLatch busy = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time, so every task queued after this one waits until
        // the latch is counted down.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        return busy;
    }

    /** Waits for the AsyncTasks under way; what they post to the UI thread still waits. */
    static void drain() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // Because the executor is serial, the marker runs only after every task queued before it;
        // the await's result is ignored, so after 10 seconds the method returns anyway.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(10, TimeUnit.SECONDS);
    }

    /**
     * The check ListView makes at each layout, which may come at any time: its adapter's rows
     * change only on the UI thread, together with the notification.
     */
    static void assertRowsAnnounced(ListView list) {
        assertEquals("the adapter changed but ListView was not notified", list.getCount(), list.getAdapter().getCount());
    }

    /** Waits for the AsyncTasks under way, then runs what they posted, until both are quiet. */
    static void settle() throws InterruptedException {
        // Six rounds cover a task whose posted result starts another task, up to a chain of six.
        for (int i = 0; i < 6; i++) {
            drain();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Starts an activity while its first database read waits, as on a slow device, so the screen
     * is laid out before the rows arrive; they reach its list only on the UI thread.
     */
    static <T extends Activity> T start(Class<T> activityClass, Intent intent, int listId) throws InterruptedException {
        // Held before the activity is built, so its first read queues until the layout is done.
        CountDownLatch slowDisk = hold();
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        slowDisk.countDown();
        // The read finishes, but its posted result has not yet run, so the assertion catches rows
        // pushed to the adapter off the UI thread.
        drain();
        assertRowsAnnounced(activity.findViewById(listId));
        settle();
        return activity;
    }

    /** Closes the database and forgets it, since Robolectric keeps static fields between tests. */
    static void forgetDatabase() throws Exception {
        // getDeclaredField and setAccessible reach the field even if it is private.
        Field instance = AppDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        AppDatabase db = (AppDatabase) instance.get(null);
        if (db != null) {
            db.close();
            // Deleting the file as well means the next test opens an empty database.
            RuntimeEnvironment.getApplication().deleteDatabase("inventory-database");
        }
        instance.set(null, null);
    }
}
