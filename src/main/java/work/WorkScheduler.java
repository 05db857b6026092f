/*
 * Runs the food-sharing refresh work in this process: unique work by name, once or periodically,
 * after a delay, on one background thread. Each run gets a new SharingFoodRefreshWorker with the
 * work's input data and its run attempt count; a retry result runs it again after an exponential
 * back-off from 30 s. Cancelling unique work stops its running worker and drops what is pending.
 */
package work;

import android.content.Context;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.renvinex.calmate.sharingfood.SharingFoodRefreshWorker;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class WorkScheduler {
    private static final Map<Context, WorkScheduler> INSTANCES = new WeakHashMap<>();
    private static final long BACKOFF_MS = 30_000L;
    private static final long MAX_BACKOFF_MS = 5 * 60 * 60 * 1000L;

    private final Context context;
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "work-scheduler");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<String, Job> jobs = new HashMap<>();

    private WorkScheduler(Context context) {
        this.context = context;
    }

    public static synchronized WorkScheduler getInstance(Context context) {
        return INSTANCES.computeIfAbsent(context.getApplicationContext(), WorkScheduler::new);
    }

    /**
     * Enqueues work under a unique name. With replace false, work already pending under the name
     * is kept and its future returned. The future completes with the first run's final result
     * (after any retries); periodic work then goes on every periodMs until it is cancelled.
     */
    public synchronized CompletableFuture<Worker.Result> enqueueUniqueWork(
            String name, boolean replace, Data input, long delayMs, long periodMs) {
        Job existing = jobs.get(name);
        if (existing != null && !replace) {
            return existing.result;
        }
        cancelUniqueWork(name);
        Job job = new Job(name, input, periodMs);
        jobs.put(name, job);
        job.next = executor.schedule(job, delayMs, TimeUnit.MILLISECONDS);
        return job.result;
    }

    public synchronized boolean isScheduled(String name) {
        return jobs.containsKey(name);
    }

    public synchronized void cancelUniqueWork(String name) {
        Job job = jobs.remove(name);
        if (job == null) {
            return;
        }
        job.next.cancel(false);
        if (job.worker != null) {
            job.worker.stop();
        }
        job.result.cancel(false);
    }

    private final class Job implements Runnable {
        final String name;
        final Data input;
        final long periodMs;
        final CompletableFuture<Worker.Result> result = new CompletableFuture<>();
        int attempt;
        ScheduledFuture<?> next;
        volatile Worker worker;

        Job(String name, Data input, long periodMs) {
            this.name = name;
            this.input = input;
            this.periodMs = periodMs;
        }

        @Override
        public void run() {
            Worker current;
            synchronized (WorkScheduler.this) {
                if (jobs.get(name) != this) {
                    return;
                }
                current = new SharingFoodRefreshWorker(context, new WorkerParameters(input, attempt));
                worker = current;
            }
            Worker.Result outcome;
            try {
                outcome = current.w();
            } catch (RuntimeException exception) {
                outcome = SharingFoodRefreshWorker.failureResult(exception);
            }
            synchronized (WorkScheduler.this) {
                worker = null;
                if (jobs.get(name) != this) {
                    return;
                }
                if (outcome instanceof Worker.Result.b_2) {
                    long backoff = Math.min(MAX_BACKOFF_MS, BACKOFF_MS << Math.min(attempt, 20));
                    attempt++;
                    next = executor.schedule(this, backoff, TimeUnit.MILLISECONDS);
                    return;
                }
                attempt = 0;
                if (periodMs > 0) {
                    next = executor.schedule(this, periodMs, TimeUnit.MILLISECONDS);
                } else {
                    jobs.remove(name);
                }
                result.complete(outcome);
            }
        }
    }
}
