/*
 * Stand-in for androidx.work's Worker (not served), under the short names the worker calls:
 * w() does the work, b() is the application context, f() the input data, o() whether the work was
 * stopped, h() the run attempt count. Result.e() is success, Result.f(data) success with output,
 * Result.d() retry (a Result.b_2) and Result.b(data) failure. The project's work.WorkScheduler
 * runs workers and calls stop() when their unique work is cancelled.
 */
package androidx.work;

import android.content.Context;

public abstract class Worker {
    private final Context context;
    private final WorkerParameters parameters;
    private volatile boolean stopped;

    public Worker(Context context, WorkerParameters parameters) {
        this.context = context.getApplicationContext();
        this.parameters = parameters;
    }

    public abstract Result w();

    public final Context b() {
        return context;
    }

    public final Data f() {
        return parameters.getInputData();
    }

    public final boolean o() {
        return stopped;
    }

    public final int h() {
        return parameters.getRunAttemptCount();
    }

    public final void stop() {
        stopped = true;
    }

    public abstract static class Result {
        private final Data outputData;

        Result(Data outputData) {
            this.outputData = outputData;
        }

        public Data getOutputData() {
            return outputData;
        }

        public static Result e() {
            return new c_2(new Data.Builder().a());
        }

        public static Result f(Data outputData) {
            return new c_2(outputData);
        }

        public static Result d() {
            return new b_2();
        }

        public static Result b(Data outputData) {
            return new a_2(outputData);
        }

        /** Failure: the work ends with its output data. */
        public static final class a_2 extends Result {
            a_2(Data outputData) {
                super(outputData);
            }
        }

        /** Retry: the work runs again after a back-off. */
        public static final class b_2 extends Result {
            b_2() {
                super(new Data.Builder().a());
            }
        }

        /** Success, with or without output data. */
        public static final class c_2 extends Result {
            c_2(Data outputData) {
                super(outputData);
            }
        }
    }
}
