/*
 * Stand-in for androidx.work.WorkManager (androidx.work cannot be had here). Unique periodic work
 * runs on a background thread: the first run at once, then one run an interval. Nothing is kept
 * across process starts.
 */
package androidx.work;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class WorkManager {
    private static WorkManager instance;

    private final Context context;
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "WorkManager");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<String, ScheduledFuture<?>> uniqueWork = new HashMap<>();

    private WorkManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /** One per application: a new application (a process start, or a new Robolectric test) gets a new one. */
    public static synchronized WorkManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            if (instance != null) {
                instance.executor.shutdownNow();
            }
            instance = new WorkManager(context);
        }
        return instance;
    }

    public synchronized void enqueueUniquePeriodicWork(String name, ExistingPeriodicWorkPolicy policy, PeriodicWorkRequest request) {
        ScheduledFuture<?> current = uniqueWork.get(name);
        if (current != null && !current.isDone()) {
            if (policy == ExistingPeriodicWorkPolicy.KEEP) {
                return;
            }
            current.cancel(false);
        }
        uniqueWork.put(name, executor.scheduleAtFixedRate(() -> run(request), 0, request.intervalMillis, TimeUnit.MILLISECONDS));
    }

    private void run(PeriodicWorkRequest request) {
        try {
            Worker worker = request.workerClass.getConstructor(Context.class, WorkerParameters.class)
                    .newInstance(context, new WorkerParameters(request.id));
            Log.i("WorkManager", request.workerClass.getSimpleName() + ": " + worker.doWork());
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.e("WorkManager", request.workerClass.getSimpleName() + " failed", e);
        }
    }
}
