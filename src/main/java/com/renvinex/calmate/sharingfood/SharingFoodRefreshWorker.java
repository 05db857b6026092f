/*
 * Background job that refreshes the mine and friend food-sharing widgets according to the mode and
 * owner in its input data. A rollover run redraws both owner types and the other widgets. A
 * periodic run refreshes each owner type that has placed widgets. Any other mode validates the
 * owner and calls refreshSharing, which either redraws the cached snapshot or gets and verifies a
 * ticket, then builds, publishes and draws a new snapshot. Refreshes for one owner are serialized
 * by a static per-owner lock, and failures become output data holding the Failure's domain, code
 * and field.
 */
package com.renvinex.calmate.sharingfood;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import org.json.JSONObject;

import work.WorkScheduler;

public final class SharingFoodRefreshWorker extends Worker {

    /**
     * Static, so refreshes of the same owner are serialized across all worker instances in the
     * process, while mine and friend can run in parallel.
     */
    public static final Object mineLock = new Object();

    public static final Object friendLock = new Object();

    public SharingFoodRefreshWorker(@NonNull Context context, @NonNull WorkerParameters parameters) {
        super(context, parameters);
    }

    @NonNull
    @Override
    public Result w() {
        Context context = b();
        String mode = f().q("mode");
        String owner = f().q("owner");
        try {
            if ("rollover".equals(mode)) {
                for (String type : new String[] {
                         "mine", "friend"
                     }) {
                    SharingFoodWidget.refreshWidgets(context, type);
                    WidgetRefresher.refreshOwner(context, type, false);
                }
                WidgetRefresher.refreshAll(context);
                return Result.e();
            }
            if ("periodic".equals(mode)) {
                boolean changed = false;
                for (String type : new String[] {
                         "mine", "friend"
                     }) {
                    if (o()) return Result.e();
                    if (!SharingFoodWidget.hasWidgets(context, type)) continue;
                    Result result = refreshSharing(type, true, false);
                    changed |= result instanceof Result.b_2;
                }
                return changed ? Result.d() : Result.e();
            }
            // Only this path reads the owner; rollover and periodic runs ignore it.
            if (!SharingFoodData.isValidOwner(owner)) {
                throw new SharingFoodData.Failure("SharingFood.configuration", 3, "owner", null);
            }
            return refreshSharing(
                owner, false, "render".equals(mode));
        } catch (Exception exception) {
            // A null owner is logged under "all".
            SharingLogger.logError(context, "worker", owner == null ? "all" : owner, exception);
            return failureResult(exception);
        }
    }

    public final Result refreshSharing(String owner, boolean unique, boolean renderOnly) {
        Context context = b();
        SharingFoodRepository repository = new SharingFoodRepository(context);
        // Both start empty so the catch block can tell whether a session and a ticket were
        // obtained before the failure.
        String session = "";
        String ticket = "";
        String date = SharingFoodData.today();
        synchronized (
            "mine".equals(owner) ? mineLock : friendLock) {
            try {
                JSONObject credentials = repository.loadSession();
                if (credentials == null || o() || !SharingFoodWidget.hasWidgets(context, owner)) {
                    return Result.e();
                }
                session = credentials.getString("session");
                // A non-unique run continues only when the session in its input data matches the
                // stored one.
                if (!unique && !session.equals(f().q("session"))) return Result.e();
                if (renderOnly) {
                    JSONObject cached = repository.loadSnapshot(owner);
                    SharingFoodWidget.updateWidgets(context, owner, cached, true);
                    return Result.e();
                }
                if (unique) {
                    // Skip snapshots saved within the last minute.
                    JSONObject cached = repository.loadSnapshot(owner);
                    // A missing savedAt gives an age counted from the epoch, and a negative age is
                    // not skipped; both go on to request a ticket.
                    long age = System.currentTimeMillis() - cached.optLong("savedAt", 0L);
                    if (age >= 0 && age < 60000L) return Result.e();
                    ticket = repository.requestTicket(owner);
                } else {
                    // Ticket and day come from input data; either may be null, which ends the run
                    // at the next check.
                    ticket = f().q("ticket");
                    date = f().q("day");
                }
                if (ticket == null || date == null
                        || !repository.verifyTicket(session, owner, ticket, date) || o()) {
                    return Result.e();
                }
                // The snapshot is built only after the ticket verifies, and widgets are redrawn
                // only after publishSnapshot returns true.
                JSONObject snapshot = new SharingSnapshotBuilder().build(credentials, owner);
                if (o() || !repository.publishSnapshot(session, owner, ticket, snapshot)) {
                    return Result.e();
                }
                SharingFoodWidget.refreshWidgets(context, owner);
                SharingFoodWidget.updateWidgets(context, owner, snapshot, true);
                WidgetRefresher.refreshAll(context);
                return Result.f(new Data.Builder().putBoolean("published", true).a());
            } catch (Exception exception) {
                if (o() || Thread.currentThread().isInterrupted()) return Result.e();
                // Non-Failure exceptions are wrapped as SharingFood.unexpected code 1, so they are
                // logged and mapped like any Failure.
                SharingFoodData.Failure failure = exception instanceof SharingFoodData.Failure
                    ? (SharingFoodData.Failure) exception
                    : new SharingFoodData.Failure(
                          "SharingFood.unexpected", 1, "worker", exception);
                SharingLogger.logError(context, "refresh", owner, failure);
                try {
                    // The failure is recorded only when both session and ticket were set before
                    // the exception.
                    if (!session.isEmpty() && !ticket.isEmpty()) {
                        repository.recordFailure(session, owner, ticket, date, failure);
                    }
                    SharingFoodWidget.refreshWidgets(context, owner);
                    // A 401 from any .http domain also redraws the other owner's widgets and
                    // cancels the unique work named cal_sharing_food_periodic.
                    if (failure.code == 401 && failure.domain.endsWith(".http")) {
                        SharingFoodWidget.refreshWidgets(context, "mine".equals(owner)
                                ? "friend"
                                : "mine");
                        WorkScheduler.getInstance(context).cancelUniqueWork(WidgetRefresher.PERIODIC_WORK);
                    }
                } catch (Exception publishingFailure) {
                    // Errors while recording or redrawing are logged separately, so the first
                    // failure still decides the returned result.
                    SharingLogger.logError(context, "failure.publish", owner, publishingFailure);
                }
                // Once h() reaches 2, even a retryable failure ends through failureResult.
                return failure.retryable() && h() < 2 ? Result.d() : failureResult(failure);
            }
        }
    }

    /**
     * Output data holds the domain, code and field; any other Throwable is wrapped as
     * SharingFood.unexpected code 1 with field worker.
     */
    public static Result failureResult(Throwable throwable) {
        SharingFoodData.Failure failure = throwable instanceof SharingFoodData.Failure
            ? (SharingFoodData.Failure) throwable
            : new SharingFoodData.Failure("SharingFood.unexpected", 1, "worker", throwable);
        return Result.b(new Data.Builder()
                .putString("domain", failure.domain)
                .putInt("code", failure.code)
                .putString("field", failure.field)
                .a());
    }
}
